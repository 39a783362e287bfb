/*
 * Scan settings for the "hidiscovery" discovery type, made of the network interfaces to use and a
 * timeout that starts at 10000, with Lombok generating the accessors.
 */
package com.brarilix.southbound.discovery.hidiscovery;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.brarilix.southbound.discovery.DiscoveryDefinition;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class HiDiscoveryScanDefinition implements DiscoveryDefinition {

    /**
     * Jackson leaves this field out of JSON while the list is empty.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<String> networkInterfaces = new ArrayList<>();

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private int timeout = 10000;

    @Override
    public String discoveryType() {
        return "hidiscovery";
    }
}
