/*
 * Narrows Implementation to CLIDto; UploadCLIImplementationHttp implements it.
 */
package com.brarilix.southbound.functionblocks.uploadcli;

import com.brarilix.southbound.functionblocks.Implementation;

public interface UploadCLIImplementation extends Implementation<CLIDto> {

}
