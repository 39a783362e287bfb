package com.brarilix.southbound.functionblocks.systemgroup;

import com.brarilix.southbound.functionblocks.Implementation;

/**
 * Marker type for system-group implementations.
 */
public interface SystemGroupImplementation extends Implementation<SystemGroupDto> {
}
