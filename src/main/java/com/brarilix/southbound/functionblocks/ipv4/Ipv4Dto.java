/*
 * Holds an IPv4 address, prefix length and gateway, where the boxed Integer lets an absent prefix
 * be null.
 */
package com.brarilix.southbound.functionblocks.ipv4;

import com.brarilix.southbound.functionblocks.BaseDto;

import java.net.InetAddress;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Ipv4Dto implements BaseDto {
    private InetAddress address;
    private Integer prefixLength;
    private InetAddress gateway;
}
