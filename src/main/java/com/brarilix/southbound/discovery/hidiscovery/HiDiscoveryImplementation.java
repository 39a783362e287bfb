/*
 * Runs a scan for the "hidiscovery" type. It turns a HiDiscoveryScanDefinition into one
 * HiDiscoveryRequest, sends it through the protocol gateway adapter, and wraps each response in a
 * HiDiscoveryResultAgent.
 */
package com.brarilix.southbound.discovery.hidiscovery;

import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.discovery.DiscoveryDefinition;
import com.brarilix.southbound.discovery.DiscoveryImplementation;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryRequest;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;

@Component
public class HiDiscoveryImplementation implements DiscoveryImplementation<HiDiscoveryResultAgent> {

    private final ProtocolGatewayAdapter pga;

    public HiDiscoveryImplementation(@Autowired ProtocolGatewayAdapter pga) {
        this.pga = pga;
    }

    @Override
    public String discoveryType() {
        return "hidiscovery";
    }

    @Override
    public Flux<HiDiscoveryResultAgent> performDiscovery(DiscoveryDefinition discoveryDefinition) {
        // The cast assumes the block routed only scan definitions here. Any other definition
        // throws ClassCastException directly from this call, before any Flux exists.
        HiDiscoveryScanDefinition hiDiscoveryDef = (HiDiscoveryScanDefinition) discoveryDefinition;
        HiDiscoveryRequest request = new HiDiscoveryRequest();
        // Interfaces are added to the list the request already holds, because the request exposes
        // no setter for them.
        request.getNetworkInterfaces().addAll(hiDiscoveryDef.getNetworkInterfaces());
        request.setTimeout(hiDiscoveryDef.getTimeout());

        // Each element the adapter emits is cast to HiDiscoveryResponse, so any other response
        // type fails the stream.
        return pga.processFlux(List.of(request)).map(response -> new HiDiscoveryResultAgent((HiDiscoveryResponse) response));
    }
}
