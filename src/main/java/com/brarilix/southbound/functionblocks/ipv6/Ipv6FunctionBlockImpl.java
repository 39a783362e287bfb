/*
 * Spring component for the function block named "ipv6" that carries Ipv6ListDto. It defines only
 * its name and constructor and inherits everything else from BaseFunctionBlock.
 */
package com.brarilix.southbound.functionblocks.ipv6;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Ipv6FunctionBlockImpl extends BaseFunctionBlock<Ipv6ListDto> implements Ipv6FunctionBlock {

    /**
     * Spring injects every Implementation<Ipv6ListDto> bean, which includes Ipv6ImplementationSql.
     * The constructor passes these beans and both repositories to the base class unchanged.
     */
    protected Ipv6FunctionBlockImpl(@Autowired List<Implementation<Ipv6ListDto>> implementations
            , @Autowired FunctionBlockImplementationSupportRepository implementationSupportRepository
            , @Autowired AgentConfigurationRepository repo) {
        super(implementations, implementationSupportRepository, repo);
    }

    @Override
    public String getFunctionName() {
        return "ipv6";
    }
}
