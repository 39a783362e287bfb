/*
 * Marker type for save-config implementations over SaveConfigDto, adding no methods.
 */
package com.brarilix.southbound.functionblocks.saveconfig;

import com.brarilix.southbound.functionblocks.Implementation;

public interface SaveConfigImplementation
  extends Implementation<SaveConfigDto> {}
