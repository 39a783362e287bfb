// Stand-in for the protocol gateway's ICMP answer for one address.
package com.brarilix.southbound.gateway.protocol.icmp;

import com.brarilix.southbound.gateway.protocol.Response;

import java.net.InetAddress;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class IcmpResponse extends Response {
    private InetAddress ipAddress;
    private boolean alive;
    /**
     * In milliseconds.
     */
    private int replyDelay;
    private boolean arpOnly;
    private String macAddress;
}
