// Stand-in for the protocol gateway's HiDiscovery answer: the state of one device.
package com.brarilix.southbound.gateway.protocol.hidiscovery;

import com.brarilix.southbound.gateway.protocol.Response;

import java.net.InetAddress;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class HiDiscoveryResponse extends Response {

    public enum Mode {
        READ_WRITE,
        READ_ONLY,
        DISABLED
    }

    private String deviceId;
    private Mode hiDiscoveryMode;
    private String interfaceType;
    private InetAddress ipv4Address;
    private Integer ipv4Prefix;
    private InetAddress ipv4Gateway;
    private String firmwareVersion;
    private String ipv6LinkLocalAddress;
    private String macAddress;
    private Boolean needsPasswordChange;
    private String productDescription;
    private Boolean signaling;
    private String systemName;
    private String networkInterface;
    private String networkProtocol;
}
