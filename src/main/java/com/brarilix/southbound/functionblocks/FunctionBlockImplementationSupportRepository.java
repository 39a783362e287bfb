/*
 * Records, per function block and then per device UUID, which implementations that device
 * supports, in a two-level concurrent map. Writers create a block's inner map lazily. Readers get
 * an empty list when either level is missing. Clearing removes device entries from one block or
 * from all blocks, but nothing here removes a block entry itself.
 */
package com.brarilix.southbound.functionblocks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class FunctionBlockImplementationSupportRepository {

    FunctionBlockImplementationSupportRepository() {
        log.debug("Instance of FunctionBlockImplementationSupportRepository created");
    }

    /*
     * FunctionBlock -> DeviceId -> Implementations
     */
    private Map<FunctionBlockName, Map<UUID, Collection<Implementation>>> implementationSupport = new ConcurrentHashMap<>(512);

    /**
     * Returns the stored collection itself when present. A block with no entry, or a null key,
     * makes the chained get throw, and the catch turns that into the empty list below. An unknown
     * device under a known block yields null and falls through the same way.
     */
    public Collection<Implementation> getSupportedImplementations(FunctionBlockName functionBlock, UUID deviceId) {
        try {
            Collection<Implementation> implementations = implementationSupport.get(functionBlock).get(deviceId);
            if (implementations != null) {
                return implementations;
            }
        } catch (Exception e) {
            // catching this exception just for simplification, could
            // happen if functionBlock is null or not in the map
        }

        return new ArrayList<>();
    }

    /**
     * computeIfAbsent makes concurrent first writers for a block share one inner map. A later call
     * for the same block and device replaces the whole collection rather than merging into it.
     */
    public void setSupportedImplementations(
            FunctionBlockName functionBlock,
            UUID deviceId,
            Collection<Implementation> supportedImplementations
    ) {
        // Both the outer map and each inner per-device map are concurrent.
        Map<UUID, Collection<Implementation>> implementationsByDevice = implementationSupport.computeIfAbsent(
                functionBlock,
                functionBlockName -> new ConcurrentHashMap<>()
        );
        implementationsByDevice.put(deviceId, supportedImplementations);
    }

    public void clearSupportedImplementations(FunctionBlockName functionBlock, UUID deviceId) {
        Map<UUID, Collection<Implementation>> implementationsByDevice = implementationSupport.get(functionBlock);
        if (implementationsByDevice != null) {
            implementationsByDevice.remove(deviceId);
        }
    }

    /**
     * Sweeps the device out of every block but keeps the block entries, even when they are left
     * empty, so hasImplementationSupportInformation still returns true for them.
     */
    public void clearSupportedImplementations(UUID deviceId) {

        for (Map<UUID, Collection<Implementation>> implementationsByDevice : implementationSupport.values()) {
            if (implementationsByDevice != null) {
                implementationsByDevice.remove(deviceId);
            }
        }
    }

    public boolean hasImplementationSupportInformation(FunctionBlockName functionBlock) {
        return implementationSupport.get(functionBlock) != null;
    }

    public void removeSupportedImplementation(
            FunctionBlockName functionBlock,
            UUID deviceId,
            Implementation<? extends BaseDto> implementation
    ) {
        // Both levels must already exist. A missing block or device makes the chained get throw
        // NullPointerException instead of doing nothing.
        implementationSupport.get(functionBlock).get(deviceId).remove(implementation);
    }

}
