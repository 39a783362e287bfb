/*
 * Narrows Implementation to FirmwareDto; UploadFirmwareImplementationHttp implements it.
 */
package com.brarilix.southbound.functionblocks.uploadfirmware;

import com.brarilix.southbound.functionblocks.Implementation;

public interface UploadFirmwareImplementation extends Implementation<FirmwareDto> {
}
