/*
 * Types the generic function block contract to CLIDto, the data carried by a CLI upload.
 */
package com.brarilix.southbound.functionblocks.uploadcli;

import com.brarilix.southbound.functionblocks.FunctionBlock;

public interface UploadCLIFunctionBlock extends FunctionBlock<CLIDto> {
}
