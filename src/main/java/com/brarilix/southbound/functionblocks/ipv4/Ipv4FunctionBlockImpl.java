/*
 * Makes the IPv4 function block a Spring component. Its constructor passes every implementation of
 * the IPv4 payload, together with the implementation-support and agent-configuration repositories,
 * to the shared base class. The subclass adds only the function name "ipv4".
 */
package com.brarilix.southbound.functionblocks.ipv4;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Ipv4FunctionBlockImpl extends BaseFunctionBlock<Ipv4Dto> implements Ipv4FunctionBlock {

    /**
     * Spring injects every bean implementing Implementation of the IPv4 payload, including the
     * discovery-protocol component in this package.
     */
    protected Ipv4FunctionBlockImpl(@Autowired List<Implementation<Ipv4Dto>> implementations,
                                    @Autowired FunctionBlockImplementationSupportRepository implementationSupportRepository,
                                    @Autowired AgentConfigurationRepository repo) {
        super(implementations, implementationSupportRepository, repo);
    }

    @Override
    public String getFunctionName() {
        return "ipv4";
    }
}
