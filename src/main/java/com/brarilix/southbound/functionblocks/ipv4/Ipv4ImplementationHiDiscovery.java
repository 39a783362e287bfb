/*
 * Reads and sets a device's IPv4 address, prefix and gateway through discovery-protocol requests
 * sent by the protocol gateway adapter. Each call builds a request from the discovery agent
 * configuration, marks it GET or SET and awaits one typed response. setData rejects incomplete
 * input before sending. It then treats the response as the device's resulting state and fails
 * unless that state matches what was sent.
 */
package com.brarilix.southbound.functionblocks.ipv4;

import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.functionblocks.HiDiscoveryImplementation;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHiDiscovery;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryCommand;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryRequest;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class Ipv4ImplementationHiDiscovery implements Ipv4Implementation, HiDiscoveryImplementation {

    private final ProtocolGatewayAdapter pga;

    public Ipv4ImplementationHiDiscovery(@Autowired ProtocolGatewayAdapter pga) {
        this.pga = pga;
    }

    @Override
    public String[] getProtocols() {
        return new String[] { "hidiscovery" };
    }

    @Override
    public Mono<Ipv4Dto> getData(AgentConfiguration agentConfiguration) {
        // The cast needs a discovery-type configuration, and any other subtype throws
        // ClassCastException here, before the Mono is created.
        HiDiscoveryRequest hiDiscoveryRequest = buildHiDiscoveryRequest((AgentConfigurationHiDiscovery) agentConfiguration);
        hiDiscoveryRequest.setCommand(HiDiscoveryCommand.GET);

        // Response fields are copied as they are into a new payload, so the mapper itself never
        // returns null.
        return pga.processMono(hiDiscoveryRequest, HiDiscoveryResponse.class)
                .map(hiDiscoveryResponse -> new Ipv4Dto(hiDiscoveryResponse.getIpv4Address(),
                        hiDiscoveryResponse.getIpv4Prefix(),
                        hiDiscoveryResponse.getIpv4Gateway()));
    }

    @Override
    public Mono<Void> setData(AgentConfiguration agentConfiguration, Ipv4Dto data) {
        HiDiscoveryRequest hiDiscoveryRequest = buildHiDiscoveryRequest((AgentConfigurationHiDiscovery) agentConfiguration);
        hiDiscoveryRequest.setCommand(HiDiscoveryCommand.SET);

        // Input is checked before anything is sent, and the prefix must lie in 0..32 inclusive, so
        // 24 passes while 33 or -1 yields BAD_ARGUMENT.
        if (data.getAddress() == null || data.getPrefixLength() == null || data.getPrefixLength() < 0 || data.getPrefixLength() > 32
        || data.getGateway() == null) {
            return Mono.error(new SouthboundException("Invalid Ipv4 data object", ErrorKey.BAD_ARGUMENT));
        }

        // All three attributes travel in one SET request, so the device receives address, prefix
        // and gateway together.
        hiDiscoveryRequest.addSetAttribute(HiDiscoveryRequest.DeviceAttribute.IP_ADDRESS, data.getAddress());
        hiDiscoveryRequest.addSetAttribute(HiDiscoveryRequest.DeviceAttribute.PREFIX_LENGTH, data.getPrefixLength());
        hiDiscoveryRequest.addSetAttribute(HiDiscoveryRequest.DeviceAttribute.GATEWAY, data.getGateway());

        return pga.processMono(hiDiscoveryRequest, HiDiscoveryResponse.class).flatMap(hiDiscoveryResponse -> {
            if (!data.getAddress().equals(hiDiscoveryResponse.getIpv4Address()) ||
                    !data.getPrefixLength().equals(hiDiscoveryResponse.getIpv4Prefix()) ||
                    !data.getGateway().equals(hiDiscoveryResponse.getIpv4Gateway())) {
                return Mono.error(new SouthboundException("Couldn't set ip " + data + ". Actual value is "
                        + hiDiscoveryResponse, ErrorKey.FAILED));
            }
            return Mono.empty();
        });
    }
}
