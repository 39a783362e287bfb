/*
 * Mixin whose default method builds an HttpRequest from an agent configuration. The secure flag,
 * host and port go to the constructor, and timeout and fingerprint are set afterwards.
 */
package com.brarilix.southbound.functionblocks;

import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;
import com.brarilix.southbound.gateway.protocol.http.HttpRequest;

public interface HttpImplementation {


    default HttpRequest buildHttpRequest(AgentConfigurationHttp agentConfig) {

        HttpRequest httpRequest = new HttpRequest(agentConfig.getSecure(), agentConfig.getHost(), agentConfig.getPort());
        httpRequest.setTimeout(agentConfig.getTimeout());
        httpRequest.setFingerprint(agentConfig.getFingerprint());
        return httpRequest;
    }
}
