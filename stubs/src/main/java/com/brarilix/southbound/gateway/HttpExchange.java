// Part of the protocol gateway stand-in: HTTP requests as real exchanges with the device.
package com.brarilix.southbound.gateway;

import com.brarilix.southbound.gateway.protocol.Response;
import com.brarilix.southbound.gateway.protocol.http.CertificateInfo;
import com.brarilix.southbound.gateway.protocol.http.HttpRequest;
import com.brarilix.southbound.gateway.protocol.http.HttpResponse;

import java.net.ConnectException;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.TimeoutException;

import org.springframework.core.NestedExceptionUtils;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

@Component
class HttpExchange {

    private final WebClient webClient = WebClient.create();

    /**
     * Retries cover failed or timed-out attempts only; a refused connection answers REFUSED, a timeout TIMEOUT.
     */
    Mono<Response> exchange(HttpRequest request) {
        if (request.isCertificateRequest() && Boolean.TRUE.equals(request.getSecure())) {
            return Mono.just(ProtocolGatewayStandIn.error(request, "NOT_IMPLEMENTED", "TLS certificates are not read by this stand-in"));
        }
        URI uri = UriComponentsBuilder.newInstance()
                .scheme(Boolean.TRUE.equals(request.getSecure()) ? "https" : "http")
                .host(request.getHost().getHostAddress())
                .port(request.getPort())
                .path(request.getPath().startsWith("/") ? request.getPath() : "/" + request.getPath())
                .queryParams(new LinkedMultiValueMap<>(request.getQueryParams()))
                .build().toUri();
        WebClient.RequestBodySpec spec = webClient.method(request.getMethod()).uri(uri)
                .headers(headers -> request.getHeaders().forEach(headers::set));
        if (request.getMediaType() != null) {
            spec.contentType(MediaType.parseMediaType(request.getMediaType()));
        }
        if (request.getBody() instanceof MultiValueMap<?, ?> parts) {
            spec.body(BodyInserters.fromMultipartData((MultiValueMap<String, ?>) parts));
        } else if (request.getBody() != null) {
            spec.bodyValue(request.getBody());
        }
        CertificateInfo certificate = request.isCertificateRequest() ? new CertificateInfo(null, CertificateInfo.Validity.HTTP) : null;
        return spec.exchangeToMono(answer -> answer.bodyToMono(String.class)
                        .map(body -> new HttpResponse(answer.statusCode(), body, certificate))
                        .defaultIfEmpty(new HttpResponse(answer.statusCode(), null, certificate)))
                .timeout(Duration.ofMillis(request.getTimeout()))
                .retry(request.getRetries())
                .cast(Response.class)
                .onErrorResume(e -> Mono.just(ProtocolGatewayStandIn.error(request, errorKey(e),
                        NestedExceptionUtils.getMostSpecificCause(e).getMessage())));
    }

    private static String errorKey(Throwable e) {
        if (NestedExceptionUtils.getMostSpecificCause(e) instanceof ConnectException) {
            return "REFUSED";
        }
        return e instanceof TimeoutException ? "TIMEOUT" : "SOCKET";
    }
}
