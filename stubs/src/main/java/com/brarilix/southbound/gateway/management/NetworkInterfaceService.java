// Stand-in for the protocol gateway's network interface service: this machine's interfaces, read from java.net.
package com.brarilix.southbound.gateway.management;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.SocketException;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class NetworkInterfaceService {

    public List<NetworkInterface> getNetworkInterfaces() {
        try {
            return Collections.list(java.net.NetworkInterface.getNetworkInterfaces()).stream()
                    .map(NetworkInterfaceService::describe)
                    .toList();
        } catch (SocketException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null when this machine has no interface of that name.
     */
    public Integer getNetworkInterfaceIndex(String interfaceName) {
        try {
            java.net.NetworkInterface nif = java.net.NetworkInterface.getByName(interfaceName);
            return nif == null ? null : nif.getIndex();
        } catch (SocketException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the first IPv4 address with its prefix; the MAC is left out where the interface has none.
     */
    private static NetworkInterface describe(java.net.NetworkInterface nif) {
        NetworkInterface description = new NetworkInterface();
        description.setIndex(nif.getIndex());
        description.setName(nif.getName());
        description.setDescription(nif.getDisplayName());
        nif.getInterfaceAddresses().stream()
                .filter(address -> address.getAddress() instanceof Inet4Address)
                .findFirst()
                .ifPresent((InterfaceAddress address) -> {
                    description.setIpAddress(address.getAddress());
                    description.setPrefixLength((int) address.getNetworkPrefixLength());
                });
        try {
            byte[] mac = nif.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                description.setMacAddress(HexFormat.ofDelimiter(":").formatHex(mac));
            }
        } catch (SocketException e) {
            // no MAC to report
        }
        return description;
    }
}
