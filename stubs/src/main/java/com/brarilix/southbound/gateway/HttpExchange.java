// Part of the protocol gateway stand-in: HTTP requests as real exchanges with the device.
package com.brarilix.southbound.gateway;

import com.brarilix.southbound.gateway.protocol.Response;
import com.brarilix.southbound.gateway.protocol.http.HttpRequest;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
class HttpExchange {

    Mono<Response> exchange(HttpRequest request) {
        return Mono.just(ProtocolGatewayStandIn.error(request, "NOT_IMPLEMENTED", "HTTP is not served yet"));
    }
}
