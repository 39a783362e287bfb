/*
 * Marker type for reboot implementations over RebootDto, adding no methods.
 */
package com.brarilix.southbound.functionblocks.reboot;

import com.brarilix.southbound.functionblocks.Implementation;

public interface RebootImplementation extends Implementation<RebootDto> {}
