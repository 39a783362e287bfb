/*
 * Marker interface binding implementations to the FpcDto type, adding no methods.
 */
package com.brarilix.southbound.functionblocks.fpc;

import com.brarilix.southbound.functionblocks.Implementation;

public interface FpcImplementation extends Implementation<FpcDto> {
}
