/*
 * Reads a gateway's certificate over HTTP. The agent configuration's type picks a request path,
 * and a GET request built from that configuration is flagged as a certificate request. It is sent
 * through the protocol gateway adapter, and the response's certificate and status are packed into
 * a CertificateDto. Writing always fails with a not-implemented error.
 */
package com.brarilix.southbound.functionblocks.certificate;

import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.functionblocks.HttpImplementation;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;
import com.brarilix.southbound.gateway.protocol.http.HttpRequest;
import com.brarilix.southbound.gateway.protocol.http.HttpResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class CertificateImplementationHttp implements CertificateImplementation, HttpImplementation {

    private final ProtocolGatewayAdapter pga;

    public CertificateImplementationHttp(@Autowired ProtocolGatewayAdapter pga) {
        this.pga = pga;
    }

    @Override
    public String[] getProtocols() {
        // Declares "http" as the single protocol this implementation handles.
        return new String[]{"http"};
    }

    /**
     * HTTP(s) uses a configurable URL for each request so we include the path.
     * MOPS is at '/mops_data'
     * JSON-RPC is at '/json_rpc'
     * generic URL can be anything including '/'
     */
    public static final String MOPS_DATA = "/mops_data";
    public static final String JSON_RPC = "/json_rpc";
    public static final String NORMAL_PATH = "/";

    @Override
    public Mono<CertificateDto> getData(final AgentConfiguration agentConfiguration) {
        // The cast requires HTTP agents to carry an AgentConfigurationHttp; any other
        // configuration class throws ClassCastException here.
        AgentConfigurationHttp agentConfig = (AgentConfigurationHttp) agentConfiguration;
        String path =
                switch (agentConfig.getType()) {
                    case MOPS ->
                            MOPS_DATA;
                    case JSON_RPC ->
                            JSON_RPC;
                    case PLAIN ->
                            NORMAL_PATH;
                    // Any type not listed above falls back to the root path, the same as PLAIN.
                    default ->
                            NORMAL_PATH;
                };
        HttpRequest httpRequest = buildHttpRequest(agentConfig);
        httpRequest.setMethod(HttpMethod.GET);
        httpRequest.setPath(path);
        httpRequest.setCertificateRequest(true);

        // The DTO is built for whatever status comes back: the code is copied, not checked, so a
        // 404 response still yields a CertificateDto with status 404.
        return pga.processMono(httpRequest, HttpResponse.class)
                .map(httpResponse -> new CertificateDto(httpResponse.getCertificate(), httpResponse.getStatus()));
    }

    @Override
    public Mono<Void> setData(final AgentConfiguration agentConfiguration, final CertificateDto data) {
        // The error is returned as a signal in the Mono rather than thrown, so callers see it only
        // on subscription.
        return Mono.error(new SouthboundException(ErrorKey.NOT_IMPLEMENTED));
    }
}
