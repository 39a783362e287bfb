/*
 * Routes each discovery request to the DiscoveryImplementation bean whose discoveryType matches
 * the definition's type. Spring injects every implementation bean, the constructor indexes them by
 * type, and performDiscovery looks the type up, returning an error Flux rather than throwing when
 * nothing matches.
 */
package com.brarilix.southbound.discovery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;

@Component
public class BaseDiscoveryBlock implements DiscoveryBlock {

    private final Map<String, DiscoveryImplementation<? extends ResultAgent>> implementations = new HashMap<>();

    public BaseDiscoveryBlock(@Autowired List<DiscoveryImplementation<? extends ResultAgent>> implementations) {
        // If two implementations report the same type, the later one in the list replaces the
        // earlier.
        implementations.forEach(impl -> this.implementations.put(impl.discoveryType(), impl));
    }

    @Override
    public Set<String> getDiscoveryTypes() {
        return implementations.keySet();
    }

    @Override
    public Flux<? extends ResultAgent> performDiscovery(DiscoveryDefinition discoveryDefinition) {
        if(implementations.containsKey(discoveryDefinition.discoveryType())) {
            return (implementations.get(discoveryDefinition.discoveryType())).performDiscovery(discoveryDefinition);
        }
        // The failure is delivered only when a subscriber subscribes.
        return Flux.error(new IllegalArgumentException("Found no DiscoveryImplementation for type " + discoveryDefinition.discoveryType()));
    }
}
