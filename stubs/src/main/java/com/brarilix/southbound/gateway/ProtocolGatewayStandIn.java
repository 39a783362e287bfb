// Stand-in for the protocol gateway, a server that commands devices: it answers each request type the project sends,
// HTTP with a real exchange, HiDiscovery and Prosoft from simulated devices, ICMP with a real reachability check.
package com.brarilix.southbound.gateway;

import com.brarilix.southbound.gateway.event.Event;
import com.brarilix.southbound.gateway.protocol.Request;
import com.brarilix.southbound.gateway.protocol.Response;
import com.brarilix.southbound.gateway.protocol.error.ErrorResponse;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryRequest;
import com.brarilix.southbound.gateway.protocol.http.HttpRequest;
import com.brarilix.southbound.gateway.protocol.icmp.IcmpRequest;
import com.brarilix.southbound.gateway.protocol.prosoft.ProsoftRequest;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Component
public class ProtocolGatewayStandIn implements ProtocolGateway {

    private final HttpExchange httpExchange;
    private final SimulatedDevices simulatedDevices;
    private final Reachability reachability;

    public ProtocolGatewayStandIn(HttpExchange httpExchange, SimulatedDevices simulatedDevices, Reachability reachability) {
        this.httpExchange = httpExchange;
        this.simulatedDevices = simulatedDevices;
        this.reachability = reachability;
    }

    @Override
    public Mono<List<Response>> processMono(Collection<Request> requests) {
        return processFlux(requests).collectList();
    }

    @Override
    public Flux<Response> processFlux(Collection<Request> requests) {
        return Flux.fromIterable(requests).concatMap(this::process);
    }

    @Override
    public Flux<Event> eventStream() {
        return Flux.empty();
    }

    private Flux<Response> process(Request request) {
        if (request instanceof HttpRequest httpRequest) {
            return httpExchange.exchange(httpRequest).flux();
        } else if (request instanceof HiDiscoveryRequest hiDiscoveryRequest) {
            return simulatedDevices.hiDiscovery(hiDiscoveryRequest);
        } else if (request instanceof ProsoftRequest prosoftRequest) {
            return simulatedDevices.prosoft(prosoftRequest);
        } else if (request instanceof IcmpRequest icmpRequest) {
            return reachability.ping(icmpRequest).flux();
        }
        return Flux.just(error(request, "NOT_IMPLEMENTED", request.getClass().getSimpleName() + " is not served"));
    }

    static ErrorResponse error(Request request, String key, String message) {
        return new ErrorResponse(message, request.getRequestId(), key, null, null);
    }
}
