/*
 * Asks for a fresh read of a single device, named by device id and address, under the
 * "hidiscovery-reload" type.
 */
package com.brarilix.southbound.discovery.hidiscovery;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.brarilix.southbound.discovery.DiscoveryDefinition;

import java.net.InetAddress;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class HiDiscoveryReloadDefinition implements DiscoveryDefinition {

    /**
     * Kept out of JSON, so the type tag comes from the subtype name and not from this constant.
     */
    @JsonIgnore
    public static final String HIDISCOVERY_RELOAD = "hidiscovery-reload";

    /**
     * Null device ids and addresses are left out when serialized.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String deviceId;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private InetAddress address;

    /**
     * Starts at 10000 unless JSON or the all-args constructor sets another value.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private int timeout = 10000;

    @Override
    public String discoveryType() {
        return HIDISCOVERY_RELOAD;
    }
}
