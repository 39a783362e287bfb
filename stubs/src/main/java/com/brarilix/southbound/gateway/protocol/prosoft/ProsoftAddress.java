// Stand-in for the protocol gateway's address of a Prosoft module or one of its ports.
package com.brarilix.southbound.gateway.protocol.prosoft;

import java.net.InetAddress;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ProsoftAddress {

    public enum Type {
        HTTP,
        HTTPS
    }

    private String macAddress;
    private InetAddress ipAddress;
    private int port;
    private Type type = Type.HTTP;
    private InetAddress netmask;
}
