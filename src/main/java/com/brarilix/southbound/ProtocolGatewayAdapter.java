/*
 * Wraps the injected protocol gateway so that error responses come back as failed Reactor signals
 * instead of ordinary responses, and exposes the network interface service alongside it. The batch
 * processMono converts only a batch made of exactly one error, while processFlux checks every
 * element. The single-request processMono builds on the batch form and narrows its first response
 * to the requested class. eventStream and the interface lookups pass straight through.
 */
package com.brarilix.southbound;

import com.brarilix.southbound.gateway.ProtocolGateway;
import com.brarilix.southbound.gateway.event.Event;
import com.brarilix.southbound.gateway.management.NetworkInterface;
import com.brarilix.southbound.gateway.management.NetworkInterfaceService;
import com.brarilix.southbound.gateway.protocol.Request;
import com.brarilix.southbound.gateway.protocol.Response;
import com.brarilix.southbound.gateway.protocol.error.ErrorResponse;
import com.brarilix.southbound.gateway.protocol.error.MultipleErrorResponse;

import java.util.Collection;
import java.util.List;

import lombok.val;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Component
public class ProtocolGatewayAdapter implements ProtocolGateway {

    /**
     * Underlying gateway that every call here delegates to; this class adds only the error
     * translation.
     */
    private final ProtocolGateway pgw;
    private final NetworkInterfaceService nifService;

    public ProtocolGatewayAdapter(@Autowired ProtocolGateway pgw, @Autowired NetworkInterfaceService nifService) {
        this.pgw = pgw;
        this.nifService = nifService;
    }

    @Override
    public Mono<? extends Collection<Response>> processMono(Collection<Request> requests) {
        // A batch with several responses is passed on unchanged even if some are errors; for
        // example, two responses where one is an ErrorResponse reach the caller as a normal
        // collection.
        return pgw.processMono(requests)
                .flatMap(responses -> {
                    // If a single error response is returned, map it to an exception
                    if (responses.size() == 1) {
                        val response = responses.stream().findFirst().get();
                        if (response instanceof ErrorResponse errorResponse) {
                            return Mono.error(new SouthboundException(errorResponse));
                        } else if (response instanceof MultipleErrorResponse errResponse) {
                            return Mono.error(new MultipleSouthboundException(errResponse));
                        }
                    }
                    // Reached for any batch size other than one, including an empty batch, and for
                    // a single non-error response.
                    return Mono.just(responses);
                });
    }

    @Override
    public Flux<Response> processFlux(Collection<Request> requests) {
        // flatMap turns the first error element into an error signal, which ends the flux;
        // responses after it are not delivered.
        return pgw.processFlux(requests)
                .flatMap(response -> {
                    // If an error response appears in the flux, map it to an exception
                    if (response instanceof ErrorResponse errorResponse) {
                        return Mono.error(new SouthboundException(errorResponse));
                    } else if (response instanceof MultipleErrorResponse errResponse) {
                        return Mono.error(new MultipleSouthboundException(errResponse));
                    }
                    return Mono.just(response);
                });
    }

    @Override
    public Flux<Event> eventStream() {
        return pgw.eventStream();
    }

    /**
     * Wraps one request in a one-element list, so the batch translation above applies to its
     * single response before the cast.
     */
    public <T extends Response> Mono<T> processMono(Request request, Class<T> asClass) {
        return processMono(List.of(request))
                .flatMap(responses -> getSingleResponse(responses, asClass));
    }

    private <T extends Response> Mono<T> getSingleResponse(Collection<Response> responses, Class<T> asClass) {
        // Only the first response is used; any further ones are ignored.
        val response = responses.stream().findFirst();
        // An empty batch becomes an EMPTY_RESULT error rather than an empty Mono.
        if (response.isEmpty()) {
            return Mono.error(new SouthboundException(ErrorKey.EMPTY_RESULT));
        }
        // A response of another type makes Class.cast throw; Reactor turns that into an error
        // signal on the returned Mono.
        val typedResponse = response.map(asClass::cast);
        return typedResponse
                .map(Mono::just)
                .orElseGet(() -> Mono.error(new SouthboundException("response cannot be cast to " + asClass.getSimpleName(), ErrorKey.BAD_ARGUMENT)));
    }

    public List<NetworkInterface> getNetworkInterfaces() {
        return nifService.getNetworkInterfaces();
    }

    public Integer getNetworkInterfaceIndex(String interfaceName) {
        return nifService.getNetworkInterfaceIndex(interfaceName);
    }
}
