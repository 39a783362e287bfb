/*
 * Receives agent configurations posted to the agent-config endpoint and stores them through the
 * injected repository.
 */
package com.brarilix.southbound;

import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/southbound/agent-config")
public class AgentConfigurationController {
    final AgentConfigurationRepository repo;

    public AgentConfigurationController(@Autowired AgentConfigurationRepository repo) {
        this.repo = repo;
    }

    /**
     * T has no other bound, so the request body is read as an AgentConfiguration.
     */
    @PostMapping
    public <T extends AgentConfiguration> void createAgentConfig(@RequestBody T agentConfiguration) {
        // The saved entity is not returned, so a successful request answers with an empty body.
        repo.save(agentConfiguration);
    }
}
