package com.brarilix.southbound.functionblocks.topology.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Wraps a discovered Topology as a bean with getters, setters and both constructors.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopologyResult {

	private Topology topology;
}
