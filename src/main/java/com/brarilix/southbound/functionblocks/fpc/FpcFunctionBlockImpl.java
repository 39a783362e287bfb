/*
 * Spring component that registers this function block under the name "fpc". It passes every
 * injected FpcDto implementation and two repositories to the base class, which does the work from
 * there.
 */
package com.brarilix.southbound.functionblocks.fpc;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FpcFunctionBlockImpl extends BaseFunctionBlock<FpcDto> implements FpcFunctionBlock {
    @Override
    public String getFunctionName() {
        return "fpc";
    }

    /**
     * Spring fills the list with every bean of type Implementation<FpcDto>, including the HTTP and
     * MOPS components in this package, and the list goes to the base class unchanged.
     */
    protected FpcFunctionBlockImpl(
            @Autowired List<Implementation<FpcDto>> implementations,
            @Autowired FunctionBlockImplementationSupportRepository implementationSupportRepository,
            @Autowired AgentConfigurationRepository agentConfigurationRepository
    ) {
        super(implementations, implementationSupportRepository, agentConfigurationRepository);
    }
}
