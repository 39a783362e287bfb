/*
 * Marker type for implementations that produce a TopologyHost; it adds nothing to Implementation.
 */
package com.brarilix.southbound.functionblocks.topology.lldp;

import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.topology.model.TopologyHost;

public interface HostDiscoveryLldpImplementation extends Implementation<TopologyHost> {
}
