/*
 * Uploads a CLI script to a device over HTTP and checks the device's HTML reply. setData builds
 * one multipart POST to upload.html, with query parameters that send the script to the running
 * configuration, and runs it with the session key. The response first goes through
 * parseHtmlBodyForUploadCli, where a script.failed token becomes an error, and then through
 * handleUploadResponse. Reading a script back is not supported.
 */
package com.brarilix.southbound.functionblocks.uploadcli;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.brarilix.southbound.ConnectionCache;
import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.functionblocks.HtmlElementPropertiesExtractor;
import com.brarilix.southbound.functionblocks.HttpImplementation;
import com.brarilix.southbound.functionblocks.UploadImplementation;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;
import com.brarilix.southbound.gateway.protocol.http.HttpRequest;
import com.brarilix.southbound.gateway.protocol.http.HttpResponse;

import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class UploadCLIImplementationHttp extends UploadImplementation
        implements UploadCLIImplementation, HttpImplementation {

    /**
     * Reads the error token, error text and parameter from the HTML reply of an upload.
     */
    final HtmlElementPropertiesExtractor htmlExtractor;

    public UploadCLIImplementationHttp(@Autowired ProtocolGatewayAdapter pga,
            @Autowired ConnectionCache connectionCache,
            @Autowired HtmlElementPropertiesExtractor htmlExtractor) {
        super(connectionCache, pga);
        this.htmlExtractor = htmlExtractor;
    }

    @Override
    public String[] getProtocols() {
        // Only the plain http protocol name is declared.
        return new String[] { "http" };
    }

    @Override
    public Mono<CLIDto> getData(AgentConfiguration agentConfiguration) {
        // Always fails with NOT_IMPLEMENTED, without sending any request.
        return Mono.error(new SouthboundException(ErrorKey.NOT_IMPLEMENTED));
    }

    @Override
    public Mono<Void> setData(AgentConfiguration agentConfiguration, CLIDto data) {
        // The cast throws ClassCastException when the configuration is not an
        // AgentConfigurationHttp.
        AgentConfigurationHttp agentConfigHttp = (AgentConfigurationHttp) agentConfiguration;

        HttpRequest httpRequest = buildHttpRequest(agentConfigHttp);
        // One retry is allowed for this request, unlike the firmware upload, which sets none.
        httpRequest.setRetries(1);

        httpRequest.setMethod(HttpMethod.POST);
        httpRequest.setPath("upload.html");

        httpRequest.setMediaType("multipart/form-data");

        httpRequest.setCertificateRequest(false);

        // The script content is streamed as part file, each DataBuffer exposed as a ByteBuffer,
        // and keeps its original filename.
        MultipartBodyBuilder bodyPart = new MultipartBodyBuilder();
        bodyPart.asyncPart("file",
                data.getFile().content().map(DataBuffer::asByteBuffer),
                ByteBuffer.class)
                .filename(data.getFile().filename());

        // filetype=script and destination=running-config travel as query parameters, not as
        // multipart fields.
        Map<String, List<String>> params = new HashMap<>();
        params.put("filetype", List.of("script"));
        params.put("destination", List.of("running-config"));

        httpRequest.setQueryParams(params);

        httpRequest.setBody(bodyPart.build());

        return executeHttpRequestWithSessionKey(agentConfiguration, httpRequest).flatMap(httpResponse -> {

            try {
                // A non-null result fails the chain with that exception, so handleUploadResponse
                // never sees a script failure; a JsonProcessingException from the extractor
                // becomes UPLOAD_CLI_SCRIPT_FAILED.
                if (parseHtmlBodyForUploadCli(httpResponse) != null) {
                    return Mono.error(parseHtmlBodyForUploadCli(httpResponse));
                }
                return Mono.just(httpResponse);

            } catch (JsonProcessingException e) {
                return Mono.error(new SouthboundException(
                        "response deserialization failed",
                        e,
                        ErrorKey.UPLOAD_CLI_SCRIPT_FAILED));
            }

        }).flatMap(httpResponse -> {

            // Responses without a script failure go to the shared handler, which is given the
            // message to use when upload is not supported.
            return handleUploadResponse(httpResponse, "upload cli is not supported");
        });
    }

    SouthboundException parseHtmlBodyForUploadCli(HttpResponse response) throws JsonProcessingException {

        String htmlString = response.getBody();

        if (htmlString != null && !htmlString.isEmpty()) {

            String errorToken = htmlExtractor.getErrorToken(response.getBody());

            String errorText = htmlExtractor.getErrorText(response.getBody());
            String param = htmlExtractor.getParam(response.getBody());

            String message = MessageFormat.format(errorText, param);

            if ("script.failed".equals(errorToken)) {
                return new SouthboundException(message, ErrorKey.UPLOAD_CLI_SCRIPT_FAILED);
            }
        }
        return null;
    }

}
