/*
 * Names one end of a link: a host plus either a known port or only a port description string, with
 * equality based on host and port.
 */
package com.brarilix.southbound.functionblocks.topology.model;

import java.util.Objects;

/**
 * A connector is a port on a host
 */

public class TopologyConnector {

	public final TopologyHost host;

	public final TopologyPort port;

	public final String lldpLocPortDesc;

	public TopologyConnector(TopologyHost host, TopologyPort port) {
		this.host = host;
		this.port = port;
		// The port must be non-null here, since its description is read from it.
		this.lldpLocPortDesc = port.getLldpLocPortDesc();
	}

	public TopologyConnector(TopologyHost host, String lldpLocPortDesc) {
		this.host = host;
		this.port = null;
		this.lldpLocPortDesc = lldpLocPortDesc;
	}

	@Override
	public String toString() {
		return "(" + lldpLocPortDesc + "/" + toShortString() + ")";
	}

	public String toDebugInfo() {
		return toShortString();
	}

	public String toShortString() {
		return (host.getFirstIpAddress() == null ? "-" : host.getFirstIpAddress().getHostAddress())
				+ "/" +
				(port == null ? "-" : port.toDebugInfo());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TopologyConnector that = (TopologyConnector) o;
		// The description is left out of equality, so two port-less connectors on the same host
		// are equal whatever their descriptions.
		return Objects.equals(host, that.host) && Objects.equals(port, that.port);
	}

	@Override
	public int hashCode() {
		return Objects.hash(host, port);
	}
}
