/*
 * Contract for one discovery kind: its routing key and result stream.
 */
package com.brarilix.southbound.discovery;

import reactor.core.publisher.Flux;

public interface DiscoveryImplementation<T extends ResultAgent> {

    String discoveryType();

    Flux<T> performDiscovery(DiscoveryDefinition discoveryDefinition);
}
