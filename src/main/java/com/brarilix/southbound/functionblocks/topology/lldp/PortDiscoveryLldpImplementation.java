/*
 * Implementation type that yields TopologyHost data for LLDP port discovery; every such bean is
 * collected by PortDiscoveryLldpFunctionBlockImpl's constructor.
 */
package com.brarilix.southbound.functionblocks.topology.lldp;

import com.brarilix.southbound.functionblocks.Implementation;
import com.brarilix.southbound.functionblocks.topology.model.TopologyHost;

public interface PortDiscoveryLldpImplementation extends Implementation<TopologyHost> {

}
