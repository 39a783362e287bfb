/*
 * Handles the "hidiscovery-reload" type. It builds one GET request aimed at the device named in a
 * HiDiscoveryReloadDefinition, sends it through the protocol gateway adapter, and wraps each
 * response as a HiDiscoveryResultAgent, the same result type the scan produces.
 */
package com.brarilix.southbound.discovery.hidiscovery;

import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.discovery.DiscoveryDefinition;
import com.brarilix.southbound.discovery.DiscoveryImplementation;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryCommand;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryRequest;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;

@Component
public class HiDiscoveryReloadImplementation implements DiscoveryImplementation<HiDiscoveryResultAgent> {

    private final ProtocolGatewayAdapter pga;

    public HiDiscoveryReloadImplementation(@Autowired ProtocolGatewayAdapter pga) {
        this.pga = pga;
    }

    @Override
    public String discoveryType() {
        // Reuses the definition's constant, so the routing key and the definition's own
        // discoveryType stay equal. BaseDiscoveryBlock matches on that string.
        return HiDiscoveryReloadDefinition.HIDISCOVERY_RELOAD;
    }

    @Override
    public Flux<HiDiscoveryResultAgent> performDiscovery(DiscoveryDefinition discoveryDefinition) {
        HiDiscoveryReloadDefinition definition = (HiDiscoveryReloadDefinition) discoveryDefinition;
        HiDiscoveryRequest request = new HiDiscoveryRequest();
        // Unlike the scan, this sets an explicit GET command and targets one device by id and
        // address instead of listing network interfaces.
        request.setCommand(HiDiscoveryCommand.GET);
        request.setDeviceId(definition.getDeviceId());
        request.setInetAddress(definition.getAddress());
        request.setTimeout(definition.getTimeout());

        return pga.processFlux(List.of(request)).map(response -> new HiDiscoveryResultAgent((HiDiscoveryResponse) response));
    }
}
