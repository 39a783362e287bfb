/*
 * Registers the save-config function block as a Spring component that passes every
 * Implementation<SaveConfigDto> bean, including the SQL one, and both repositories to
 * BaseFunctionBlock.
 */
package com.brarilix.southbound.functionblocks.saveconfig;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SaveConfigFunctionBlockImpl
  extends BaseFunctionBlock<SaveConfigDto>
  implements SaveConfigFunctionBlock {

  public SaveConfigFunctionBlockImpl(
    @Autowired List<Implementation<SaveConfigDto>> implementations,
    @Autowired
      FunctionBlockImplementationSupportRepository implementationSupportRepository,
    @Autowired AgentConfigurationRepository repo
  ) {
    // Spring injects the full list of matching Implementation<SaveConfigDto> beans; choosing among
    // them is left to the base class.
    super(implementations, implementationSupportRepository, repo);
  }

  @Override
  public String getFunctionName() {
    return "save-config";
  }
}
