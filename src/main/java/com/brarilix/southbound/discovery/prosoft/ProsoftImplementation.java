/*
 * Runs a Prosoft scan by sending a single SCAN request to the protocol gateway adapter, carrying
 * the definition's interfaces and timeout. Each response the adapter emits becomes one Prosoft
 * result.
 */
package com.brarilix.southbound.discovery.prosoft;

import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.discovery.DiscoveryDefinition;
import com.brarilix.southbound.discovery.DiscoveryImplementation;
import com.brarilix.southbound.gateway.protocol.prosoft.ProsoftRequest;
import com.brarilix.southbound.gateway.protocol.prosoft.ProsoftResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;

@Component
public class ProsoftImplementation implements DiscoveryImplementation<ProsoftResultAgent> {

    private final ProtocolGatewayAdapter pga;

    public ProsoftImplementation(@Autowired ProtocolGatewayAdapter pga) {
        this.pga = pga;
    }

    @Override
    public String discoveryType() {
        return "prosoft";
    }

    @Override
    public Flux<ProsoftResultAgent> performDiscovery(DiscoveryDefinition discoveryDefinition) {
        // Throws ClassCastException if given a definition of another class.
        var scanDefinition = (ProsoftScanDefinition)discoveryDefinition;
        ProsoftRequest prosoftRequest = new ProsoftRequest();
        prosoftRequest.setCommand(ProsoftRequest.Command.SCAN);
        // Adds to the list the new request already holds instead of setting a new list.
        prosoftRequest.getNetworkInterfaces().addAll(scanDefinition.getNetworkInterfaces());
        prosoftRequest.setTimeout(scanDefinition.getTimeout());

        // All interfaces share one request here, unlike the ping path's one request per address.
        // So the number of results follows only from how many responses the adapter emits.
        return pga.processFlux(List.of(prosoftRequest))
                    .map(response -> new ProsoftResultAgent((ProsoftResponse) response));
    }
}
