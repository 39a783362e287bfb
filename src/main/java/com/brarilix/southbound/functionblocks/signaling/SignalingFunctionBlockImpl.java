/*
 * Spring component that serves signaling as a function block. It passes every
 * Implementation<SignalingDto> bean, the implementation support repository and the agent
 * configuration repository to BaseFunctionBlock, and it names itself through the override below.
 */
package com.brarilix.southbound.functionblocks.signaling;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SignalingFunctionBlockImpl extends BaseFunctionBlock<SignalingDto> implements SignalingFunctionBlock {

	public SignalingFunctionBlockImpl(@Autowired List<Implementation<SignalingDto>> implementations,
                                      @Autowired FunctionBlockImplementationSupportRepository implementationSupportRepository,
                                      @Autowired AgentConfigurationRepository repo) {
		super(implementations, implementationSupportRepository, repo);
	}

	@Override
	public String getFunctionName() {
		// Apart from the constructor, this name is the only signaling-specific member. All other
		// behaviour comes from BaseFunctionBlock.
		return "signaling";
	}

}
