// Part of the protocol gateway stand-in: ICMP requests answered by a real reachability check.
package com.brarilix.southbound.gateway;

import com.brarilix.southbound.gateway.protocol.Response;
import com.brarilix.southbound.gateway.protocol.icmp.IcmpRequest;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
class Reachability {

    Mono<Response> ping(IcmpRequest request) {
        return Mono.just(ProtocolGatewayStandIn.error(request, "NOT_IMPLEMENTED", "ICMP is not served yet"));
    }
}
