/*
 * Mixin whose default method builds a HiDiscovery request from an agent configuration. It copies
 * the configuration's HiDiscovery UUID as the device id, plus its inet address and timeout, so
 * implementers get the request without writing their own builder.
 */
package com.brarilix.southbound.functionblocks;

import com.brarilix.southbound.functionblocks.model.AgentConfigurationHiDiscovery;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryRequest;

public interface HiDiscoveryImplementation {

    default HiDiscoveryRequest buildHiDiscoveryRequest(AgentConfigurationHiDiscovery agentConfig) {
        HiDiscoveryRequest hiDiscoveryRequest = new HiDiscoveryRequest();
        hiDiscoveryRequest.setDeviceId(agentConfig.getHiDiscoveryUuid());
        hiDiscoveryRequest.setInetAddress(agentConfig.getInetAddress());
        hiDiscoveryRequest.setTimeout(agentConfig.getTimeout());
        return hiDiscoveryRequest;
    }
}
