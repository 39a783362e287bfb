/*
 * Spring component that exposes the system group as a function block named system-group. It passes
 * every Implementation<SystemGroupDto> bean and both repositories to BaseFunctionBlock, which
 * supplies all behaviour apart from the name.
 */
package com.brarilix.southbound.functionblocks.systemgroup;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SystemGroupFunctionBlockImpl extends BaseFunctionBlock<SystemGroupDto> implements SystemGroupFunctionBlock {


    /**
     * The constructor is protected, but Spring can still call it reflectively to create the
     * component.
     */
    protected SystemGroupFunctionBlockImpl(@Autowired List<Implementation<SystemGroupDto>> implementations,
                                           @Autowired FunctionBlockImplementationSupportRepository implementationSupportRepository,
                                           @Autowired AgentConfigurationRepository repo) {
        super(implementations, implementationSupportRepository, repo);
    }

    @Override
    public String getFunctionName() {
        return "system-group";
    }
}
