/*
 * Spring component that hands every injected firmware status implementation, together with the
 * support and agent configuration repositories, to the shared base class. It also names the block.
 */
package com.brarilix.southbound.functionblocks.firmwarestatus;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FirmwareStatusFunctionBlockImpl extends BaseFunctionBlock<FirmwareStatusDto> implements FirmwareStatusFunctionBlock {

    /**
     * Spring fills the list with every bean implementing Implementation<FirmwareStatusDto>,
     * including FirmwareStatusImplementationSql.
     */
    public FirmwareStatusFunctionBlockImpl(@Autowired final List<Implementation<FirmwareStatusDto>> implementations, @Autowired FunctionBlockImplementationSupportRepository implementationSupportRepository, @Autowired AgentConfigurationRepository repo) {
        super(implementations, implementationSupportRepository, repo);
    }

    @Override
    public String getFunctionName() {
        // Fixed identifier for this block, hyphenated, unlike the certificate block's single word.
        return "firmware-status";
    }
}
