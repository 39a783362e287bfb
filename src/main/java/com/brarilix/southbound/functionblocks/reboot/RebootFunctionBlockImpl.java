/*
 * Registers the reboot function block as a Spring component that hands every
 * Implementation<RebootDto> bean, including the SQL one, plus both repositories to
 * BaseFunctionBlock.
 */
package com.brarilix.southbound.functionblocks.reboot;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RebootFunctionBlockImpl extends BaseFunctionBlock<RebootDto>
  implements RebootFunctionBlock {

  protected RebootFunctionBlockImpl(
    @Autowired List<Implementation<RebootDto>> implementations,
    @Autowired
      FunctionBlockImplementationSupportRepository implementationSupportRepository,
    @Autowired AgentConfigurationRepository repo
  ) {
    // Spring injects the full list of matching Implementation<RebootDto> beans; choosing among
    // them is left to the base class.
    super(implementations, implementationSupportRepository, repo);
  }

  @Override
  public String getFunctionName() {
    // Fixed name this block reports as its function.
    return "reboot";
  }
}
