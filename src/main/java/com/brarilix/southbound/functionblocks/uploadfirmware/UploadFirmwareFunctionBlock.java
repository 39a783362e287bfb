/*
 * Types the function block contract to FirmwareDto, the data carried by a firmware upload.
 */
package com.brarilix.southbound.functionblocks.uploadfirmware;

import com.brarilix.southbound.functionblocks.FunctionBlock;

public interface UploadFirmwareFunctionBlock extends FunctionBlock<FirmwareDto> {
}
