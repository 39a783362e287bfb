/*
 * Registers the system-name function block as a Spring component, handing the base class every
 * Implementation bean typed to SystemNameDto plus the support and agent-configuration
 * repositories, while this subclass only supplies its function name.
 */
package com.brarilix.southbound.functionblocks.systemname;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SystemNameFunctionBlockImpl extends BaseFunctionBlock<SystemNameDto> implements SystemNameFunctionBlock {

    /**
     * Spring fills the list with all beans matching Implementation<SystemNameDto>, such as the
     * HiDiscovery implementation in this package.
     */
    protected SystemNameFunctionBlockImpl(
            @Autowired List<Implementation<SystemNameDto>> implementations,
            @Autowired FunctionBlockImplementationSupportRepository implementationSupportRepository,
            AgentConfigurationRepository repo) {
        super(implementations, implementationSupportRepository, repo);
    }

    @Override
    public String getFunctionName() {
        return "system-name";
    }
}
