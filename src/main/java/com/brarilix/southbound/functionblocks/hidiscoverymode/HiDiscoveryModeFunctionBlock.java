/*
 * Narrows the generic function block contract to the discovery-mode payload.
 */
package com.brarilix.southbound.functionblocks.hidiscoverymode;

import com.brarilix.southbound.functionblocks.FunctionBlock;

public interface HiDiscoveryModeFunctionBlock extends FunctionBlock<HiDiscoveryModeDto> {
}
