/*
 * Checks error mapping without a network. adapterAnswering wraps a gateway whose processMono and
 * processFlux ignore the requests and replay a fixed list of responses, so each test controls
 * exactly what the adapter sees. Further checks cover SqlImplementation's static exception
 * mapping, its timeout conversion and the message format of SouthboundException.
 */
package com.brarilix.southbound;

import static org.assertj.core.api.Assertions.assertThat;

import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;
import com.brarilix.southbound.gateway.ProtocolGateway;
import com.brarilix.southbound.gateway.event.Event;
import com.brarilix.southbound.gateway.protocol.Request;
import com.brarilix.southbound.gateway.protocol.Response;
import com.brarilix.southbound.gateway.protocol.error.ErrorResponse;
import com.brarilix.southbound.gateway.protocol.error.MultipleErrorResponse;
import com.brarilix.southbound.gateway.protocol.http.HttpRequest;
import com.brarilix.southbound.gateway.protocol.http.HttpResponse;

import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLTimeoutException;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.test.StepVerifier;

/**
 * How gateway and SQL failures become southbound errors.
 */
class ErrorMappingTest {

    @Test
    void gatewayErrorResponsesBecomeErrorSignals() {
        // The code string REFUSED becomes ErrorKey.REFUSED on the resulting SouthboundException.
        ErrorResponse refused = new ErrorResponse("Connection refused", null, "REFUSED", null, null);
        StepVerifier.create(adapterAnswering(List.of(refused)).processMono(List.of()))
                .expectErrorSatisfies(e -> assertThat(((SouthboundException) e).getKey()).isEqualTo(ErrorKey.REFUSED))
                .verify();
        MultipleErrorResponse several = new MultipleErrorResponse();
        several.getErrors().addAll(List.of(refused, new ErrorResponse("late", null, "TIMEOUT", null, null)));
        // A multiple-error response yields one MultipleSouthboundException whose inner keys keep
        // the order of the errors.
        StepVerifier.create(adapterAnswering(List.of(several)).processMono(List.of()))
                .expectErrorSatisfies(e -> assertThat(((MultipleSouthboundException) e).getExceptions())
                        .extracting(SouthboundException::getKey).containsExactly(ErrorKey.REFUSED, ErrorKey.TIMEOUT))
                .verify();
        // among several answers an error is passed on as an answer, while the flux turns it into an error signal
        List<Response> mixed = List.of(new HttpResponse(), refused);
        StepVerifier.create(adapterAnswering(mixed).processMono(List.of())).assertNext(answer -> assertThat(answer).isEqualTo(mixed)).verifyComplete();
        // expectNextCount(1): the HttpResponse is emitted before the ErrorResponse ends the flux.
        StepVerifier.create(adapterAnswering(mixed).processFlux(List.of()))
                .expectNextCount(1).expectError(SouthboundException.class).verify();
    }

    @Test
    void noAnswerIsAnEmptyResult() {
        // An empty answer list for a typed request becomes an EMPTY_RESULT error, not an empty
        // Mono.
        StepVerifier.create(adapterAnswering(List.of()).processMono(new HttpRequest(false, null, 80), HttpResponse.class))
                .expectErrorSatisfies(e -> assertThat(((SouthboundException) e).getKey()).isEqualTo(ErrorKey.EMPTY_RESULT))
                .verify();
    }

    @Test
    void sqlFailuresAreKeyedByKind() {
        // The authorization and timeout subtypes get their own keys, and a plain SQLException gets
        // SQL.
        assertThat(SqlImplementation.handleSqlException(new SQLInvalidAuthorizationSpecException("no")).getKey()).isEqualTo(ErrorKey.UNAUTHORIZED);
        assertThat(SqlImplementation.handleSqlException(new SQLTimeoutException("late")).getKey()).isEqualTo(ErrorKey.TIMEOUT);
        assertThat(SqlImplementation.handleSqlException(new SQLException("bad")).getKey()).isEqualTo(ErrorKey.SQL);
    }

    @Test
    void queryTimeoutIsWholeSecondsOfTheHttpTimeout() {
        // An empty anonymous subclass is enough to call getTimeout, an instance method.
        SqlImplementation sql = new SqlImplementation() {
        };
        AgentConfigurationHttp agentConfiguration = new AgentConfigurationHttp();
        // Milliseconds are cut down to whole seconds: 2500 gives 2, and 999 gives 0, not 1.
        agentConfiguration.setTimeout(2500);
        assertThat(sql.getTimeout(agentConfiguration)).isEqualTo(2);
        agentConfiguration.setTimeout(999);
        assertThat(sql.getTimeout(agentConfiguration)).isZero();
    }

    @Test
    void messagesNameTheirKeyOnce() {
        SouthboundException inner = new SouthboundException("device gone", ErrorKey.DEVICE_NOT_FOUND);
        assertThat(inner.getMessage()).isEqualTo("key: DEVICE_NOT_FOUND, message: device gone");
        // A message that is already in key/message form is taken as is, so it keeps
        // DEVICE_NOT_FOUND even though the new key is FAILED.
        assertThat(new SouthboundException(inner.getMessage(), ErrorKey.FAILED).getMessage()).isEqualTo(inner.getMessage());
        // A missing message is written out as the text null.
        assertThat(new SouthboundException(ErrorKey.TIMEOUT).getMessage()).isEqualTo("key: TIMEOUT, message: null");
    }

    private static ProtocolGatewayAdapter adapterAnswering(List<Response> responses) {
        return new ProtocolGatewayAdapter(new ProtocolGateway() {
            @Override
            public Mono<? extends Collection<Response>> processMono(Collection<Request> requests) {
                // Mono.just wraps the list even when it is empty, so the adapter itself has to
                // turn no answers into an error.
                return Mono.just(responses);
            }

            @Override
            public Flux<Response> processFlux(Collection<Request> requests) {
                return Flux.fromIterable(responses);
            }

            @Override
            public Flux<Event> eventStream() {
                return Flux.empty();
            }
        }, null);
    }
}
