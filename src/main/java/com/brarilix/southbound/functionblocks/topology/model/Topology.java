/*
 * Holds the discovered network as a list of hosts and a list of connections between host ports,
 * with lookups by IP address, LLDP chassis ID and connection membership. Every method is
 * synchronized on the instance. The getters return read-only views of the live lists, so later
 * additions show through them.
 */
package com.brarilix.southbound.functionblocks.topology.model;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the topology = hosts and the connections between them.
 */
public class Topology {


	private final List<TopologyHost> hosts = new ArrayList<>();
	private final List<TopologyConnection> connections = new ArrayList<>();

	public synchronized boolean containsIp(InetAddress ip) {
		for (TopologyHost host : hosts) {
			if (host.hasIpAddress(ip)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Method gets host from host list by InetAddress from list.
	 *
	 * @param ips list of IpAddresses
	 * @return the single host containing at least one of given InetAddresses, or null if none or more than one
	 * host matches
	 */
	public synchronized TopologyHost getHostForIpAddresses(List<InetAddress> ips) {
		TopologyHost host = null;
		// A host matches when any given address is one of its own. A second, different matching
		// host makes the answer ambiguous and yields null, while the same object met twice counts
		// once.
		for (TopologyHost h : hosts) {
			if (h.hasOneOfIpAddresses(ips)) {
				if (host == null) {
					host = h;
				} else {
					if (host != h) {
						return null;
					}
				}
			}
		}
		return host;
	}

	public synchronized List<TopologyHost> getHosts() {
		return Collections.unmodifiableList(hosts);
	}

	public synchronized void addHost(TopologyHost host) {
		hosts.add(host);
	}

	public synchronized TopologyHost getHostForLldpChassisId(String lldpChassisId) {
		if (lldpChassisId == null) return null;

		for (TopologyHost host : hosts) {
			if (lldpChassisId.equals(host.getLldpChassisId())) {
				return host;
			}
		}

		return null;
	}

	public synchronized boolean isHostConnected(TopologyHost topologyHost) {
		for (TopologyConnection connection : getConnections()) {
			// Hosts are compared with equals, which for TopologyHost checks device ID, chassis ID
			// and MAC set, so an equal but distinct object also counts.
			if (topologyHost.equals(connection.connector1.host) || topologyHost.equals(connection.connector2.host)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized String toString() {
		String s = "";
		for (TopologyHost host : hosts) {
			s = s + host.toString() + "\n";
		}
		s = s + connectionsToString();

		return s;
	}

	public synchronized String connectionsToString() {
		String s = "";
		for (TopologyConnection connection : connections) {
			s = s + connection.toString() + "\n";
		}
		return s;
	}

	public synchronized void addConnection(TopologyConnection connection) {
		// Connection equality ignores direction, so adding B<->A after A<->B leaves the list
		// unchanged.
		if (!connections.contains(connection)) {
			connections.add(connection);
		}
	}

	public synchronized List<TopologyConnection> getConnections() {
		return Collections.unmodifiableList(connections);
	}

	public synchronized void removeConnection(TopologyConnection connection) {
		connections.remove(connection);
	}

	public synchronized void removeHost(TopologyHost host) {
		hosts.remove(host);
	}

	public synchronized void clearAuxInfo() {
		hosts.forEach(topologyHost -> topologyHost.getAuxPortInfos().clear());
	}
}
