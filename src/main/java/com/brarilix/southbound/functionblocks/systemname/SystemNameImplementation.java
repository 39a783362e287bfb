/*
 * Marker subtype tying system-name implementations to SystemNameDto without adding methods.
 */
package com.brarilix.southbound.functionblocks.systemname;

import com.brarilix.southbound.functionblocks.Implementation;

public interface SystemNameImplementation extends Implementation<SystemNameDto> {
}
