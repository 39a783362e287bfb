package com.brarilix.southbound.functionblocks;

import com.brarilix.southbound.functionblocks.model.AgentConfiguration;

import reactor.core.publisher.Mono;

/**
 * Interface for function block implementations to differentiate between
 * protocol related implementation.
 *
 * @param <D> Flow data of the function implementation.
 */
public interface Implementation<D extends BaseDto> {

    /**
     * Protocols this implementation uses, telling apart implementations of the same function
     * block.
     */
    String[] getProtocols();

    /**
     * Check whether the feature of this implementation is supported by the device.
     * Supported by default.
     */
    default Mono<Boolean> supportsFeature(AgentConfiguration agentConfiguration) {
        // Emits true without contacting the device; override when support must be probed.
        return Mono.just(true);
    }

    Mono<D> getData(AgentConfiguration agentConfiguration);

    Mono<Void> setData(AgentConfiguration agentConfiguration, D data);
}
