/*
 * Collects what discovery learned about one network node: IP and MAC address sets, LLDP ports,
 * LLDP chassis ID, SNMP sysName, a device UUID and per-port neighbor data keyed by local port
 * number. Display output sorts addresses with the held comparators, so the first IP and the device
 * name do not depend on set iteration order. Equality and hashing use the device ID, chassis ID
 * and MAC set, so adding a MAC changes a host's hash code.
 */
package com.brarilix.southbound.functionblocks.topology.model;

import com.brarilix.southbound.functionblocks.BaseDto;
import com.brarilix.southbound.utils.InetAddressComparator;
import com.brarilix.southbound.utils.MacAddressComparator;

import hmi.network.base.types.MacAddress;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Representation of one topology host.
 * It is a node from discovered network. It wraps together information about one physical host in
 * the network (eg. hostname, MAC address, IPs, ports, connected hosts...)
 */

public class TopologyHost implements BaseDto {

	/**
	 * Part of equality and hashing; it may be null until set, which toHostDebugInfo does not
	 * tolerate.
	 */
	@Getter
	@Setter
	private UUID deviceId;

	@Getter
	private final InetAddressComparator inetAddressComparator = new InetAddressComparator();

	@Getter
	private final MacAddressComparator macAddressComparator = new MacAddressComparator();

	/**
	 * Set of ports (discovered in LLDP) for the host.
	 */
	private final Set<TopologyPort> ports = new HashSet<>();


	/**
	 * Set of IP addresses discovered towards this host.
	 */
	private final Set<InetAddress> ipAddresses = new HashSet<>();

	/**
	 * Human-readable chassis ID string, taken from LLDP.
	 */
	@Getter
	@Setter
	private String lldpChassisId;

	/**
	 * The sysName SNMP object (if available).
	 */
	@Getter
	@Setter
	private String sysName;

	/**
	 * Set of MAC addresses discovered for this host.
	 */
	private final Set<MacAddress> macAddresses = new HashSet<>();

	/**
	 * Public and exposed through a getter, a setter and getAuxPortInfos, so callers can replace or
	 * clear it directly, as Topology.clearAuxInfo does.
	 */
	@Getter
	@Setter
	public Map<Integer, AuxPortInfo> auxPortInfoByPortNum = new HashMap<>();

	/**
	 * Indicates whether this instance corresponds to the seed host of discovery or not.
	 */
	@Getter
	private final boolean seedHost;

	public TopologyHost(String lldpChassisId, String sysName, boolean seedHost) {
		this.lldpChassisId = lldpChassisId;
		this.sysName = sysName;
		this.seedHost = seedHost;
	}

	/**
	 * Picks the first non-empty identifier in this order: sysName, chassis ID, lowest MAC, lowest
	 * IP. It falls back to the hash code as text.
	 */
	public String getDeviceName() {
		if (sysName != null && !sysName.isEmpty()) {
			return sysName;
		} else if (lldpChassisId != null && !lldpChassisId.isEmpty()) {
			return lldpChassisId;
		} else if (!macAddresses.isEmpty()) {
			return getSortedMacAddresses().get(0).toString();
		} else if (!ipAddresses.isEmpty()) {
			return getSortedIpAddresses().get(0).getHostAddress();
		} else {
			return hashCode() + "";
		}
	}

	public Map<Integer, AuxPortInfo> getAuxPortInfos() {
		return auxPortInfoByPortNum;
	}

	public AuxPortInfo getAuxPortInfo(int lldpLocPortNum) {
		// Creates and stores an empty entry the first time a port number is requested, so this
		// never returns null and repeated calls for one number share one object.
		AuxPortInfo pi = auxPortInfoByPortNum.get(lldpLocPortNum);
		if (pi == null) {
			pi = new AuxPortInfo();
			auxPortInfoByPortNum.put(lldpLocPortNum, pi);
		}
		return pi;
	}

	public boolean hasIpAddress(InetAddress ipAddress) {
		return ipAddresses.contains(ipAddress);
	}

	/**
	 * Stops at the first given address this host owns; an empty list gives false.
	 */
	public boolean hasOneOfIpAddresses(List<InetAddress> ips) {
		for (InetAddress ip : ips) {
			if (hasIpAddress(ip)) {
				return true;
			}
		}
		return false;
	}

	public InetAddress getFirstIpAddress() {
		if (ipAddresses.isEmpty()) return null;
		return getSortedIpAddresses().get(0);
	}

	public void addMacAddress(MacAddress macAddress) {
		// Addresses reporting isNullAddress are skipped, so they never enter equality, hashing or
		// the device name.
		if (!macAddress.isNullAddress()) {
			macAddresses.add(macAddress);
		}
	}

	public Set<MacAddress> getMacAddresses() {
		return Collections.unmodifiableSet(macAddresses);
	}

	public Set<InetAddress> getIpAddresses() {
		return Collections.unmodifiableSet(ipAddresses);
	}

	public void addIpAddress(InetAddress ipAddress) {
		ipAddresses.add(ipAddress);
	}

	public void removeIpAddress(InetAddress ipAddress){
		ipAddresses.remove(ipAddress);
	}

	public void addIpAddresses(Collection<InetAddress> ipAddresses) {
		this.ipAddresses.addAll(ipAddresses);
	}

	public boolean addPort(TopologyPort port) {
		return ports.add(port);
	}

	/**
	 * A linear scan that returns the first matching port in set iteration order, or null.
	 */
	public TopologyPort getPortForLldpLocPortNum(int lldpLocPortNum) {
		for (TopologyPort port : ports) {
			if (lldpLocPortNum == port.getLldpLocPortNum()) {
				return port;
			}
		}
		return null;
	}

	public TopologyPort getPortByLldpPortId(String lldpPortId) {
		if (lldpPortId == null) return null;

		for (TopologyPort port : ports) {
			if (lldpPortId.equals(port.getLldpPortId())) {
				return port;
			}
		}
		return null;
	}

	public Collection<TopologyPort> getPorts() {
		return Collections.unmodifiableCollection(ports);
	}

	/**
	 * Copies the set into a new list before sorting, so the stored set is left untouched.
	 */
	private List<MacAddress> getSortedMacAddresses() {
		List<MacAddress> macs = new ArrayList<>(macAddresses);
		macs.sort(macAddressComparator);
		return macs;
	}

	private List<InetAddress> getSortedIpAddresses() {
		List<InetAddress> ips = new ArrayList<>(ipAddresses);
		ips.sort(inetAddressComparator);
		return ips;
	}

	@Override
	public String toString() {
		return toString(", ");
	}

	public String toFormattedMultilineString() {
		return toString("\n");
	}

	private String toString(String delimiter) {
		String ips = getIpInfo();
		String macs = getMacIfo();
		String ps = getPortInfo();
		return "Host: " + getDeviceName() + delimiter +
				"LLDP Chassis ID: " + lldpChassisId + delimiter +
				"SysName: " + sysName + delimiter
				+ ips + delimiter
				+ macs + delimiter
				+ ps;

	}

	public String getIpInfo() {
		StringBuilder sb = new StringBuilder("IPs: ");
		getSortedIpAddresses().forEach(inetAddress -> sb.append(inetAddress.getHostAddress()).append(", "));
		return sb.substring(0, sb.length() - 2);
	}

	public String getMacIfo() {
		StringBuilder sb = new StringBuilder("MACs: ");
		getSortedMacAddresses().forEach(macAddress -> sb.append(macAddress).append(", "));
		return sb.substring(0, sb.length() - 2);
	}

	public String getPortInfo() {
		StringBuilder sb = new StringBuilder("Ports: ");
		ports.forEach(topologyPort -> sb.append(topologyPort.toDebugInfo()).append(", "));
		return sb.substring(0, sb.length() - 2);
	}

	public String toHostDebugInfo() {
		// Requires deviceId to be set, since its toString is called directly.
		return "SysName: " + sysName + ", uuid: " + deviceId.toString() + ", " + getIpInfo()
				+ ", " + getPortInfo() + ", " + getMacIfo();
	}


	/**
	 * Formats a 12-character chassis ID as six colon-separated pairs; returns null for other inputs.
	 */
	public static String getMacFromChassisId(String input) {
		if (input == null || input.length() != 12) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		// counter counts the copied pairs and start moves two characters on each pass. The loop
		// breaks after the sixth pair before adding a colon, so "001122334455" becomes
		// "00:11:22:33:44:55".
		for (int counter = 0, start = 0, length = 2; ; ) {
			sb.append(input, start, start + length);
			if (++counter == 6) {
				break;
			}
			sb.append(":");
			start += length;
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TopologyHost that = (TopologyHost) o;
		return Objects.equals(deviceId, that.deviceId) && Objects.equals(lldpChassisId, that.lldpChassisId) && Objects.equals(macAddresses, that.macAddresses);
	}

	@Override
	public int hashCode() {
		return Objects.hash(deviceId, lldpChassisId, macAddresses);
	}

	@Data
	@FieldDefaults(level = AccessLevel.PRIVATE)
	public class AuxPortInfo {
		String lldpRemChassisId;
		String lldpRemSysName;
		String lldpRemPortDescr;
		String lldpRemPortId;
		List<InetAddress> neighborIps;
		int hop;
		MacAddress remoteMacAddress;
	}

}
