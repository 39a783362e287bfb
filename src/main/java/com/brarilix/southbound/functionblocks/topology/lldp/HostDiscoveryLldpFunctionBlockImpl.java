/*
 * Spring component that offers LLDP host discovery as a function block named
 * "host-discovery-lldp", passing every HostDiscoveryLldpImplementation bean, such as the SQL one,
 * to BaseFunctionBlock together with the implementation support and agent configuration
 * repositories.
 */
package com.brarilix.southbound.functionblocks.topology.lldp;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;
import com.brarilix.southbound.functionblocks.topology.model.TopologyHost;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class HostDiscoveryLldpFunctionBlockImpl extends BaseFunctionBlock<TopologyHost>
        implements HostDiscoveryLldpFunctionBlock {

    public HostDiscoveryLldpFunctionBlockImpl(List<HostDiscoveryLldpImplementation> implementations,
                                              FunctionBlockImplementationSupportRepository implementationSupportRepository,
                                              AgentConfigurationRepository repo) {
        // The base class receives a new list holding the same beans, not the list Spring injected.
        super(new ArrayList<>(implementations), implementationSupportRepository, repo);
    }

    @Override
    public String getFunctionName() {
        return "host-discovery-lldp";
    }
}
