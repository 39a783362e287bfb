/*
 * Groups protocol-specific implementations under the discovery-mode payload type.
 */
package com.brarilix.southbound.functionblocks.hidiscoverymode;

import com.brarilix.southbound.functionblocks.Implementation;

public interface HiDiscoveryModeImplementation extends Implementation<HiDiscoveryModeDto> {
}
