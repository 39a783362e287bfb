/*
 * Makes the discovery-mode function block a Spring component. Its constructor passes every
 * implementation of the discovery-mode payload, together with the implementation-support and
 * agent-configuration repositories, to the shared base class. The subclass adds only the function
 * name this block is known by.
 */
package com.brarilix.southbound.functionblocks.hidiscoverymode;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HiDiscoveryModeFunctionBlockImpl extends BaseFunctionBlock<HiDiscoveryModeDto> implements HiDiscoveryModeFunctionBlock {

    /**
     * Spring fills this list with every bean that implements Implementation of this payload type,
     * so the SQL-based component in this package is included without extra wiring.
     */
    protected HiDiscoveryModeFunctionBlockImpl(@Autowired List<Implementation<HiDiscoveryModeDto>> implementations,
                                  @Autowired FunctionBlockImplementationSupportRepository implementationSupportRepository,
                                  @Autowired AgentConfigurationRepository repo) {
        super(implementations, implementationSupportRepository, repo);
    }

    @Override
    public String getFunctionName() {
        return "hidiscovery-mode";
    }
}
