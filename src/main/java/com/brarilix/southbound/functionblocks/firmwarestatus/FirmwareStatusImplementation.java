package com.brarilix.southbound.functionblocks.firmwarestatus;

import com.brarilix.southbound.functionblocks.Implementation;

/**
 * Obtain firmware upload status from the remote gateway.
 * Writing is not permitted.
 */
public interface FirmwareStatusImplementation extends Implementation<FirmwareStatusDto> {
}
