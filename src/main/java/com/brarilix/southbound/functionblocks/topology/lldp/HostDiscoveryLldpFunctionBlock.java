package com.brarilix.southbound.functionblocks.topology.lldp;

import com.brarilix.southbound.functionblocks.FunctionBlock;
import com.brarilix.southbound.functionblocks.topology.model.TopologyHost;

/**
 * Fetches the host discovered through LLDP.
 */
public interface HostDiscoveryLldpFunctionBlock extends FunctionBlock<TopologyHost> {
}
