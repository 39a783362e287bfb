/*
 * Describes a temporary IPv4 change: a command plus, for CHANGE_TEMP_IP, the address and prefix
 * length that the Prosoft implementation requires.
 */
package com.brarilix.southbound.functionblocks.tempipv4;

import com.brarilix.southbound.functionblocks.BaseDto;

import java.net.InetAddress;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TempIpv4Dto implements BaseDto {
    public enum Command {
        CHANGE_TEMP_IP,
        REMOVE_TEMP_IP
    }

    private Command command;
    private InetAddress address;
    private Integer prefixLength;
}
