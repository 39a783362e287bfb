/*
 * Registers the tempipv4 function block as a Spring component; the base class receives every
 * Implementation bean typed to TempIpv4Dto together with both repositories, and this subclass only
 * adds its function name.
 */
package com.brarilix.southbound.functionblocks.tempipv4;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TempIpv4FunctionBlockImpl extends BaseFunctionBlock<TempIpv4Dto> implements TempIpv4FunctionBlock {

    /**
     * Spring collects all beans of type Implementation<TempIpv4Dto>, including the Prosoft
     * implementation in this package, into the list.
     */
    protected TempIpv4FunctionBlockImpl(
            @Autowired List<Implementation<TempIpv4Dto>> implementations,
            @Autowired FunctionBlockImplementationSupportRepository implementationSupportRepository,
            @Autowired AgentConfigurationRepository repo) {
        super(implementations, implementationSupportRepository, repo);
    }

    @Override
    public String getFunctionName() {
        return "tempipv4";
    }

}
