package com.brarilix.southbound.discovery;

import java.util.Set;

import reactor.core.publisher.Flux;

/**
 * @see DiscoveryImplementation
 */
public interface DiscoveryBlock {
    /**
     * Dispatches the definition to the implementation registered for its discovery type.
     */
    Flux<? extends ResultAgent> performDiscovery(DiscoveryDefinition discoveryDefinition);

    /**
     * @return all available discovery types which can be performed by the discovery block.
     */
    Set<String> getDiscoveryTypes();
}
