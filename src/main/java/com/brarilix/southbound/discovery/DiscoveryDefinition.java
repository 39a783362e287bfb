/*
 * Marks a request that names a discovery type, and lets Jackson read and write the four listed
 * definition classes polymorphically, tagging each JSON object with its subtype's logical name.
 * The discoveryType value picks which implementation runs the definition.
 */
package com.brarilix.southbound.discovery;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.brarilix.southbound.discovery.hidiscovery.HiDiscoveryReloadDefinition;
import com.brarilix.southbound.discovery.hidiscovery.HiDiscoveryScanDefinition;
import com.brarilix.southbound.discovery.ping.PingScanDefinition;
import com.brarilix.southbound.discovery.prosoft.ProsoftScanDefinition;

@JsonTypeInfo(use= JsonTypeInfo.Id.NAME)
@JsonSubTypes({
        @JsonSubTypes.Type(HiDiscoveryScanDefinition.class),
        @JsonSubTypes.Type(ProsoftScanDefinition.class),
        @JsonSubTypes.Type(HiDiscoveryReloadDefinition.class),
        @JsonSubTypes.Type(PingScanDefinition.class)
})
public interface DiscoveryDefinition {
    String discoveryType();
}
