/*
 * Carries a device's system name as a single string between function blocks and their protocol
 * implementations.
 */
package com.brarilix.southbound.functionblocks.systemname;

import com.brarilix.southbound.functionblocks.BaseDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SystemNameDto implements BaseDto {
    private String sysName;
}
