// Stand-in for the protocol gateway's ICMP echo request to one address.
package com.brarilix.southbound.gateway.protocol.icmp;

import com.brarilix.southbound.gateway.protocol.Request;

import java.net.InetAddress;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class IcmpRequest extends Request {
    private InetAddress ipAddress;
    /**
     * In milliseconds.
     */
    private long timeout;
    private int count;
}
