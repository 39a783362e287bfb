/*
 * Function-block contract for LLDP port discovery, whose data is a TopologyHost describing a
 * device and its ports.
 */
package com.brarilix.southbound.functionblocks.topology.lldp;

import com.brarilix.southbound.functionblocks.FunctionBlock;
import com.brarilix.southbound.functionblocks.topology.model.TopologyHost;

public interface PortDiscoveryLldpFunctionBlock extends FunctionBlock<TopologyHost> {
}
