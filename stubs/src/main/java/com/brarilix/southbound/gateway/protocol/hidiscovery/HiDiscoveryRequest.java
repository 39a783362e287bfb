// Stand-in for the protocol gateway's HiDiscovery request: a scan of interfaces, or a GET or SET of one device.
package com.brarilix.southbound.gateway.protocol.hidiscovery;

import com.brarilix.southbound.gateway.protocol.Request;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class HiDiscoveryRequest extends Request {

    public enum DeviceAttribute {
        IP_ADDRESS,
        PREFIX_LENGTH,
        GATEWAY,
        SIGNAL_STATE,
        SYSTEM_NAME
    }

    private HiDiscoveryCommand command = HiDiscoveryCommand.SCAN;
    private String deviceId;
    private InetAddress inetAddress;
    private List<String> networkInterfaces = new ArrayList<>();
    private int timeout = 10000;
    private Map<DeviceAttribute, Object> setAttributes = new EnumMap<>(DeviceAttribute.class);

    public void addSetAttribute(DeviceAttribute attribute, Object value) {
        setAttributes.put(attribute, value);
    }
}
