// Part of the protocol gateway stand-in: HiDiscovery devices and Prosoft modules simulated in memory.
package com.brarilix.southbound.gateway;

import com.brarilix.southbound.gateway.protocol.Response;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryRequest;
import com.brarilix.southbound.gateway.protocol.prosoft.ProsoftRequest;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;

@Component
class SimulatedDevices {

    Flux<Response> hiDiscovery(HiDiscoveryRequest request) {
        return Flux.just(ProtocolGatewayStandIn.error(request, "NOT_IMPLEMENTED", "HiDiscovery is not served yet"));
    }

    Flux<Response> prosoft(ProsoftRequest request) {
        return Flux.just(ProtocolGatewayStandIn.error(request, "NOT_IMPLEMENTED", "Prosoft is not served yet"));
    }
}
