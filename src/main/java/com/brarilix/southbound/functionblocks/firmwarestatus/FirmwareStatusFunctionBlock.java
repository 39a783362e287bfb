package com.brarilix.southbound.functionblocks.firmwarestatus;

import com.brarilix.southbound.functionblocks.FunctionBlock;

/**
 * Pull firmware status from gateway.
 */
public interface FirmwareStatusFunctionBlock extends FunctionBlock<FirmwareStatusDto> {
}
