/*
 * Builds a gateway request for a Prosoft agent from its configuration: the serial number, its one
 * network interface as a one-element list, the MAC address as the target address, and the timeout.
 */
package com.brarilix.southbound;

import com.brarilix.southbound.functionblocks.model.AgentConfigurationProsoft;
import com.brarilix.southbound.gateway.protocol.prosoft.ProsoftAddress;
import com.brarilix.southbound.gateway.protocol.prosoft.ProsoftRequest;

import java.util.List;

import lombok.val;

public interface ProsoftImplementation {

    default ProsoftRequest buildProsoftRequest(AgentConfigurationProsoft agentConfig) {
        val prosoftRequest = new ProsoftRequest();
        prosoftRequest.setSerialNumber(agentConfig.getSerialNumber());
        // List.of rejects null, so a configuration without a network interface throws
        // NullPointerException here.
        prosoftRequest.setNetworkInterfaces(List.of(agentConfig.getNetworkInterface()));
        val prosoftAddress = new ProsoftAddress();
        prosoftAddress.setMacAddress(agentConfig.getMacAddress());
        prosoftRequest.setAddress(prosoftAddress);
        prosoftRequest.setTimeout(agentConfig.getTimeout());
        return prosoftRequest;
    }
}
