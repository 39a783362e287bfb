/*
 * Spring component that provides the LLDP port-discovery function block under the name
 * "port-discovery-lldp". Spring injects every PortDiscoveryLldpImplementation bean as the list.
 * The constructor copies that list into a new ArrayList and passes it to BaseFunctionBlock,
 * together with the implementation-support and agent-configuration repositories. The block's work
 * on TopologyHost data is therefore done through that base class.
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
public class PortDiscoveryLldpFunctionBlockImpl extends BaseFunctionBlock<TopologyHost> implements PortDiscoveryLldpFunctionBlock {

    public PortDiscoveryLldpFunctionBlockImpl(
            List<PortDiscoveryLldpImplementation> implementations,
            FunctionBlockImplementationSupportRepository implementationSupportRepository,
            AgentConfigurationRepository repo) {
        super(new ArrayList<>(implementations), implementationSupportRepository, repo);
    }

    @Override
    public String getFunctionName() {
        return "port-discovery-lldp";
    }

}
