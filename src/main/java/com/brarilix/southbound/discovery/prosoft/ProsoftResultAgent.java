/*
 * Turns one Prosoft scan response into a result. The device description strings are copied as they
 * are, and each reported port becomes a ProsoftResultAddress under the same key as in the
 * response. If the response also has a top-level MAC address, one more entry is added under "n/a"
 * with port 0 and type HTTP.
 */
package com.brarilix.southbound.discovery.prosoft;

import com.brarilix.southbound.discovery.ResultAgent;
import com.brarilix.southbound.gateway.protocol.prosoft.ProsoftAddress;
import com.brarilix.southbound.gateway.protocol.prosoft.ProsoftResponse;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper=true)
@ToString(callSuper=true)
@NoArgsConstructor
@AllArgsConstructor
public class ProsoftResultAgent  extends ResultAgent {

    private String networkInterface;
    private String productType;
    private String productName;
    private String serialNumber;
    private String moduleName;
    private String productNameCode;
    private String productRevision;
    private String softwareRevisionLevel;
    private String osRevisionLevel;

    /**
     * The LinkedHashMap keeps insertion order, so the "n/a" entry usually comes last. If the
     * response's own ports already use that key, its value is replaced in place and keeps its
     * position.
     */
    private Map<String, ProsoftResultAddress> ports = new LinkedHashMap<>();



    /**
     * The Lombok all-args constructor sets the ports map from its argument. This constructor
     * instead fills the map it starts with.
     */
    public ProsoftResultAgent(ProsoftResponse response) {
        this.networkInterface = response.getNetworkInterface();
        this.productType = response.getProductType();
        this.productName = response.getProductName();
        this.serialNumber = response.getSerialNumber();
        this.moduleName = response.getModuleName();
        this.productNameCode = response.getProductNameCode();
        this.productRevision = response.getProductRevision();
        this.softwareRevisionLevel = response.getSoftwareRevisionLevel();
        this.osRevisionLevel = response.getOsRevisionLevel();

        response.getPorts().forEach(
                (key, value) -> this.ports.put(key, new ProsoftResultAddress(value)));

        // A null MAC address skips the extra entry. When the entry is added, its IP address and
        // netmask come straight from the response.
        if (response.getMacAddress() != null) {
            this.ports.put("n/a", new ProsoftResultAddress(
                    response.getMacAddress(), response.getIpAddress(), 0,
                    ProsoftResultAddress.Type.HTTP, response.getNetMask()));
        }
    }

    /**
     * Per-port address that copies the gateway's ProsoftAddress into this result's own types.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ProsoftResultAddress {

        public enum Type {HTTP, HTTPS}

        private String macAddress;
        private InetAddress ipAddress;
        private int port;
        private Type type;
        private InetAddress netmask;

        public ProsoftResultAddress(ProsoftAddress address) {
            this.macAddress = address.getMacAddress();
            this.ipAddress = address.getIpAddress();
            this.port = address.getPort();
            // Maps the type by constant name. A gateway constant other than HTTP or HTTPS makes
            // valueOf throw IllegalArgumentException, and a null type throws NullPointerException.
            this.type = Type.valueOf(address.getType().name());
            this.netmask = address.getNetmask();
        }
    }
}
