/*
 * Registers the CLI upload function block as a Spring component. It hands every
 * Implementation<CLIDto> bean to BaseFunctionBlock, together with the support and agent
 * configuration repositories, and names the block upload-cli.
 */
package com.brarilix.southbound.functionblocks.uploadcli;

import com.brarilix.southbound.functionblocks.BaseFunctionBlock;
import com.brarilix.southbound.functionblocks.FunctionBlockImplementationSupportRepository;
import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UploadCLIFunctionBlockImpl extends BaseFunctionBlock<CLIDto> implements UploadCLIFunctionBlock {
    /**
     * Spring fills the list with all beans implementing Implementation<CLIDto>, such as
     * UploadCLIImplementationHttp.
     */
    protected UploadCLIFunctionBlockImpl(@Autowired List<Implementation<CLIDto>> implementations, @Autowired FunctionBlockImplementationSupportRepository implementationSupportRepository, @Autowired AgentConfigurationRepository repo) {
        super(implementations, implementationSupportRepository, repo);
    }

    @Override
    public String getFunctionName() {
        // This name and the DTO type are all that set this block apart from the firmware upload
        // block.
        return "upload-cli";
    }
}
