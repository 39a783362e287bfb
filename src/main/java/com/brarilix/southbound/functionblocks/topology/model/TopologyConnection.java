/*
 * Pairs two connectors as an undirected link; equality and hashing ignore which end comes first,
 * so a link reported from either side is one connection.
 */
package com.brarilix.southbound.functionblocks.topology.model;

import java.util.Objects;

import lombok.ToString;

/**
 * Represents a connection from one connector to another.
 */
@ToString
public class TopologyConnection {

	public final TopologyConnector connector1;
	public final TopologyConnector connector2;

	public TopologyConnection(TopologyConnector connector1, TopologyConnector connector2) {
		this.connector1 = connector1;
		this.connector2 = connector2;
	}

	public String toDebugInfo() {
		return connector1.toDebugInfo() + " <-> " + connector2.toDebugInfo();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TopologyConnection that = (TopologyConnection) o;
		// The ends match either in the same order or crosswise, so (A,B) equals (B,A).
		return (Objects.equals(connector1, that.connector1) && Objects.equals(connector2, that.connector2)
				|| Objects.equals(connector2, that.connector1) && Objects.equals(connector1, that.connector2));
	}

	@Override
	public int hashCode() {
		// order-independent, matching the symmetric equals
		return Objects.hashCode(connector1) + Objects.hashCode(connector2);
	}


}
