/*
 * Holds the settings for a "prosoft" discovery scan: which network interfaces to scan and a
 * timeout that starts at 10000. Jackson leaves an empty interface list out of the JSON.
 */
package com.brarilix.southbound.discovery.prosoft;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.brarilix.southbound.discovery.DiscoveryDefinition;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ProsoftScanDefinition implements DiscoveryDefinition {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<String> networkInterfaces = new ArrayList<>();

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private long timeout = 10000;

    @Override
    public String discoveryType() {
        return "prosoft";
    }
}
