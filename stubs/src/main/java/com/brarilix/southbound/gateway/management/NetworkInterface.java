// Stand-in for the protocol gateway's description of one network interface of this machine.
package com.brarilix.southbound.gateway.management;

import java.net.InetAddress;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class NetworkInterface {
    private Integer index;
    private String name;
    private String description;
    private InetAddress ipAddress;
    private Integer prefixLength;
    private String macAddress;
}
