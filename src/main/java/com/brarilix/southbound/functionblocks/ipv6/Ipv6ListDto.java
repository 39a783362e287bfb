/*
 * Wraps the list of IPv6 address entries that the ipv6 function block reads and writes as one
 * unit.
 */
package com.brarilix.southbound.functionblocks.ipv6;

import com.brarilix.southbound.functionblocks.BaseDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Ipv6ListDto implements BaseDto {
    private List<Ipv6Dto> addresses;
}
