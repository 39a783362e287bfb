/*
 * Mutable data holder that copies one gateway network interface's index, name, description, IP
 * address, prefix length and MAC address. Lombok supplies the accessors, toString and the no-arg
 * and all-args constructors.
 */
package com.brarilix.southbound.management;

import com.brarilix.southbound.gateway.management.NetworkInterface;

import java.net.InetAddress;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class NetworkInterfaceDto {
	private Integer index;
	private String name;
	private String description;
	private InetAddress ipAddress;
	private Integer prefixLength;
	private String macAddress;
	
	public NetworkInterfaceDto(NetworkInterface networkInterface) {
		index = networkInterface.getIndex();
		name = networkInterface.getName();
		description = networkInterface.getDescription();
		ipAddress = networkInterface.getIpAddress();
		prefixLength = networkInterface.getPrefixLength();
		macAddress = networkInterface.getMacAddress();
	}

	/**
	 * These hand-written equals and hashCode take precedence over Lombok's and use only index,
	 * name and description. Two DTOs that differ only in IP address, prefix length or MAC
	 * therefore compare equal and hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		NetworkInterfaceDto that = (NetworkInterfaceDto) o;
		return Objects.equals(index, that.index) && Objects.equals(name, that.name) && Objects.equals(description, that.description);
	}

	@Override
	public int hashCode() {
		return Objects.hash(index, name, description);
	}
}
