package com.brarilix.southbound.discovery.ping;

import com.brarilix.southbound.discovery.DiscoveryDefinition;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Pings each address; a timeout (ms) or count left out takes PingImplementation's default.
 */
@Data
public class PingScanDefinition implements DiscoveryDefinition {

    private List<InetAddress> ipAddress = new ArrayList<>();

    private Long timeout;

    private Integer count;

    @Override
    public String discoveryType() {
        return "icmp";
    }
}
