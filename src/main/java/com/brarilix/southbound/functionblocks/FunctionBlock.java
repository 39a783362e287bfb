/*
 * Contract for checking device support and for reading or writing a block's DTO, by device id or
 * through one agent configuration.
 */
package com.brarilix.southbound.functionblocks;

import com.brarilix.southbound.functionblocks.model.AgentConfiguration;

import java.util.UUID;

import reactor.core.publisher.Mono;

public interface FunctionBlock<T extends BaseDto> extends FunctionBlockName {

    Mono<Boolean> checkSupport(UUID deviceId);

    Mono<T> getData(UUID deviceId);

    Mono<T> getData(AgentConfiguration agentConfiguration);

    Mono<Void> setData(UUID deviceId, T data);

    Mono<Void> setData(AgentConfiguration agentConfiguration, T data);

    /**
     * Returning false stops probe results from being stored, so every call probes again.
     */
    default boolean cacheSupport() {
        return true;
    }
}
