/*
 * Base for upload blocks that send an HTTP request through the protocol gateway, authorized with a
 * session key from a cached connection. A static helper maps the resulting HTTP status to empty
 * completion or a SouthboundException.
 */
package com.brarilix.southbound.functionblocks;

import com.brarilix.southbound.ConnectionCache;
import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.gateway.protocol.http.HttpRequest;
import com.brarilix.southbound.gateway.protocol.http.HttpResponse;

import java.sql.SQLException;
import java.util.HashMap;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

import reactor.core.publisher.Mono;

public abstract class UploadImplementation {
    private final ConnectionCache connectionCache;
    private final ProtocolGatewayAdapter pga;

    protected UploadImplementation(ConnectionCache connectionCache, ProtocolGatewayAdapter pga) {
        this.connectionCache = connectionCache;
        this.pga = pga;
    }

    /**
     * Gets the cached connection and waits for its validity check. It then reads the session-key
     * client info into an Authorization header using the Mops scheme. The inner stage always ends
     * empty or with an error, so then() subscribes to the gateway Mono only after it completes. An
     * error there is passed on and the gateway Mono is never subscribed.
     */
    protected Mono<HttpResponse> executeHttpRequestWithSessionKey(AgentConfiguration agentConfiguration, HttpRequest httpRequest) {
        return connectionCache.getConnection(agentConfiguration)
                .flatMap(con -> connectionCache.isConnectionValid(con, agentConfiguration).thenReturn(con))
                .flatMap(c -> {
                    try {
                        String sessionKey = c.getClientInfo("session-key");
                        var headers = new HashMap<String, String>();
                        headers.put(HttpHeaders.AUTHORIZATION, "Mops " + sessionKey);
                        httpRequest.setHeaders(headers);
                    } catch (SQLException e) {
                        // A getClientInfo failure is returned as a SouthboundException with the
                        // SQL key instead of being thrown out of the lambda.
                        return Mono.error(new SouthboundException(e, ErrorKey.SQL));
                    }
                    return Mono.empty();
                })
                .then(
                        pga.processMono(
                                httpRequest,
                                HttpResponse.class
                        ));
    }

    /**
     * The order of checks matters: 404 is tested first and reported as NOT_SUPPORTED with the
     * caller's message, any 2xx status completes empty, and 401 maps to UNAUTHORIZED. Anything
     * else, such as 500, becomes FAILED with the text "http status is " followed by the status.
     */
    protected static Mono<Void> handleUploadResponse(HttpResponse httpResponse, String notSupportedMessage) {
        if (HttpStatus.NOT_FOUND.equals(httpResponse.getStatus())) {
            return Mono.error(new SouthboundException(notSupportedMessage, ErrorKey.NOT_SUPPORTED));
        }
        if (httpResponse.getStatus().is2xxSuccessful()) {
            return Mono.empty();
        }
        if (HttpStatus.UNAUTHORIZED.equals(httpResponse.getStatus())) {
            return Mono.error(new SouthboundException(ErrorKey.UNAUTHORIZED));
        }
        return Mono.error(new SouthboundException("http status is " + httpResponse.getStatus(), ErrorKey.FAILED));
    }
}
