/*
 * Registers the firmware upload function block as a Spring component. It passes every
 * Implementation<FirmwareDto> bean, plus the support and agent configuration repositories, to
 * BaseFunctionBlock and names the block upload-firmware.
 */
package com.brarilix.southbound.functionblocks.uploadfirmware;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UploadFirmwareFunctionBlockImpl extends BaseFunctionBlock<FirmwareDto>
        implements UploadFirmwareFunctionBlock {

    /**
     * Spring fills the list with all beans implementing Implementation<FirmwareDto>, such as
     * UploadFirmwareImplementationHttp.
     */
    protected UploadFirmwareFunctionBlockImpl(@Autowired List<Implementation<FirmwareDto>> implementations,
            @Autowired FunctionBlockImplementationSupportRepository implementationSupportRepository,
            @Autowired AgentConfigurationRepository repo) {
        super(implementations, implementationSupportRepository, repo);
    }

    @Override
    public String getFunctionName() {
        // This name and the DTO type are all that set this block apart from the CLI upload block.
        return "upload-firmware";
    }

}
