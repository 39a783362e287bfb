// Stand-in for the protocol gateway's entry interface: the real gateway is a server that commands devices.
package com.brarilix.southbound.gateway;

import com.brarilix.southbound.gateway.event.Event;
import com.brarilix.southbound.gateway.protocol.Request;
import com.brarilix.southbound.gateway.protocol.Response;

import java.util.Collection;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface ProtocolGateway {

    Mono<? extends Collection<Response>> processMono(Collection<Request> requests);

    Flux<Response> processFlux(Collection<Request> requests);

    Flux<Event> eventStream();
}
