/*
 * Changes a device password over plain HTTP by sending requests through the protocol gateway
 * adapter to one fixed device page. supportsFeature probes that page with an OPTIONS request and
 * treats a 2xx status as support. setData posts the username, the current password and the new
 * password as a URL-encoded form. Both methods start from the base request built from the HTTP
 * agent configuration, then set method, path and media type themselves. getData is not offered and
 * always fails.
 */
package com.brarilix.southbound.functionblocks.fpc;

import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.functionblocks.HttpImplementation;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;
import com.brarilix.southbound.gateway.protocol.http.HttpRequest;
import com.brarilix.southbound.gateway.protocol.http.HttpResponse;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

@Component
public class FpcImplementationHttp implements FpcImplementation, HttpImplementation {
    private static final String PWCHANGE_PATH = "/base/hmChangePassword_snmp.html";

    final ProtocolGatewayAdapter pga;

    public FpcImplementationHttp(@Autowired ProtocolGatewayAdapter pga) {
        this.pga = pga;
    }

    @Override
    public String[] getProtocols() {
        // The single protocol name this implementation reports.
        return new String[]{"http"};
    }

    @Override
    public Mono<Boolean> supportsFeature(AgentConfiguration agentConfiguration) {
        // The cast requires an HTTP agent configuration; any other kind throws ClassCastException
        // before a request is sent.
        HttpRequest httpRequest =  buildHttpRequest((AgentConfigurationHttp) agentConfiguration);
        httpRequest.setMethod(HttpMethod.OPTIONS);
        httpRequest.setPath(PWCHANGE_PATH);
        httpRequest.setMediaType(MediaType.APPLICATION_OCTET_STREAM_VALUE);

        // Any non-2xx status, 404 and 401 included, yields false rather than an error, while an
        // error from the gateway call itself passes through unchanged.
        return pga.processMono(httpRequest, HttpResponse.class)
                .map(httpResponse -> httpResponse.getStatus().is2xxSuccessful())
        ;
    }

    @Override
    public Mono<FpcDto> getData(AgentConfiguration agentConfiguration) {
        // Fails as a Mono error, so callers see NOT_IMPLEMENTED on subscription rather than as a
        // thrown exception.
        return Mono.error(new SouthboundException("getData is not implemented for " + getClass().getSimpleName(), ErrorKey.NOT_IMPLEMENTED));
    }

    @Override
    public Mono<Void> setData(AgentConfiguration agentConfiguration, FpcDto data) {
        AgentConfigurationHttp agentConfigHttp = (AgentConfigurationHttp) agentConfiguration;
        HttpRequest httpRequest =  buildHttpRequest(agentConfigHttp);
        // No retries, since a repeated POST could reach the device after the password was already
        // changed and be refused for the old password.
        httpRequest.setRetries(0);
        httpRequest.setMethod(HttpMethod.POST);
        httpRequest.setPath(PWCHANGE_PATH);
        httpRequest.setMediaType(MediaType.APPLICATION_FORM_URLENCODED_VALUE);
        // Each value is URL-encoded with URLEncoder and only the query part of the built URI
        // becomes the body, so a new password a&b is sent as newPassword=a%26b. Username, current
        // password and new password must be non-null, or URLEncoder throws NullPointerException.
        httpRequest.setBody(UriComponentsBuilder.newInstance()
                        .queryParam("username", URLEncoder.encode(agentConfigHttp.getUsername(), StandardCharsets.UTF_8))
                        .queryParam("oldPassword", URLEncoder.encode(agentConfigHttp.getPassword(), StandardCharsets.UTF_8))
                        .queryParam("newPassword", URLEncoder.encode(data.getNewPassword(), StandardCharsets.UTF_8))
                        .build().getQuery()
        );

        return pga.processMono(httpRequest, HttpResponse.class)
                .flatMap(httpResponse -> {
                    // 404 becomes NOT_SUPPORTED, 2xx completes empty, 401 becomes UNAUTHORIZED,
                    // and any other status becomes FAILED with the status in the message.
                    if (HttpStatus.NOT_FOUND.equals(httpResponse.getStatus())) {
                        return Mono.error(new SouthboundException("fpc is not supported", ErrorKey.NOT_SUPPORTED));
                    }
                    else if (httpResponse.getStatus().is2xxSuccessful()) {
                        return Mono.empty();
                    } else if (HttpStatus.UNAUTHORIZED.equals(httpResponse.getStatus())) {
                        return Mono.error(new SouthboundException(ErrorKey.UNAUTHORIZED));
                    } else {
                        return Mono.error(new SouthboundException("http status is " + httpResponse.getStatus(), ErrorKey.FAILED));
                    }
                });
    }
}
