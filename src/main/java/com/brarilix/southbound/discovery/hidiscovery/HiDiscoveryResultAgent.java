/*
 * Flattens a gateway HiDiscoveryResponse into a discovery result that carries the device's
 * identity, addressing, firmware and status fields. Lombok supplies the accessors and
 * constructors, and its equality and toString also call the superclass versions.
 */
package com.brarilix.southbound.discovery.hidiscovery;

import com.brarilix.southbound.discovery.ResultAgent;
import com.brarilix.southbound.functionblocks.hidiscoverymode.HiDiscoveryMode;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryResponse;

import java.net.InetAddress;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode(callSuper=true)
@ToString(callSuper=true)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class HiDiscoveryResultAgent extends ResultAgent {

    /**
     * Holds the response's device id.
     */
    private String uuid;

    /**
     * Uses this package's own HiDiscoveryMode enum, not the gateway's type.
     */
    private HiDiscoveryMode hiDiscoveryMode;

    private String interfaceType;

    private InetAddress ipv4Address;

    private Integer ipv4Prefix;

    private InetAddress ipv4Gateway;

    private String firmwareVersion;

    private String ipv6LinkLocalAddress;

    private String macAddress;

    private Boolean needsPasswordChange;

    private String productDescription;

    private Boolean signaling;

    private String systemName;

    private String networkInterface;

    private String networkProtocol;

    public HiDiscoveryResultAgent(HiDiscoveryResponse response) {
        this.uuid = response.getDeviceId();
        // A null mode stays null. Any other mode is converted by constant name, so valueOf throws
        // IllegalArgumentException when the gateway enum has a constant whose name this enum
        // lacks.
        if(response.getHiDiscoveryMode() != null) {
            this.hiDiscoveryMode = HiDiscoveryMode.valueOf(response.getHiDiscoveryMode().name());
        }
        // The remaining fields are copied one-to-one, nulls included.
        this.interfaceType = response.getInterfaceType();
        this.ipv4Address = response.getIpv4Address();
        this.ipv4Prefix = response.getIpv4Prefix();
        this.ipv4Gateway = response.getIpv4Gateway();
        this.firmwareVersion = response.getFirmwareVersion();
        this.ipv6LinkLocalAddress = response.getIpv6LinkLocalAddress();
        this.macAddress = response.getMacAddress();
        this.needsPasswordChange = response.getNeedsPasswordChange();
        this.productDescription = response.getProductDescription();
        this.signaling = response.getSignaling();
        this.systemName = response.getSystemName();
        this.networkInterface = response.getNetworkInterface();
        this.networkProtocol = response.getNetworkProtocol();
    }

}
