// Stand-in for the protocol gateway's Prosoft answer: the state of one module.
package com.brarilix.southbound.gateway.protocol.prosoft;

import com.brarilix.southbound.gateway.protocol.Response;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class ProsoftResponse extends Response {
    private String networkInterface;
    private String productType;
    private String productName;
    private String serialNumber;
    private String moduleName;
    private String productNameCode;
    private String productRevision;
    private String softwareRevisionLevel;
    private String osRevisionLevel;
    private Map<String, ProsoftAddress> ports = new LinkedHashMap<>();
    private String macAddress;
    private InetAddress ipAddress;
    private InetAddress netMask;
}
