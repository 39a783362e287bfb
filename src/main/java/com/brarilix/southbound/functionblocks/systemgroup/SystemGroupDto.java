/*
 * Data holder for a device's system name, location, contact and uptime. Lombok generates accessors
 * for the package-private fields.
 */
package com.brarilix.southbound.functionblocks.systemgroup;

import com.brarilix.southbound.functionblocks.BaseDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SystemGroupDto implements BaseDto {

	String systemName;
	String systemLocation;
	String systemContact;
	Long systemUpTime;
}
