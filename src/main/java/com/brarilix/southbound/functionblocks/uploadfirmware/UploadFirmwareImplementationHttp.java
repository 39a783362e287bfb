/*
 * Uploads a firmware image to a device over HTTP and picks the route from the agent configuration
 * type. For MOPS configurations it sends one multipart POST to upload.html and scans the HTML
 * reply for firmware tokens. For JSON_RPC configurations it first requires the device's firmware
 * status to read NONE, then posts the whole image as a single resumable chunk, then polls the
 * status through the injected FirmwareStatusFunctionBlock until it leaves IN_PROGRESS and NONE.
 * setData fills the shared request fields before either route adds its body, and both routes rely
 * on that order. Reading firmware back is not supported.
 */
package com.brarilix.southbound.functionblocks.uploadfirmware;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.brarilix.southbound.ConnectionCache;
import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.functionblocks.HtmlElementPropertiesExtractor;
import com.brarilix.southbound.functionblocks.HttpImplementation;
import com.brarilix.southbound.functionblocks.UploadImplementation;
import com.brarilix.southbound.functionblocks.UploadStatus;
import com.brarilix.southbound.functionblocks.firmwarestatus.FirmwareStatusFunctionBlock;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;
import com.brarilix.southbound.gateway.protocol.http.HttpRequest;
import com.brarilix.southbound.gateway.protocol.http.HttpResponse;

import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.stereotype.Component;

import reactor.core.Exceptions;
import reactor.core.publisher.Mono;
import reactor.util.retry.Retry;

@Slf4j
@Component
public class UploadFirmwareImplementationHttp extends UploadImplementation
        implements UploadFirmwareImplementation, HttpImplementation {

    /**
     * Pulls the error token, error text and parameter out of the HTML upload reply; only the MOPS
     * route uses it.
     */
    final HtmlElementPropertiesExtractor htmlExtractor;
    /**
     * Queried before and after a JSON_RPC upload to read the device's UploadStatus.
     */
    private final FirmwareStatusFunctionBlock firmwareStatusFunctionBlock;

    public UploadFirmwareImplementationHttp(@Autowired ProtocolGatewayAdapter pga,
            @Autowired ConnectionCache connectionCache, @Autowired HtmlElementPropertiesExtractor htmlExtractor,
            @Autowired FirmwareStatusFunctionBlock firmwareStatusFunctionBlock) {
        super(connectionCache, pga);
        this.htmlExtractor = htmlExtractor;
        this.firmwareStatusFunctionBlock = firmwareStatusFunctionBlock;
    }

    @Override
    public String[] getProtocols() {
        // Two protocol names are declared, but setData picks its route by AgentConfigurationHttp
        // type, not by these strings.
        return new String[] { "httpmops", "httpjson-rpc" };
    }

    @Override
    public Mono<FirmwareDto> getData(AgentConfiguration agentConfiguration) {
        // Reading firmware is not offered; callers always get a NOT_IMPLEMENTED error.
        return Mono.error(new SouthboundException(ErrorKey.NOT_IMPLEMENTED));
    }

    @Override
    public Mono<Void> setData(AgentConfiguration agentConfiguration, FirmwareDto data) {
        // The cast throws ClassCastException when the configuration is not an
        // AgentConfigurationHttp.
        AgentConfigurationHttp agentConfigHttp = (AgentConfigurationHttp) agentConfiguration;

        HttpRequest httpRequest = buildHttpRequest(agentConfigHttp);
        // Zero retries, so a failed firmware post is not resent through the request settings.
        httpRequest.setRetries(0);

        httpRequest.setMethod(HttpMethod.POST);
        httpRequest.setMediaType("multipart/form-data");
        // This timeout is set on the shared request, so it applies to both routes.
        httpRequest.setTimeout(150000);
        httpRequest.setCertificateRequest(false);

        // Only the path is set before branching; each route adds its own body and, for MOPS, its
        // query parameters.
        if (AgentConfigurationHttp.Type.MOPS.equals(agentConfigHttp.getType())) {
            httpRequest.setPath("upload.html");
            return uploadHios(agentConfigHttp, data, httpRequest);
        }
        if (AgentConfigurationHttp.Type.JSON_RPC.equals(agentConfigHttp.getType())) {
            httpRequest.setPath("/config/firmware/chunkupload");
            return uploadHieos(agentConfigHttp, data, httpRequest);
        }
        // Any other configuration type fails without contacting the device.
        return Mono.error(new SouthboundException("not implemented", ErrorKey.UPLOAD_FIRMWARE_FAILED));
    }

    /**
     * Upload the firmware image into the non-volatile memory of the device.
     * Start the upload with the session key and check the response for errors.
     * 
     * @param agentConfiguration the agent configuration to the device
     * @param data               the firmware image to upload
     * @param httpRequest        the prepared basic http request
     * @return empty in case of success, otherwise Mono.error
     */
    private Mono<Void> uploadHios(AgentConfiguration agentConfiguration, FirmwareDto data, HttpRequest httpRequest) {

        // The image is streamed as part file, each DataBuffer exposed as a ByteBuffer, and keeps
        // its original filename.
        MultipartBodyBuilder bodyPart = new MultipartBodyBuilder();
        bodyPart.asyncPart("file",
                data.getFile().content().map(DataBuffer::asByteBuffer),
                ByteBuffer.class)
                .filename(data.getFile().filename());

        // filetype=firmware and destination=nvm are sent as query parameters and select the
        // non-volatile memory target.
        Map<String, List<String>> params = new HashMap<>();
        params.put("filetype", List.of("firmware"));
        params.put("destination", List.of("nvm"));
        httpRequest.setQueryParams(params);
        httpRequest.setBody(bodyPart.build());

        // A recognised error token in the reply fails the chain before handleUploadResponse sees
        // it; a JsonProcessingException from the extractor becomes UPLOAD_FIRMWARE_FAILED.
        return executeHttpRequestWithSessionKey(agentConfiguration, httpRequest).flatMap(httpResponse -> {
            try {
                if (parseHtmlBodyForUploadFirmware(httpResponse) != null) {
                    return Mono.error(parseHtmlBodyForUploadFirmware(httpResponse));
                }
                return Mono.just(httpResponse);

            } catch (JsonProcessingException e) {
                return Mono.error(new SouthboundException(
                        "response deserialization failed",
                        e,
                        ErrorKey.UPLOAD_FIRMWARE_FAILED));
            }

        }).flatMap(httpResponse -> handleUploadResponse(httpResponse, "upload firmware is not supported"));

    }

    /**
     * Checks tokens in a fixed order. firmware.OK wins even when another token also appears;
     * firmware.wrongImage returns the raw error text; firmware.inProgress returns the text with
     * its parameter filled in. A null or empty body, or one with none of these tokens, returns
     * null and leaves the outcome to handleUploadResponse.
     */
    SouthboundException parseHtmlBodyForUploadFirmware(HttpResponse response) throws JsonProcessingException {

        String htmlString = response.getBody();

        if (htmlString != null && !htmlString.isEmpty()) {
            if (htmlString.contains("firmware.OK")) {
                return null;
            }
            if (htmlString.contains("firmware.wrongImage")) {
                return new SouthboundException(htmlExtractor.getErrorText(response.getBody()),
                        ErrorKey.UPLOAD_FIRMWARE_FAILED);

            }
            if (htmlString.contains("firmware.inProgress")) {
                String errorText = htmlExtractor.getErrorText(response.getBody());
                String param = htmlExtractor.getParam(response.getBody());
                // MessageFormat puts the parameter into placeholder {0}; for example, Busy at {0}
                // with 40 gives Busy at 40.
                String message = MessageFormat.format(errorText, param);
                return new SouthboundException(message, ErrorKey.UPLOAD_FIRMWARE_FAILED);
            }
        }
        return null;
    }

    private Mono<Void> uploadHieos(AgentConfigurationHttp agentConfigHttp,
            FirmwareDto data, HttpRequest httpRequest) {
        // The upload starts only when the device reports NONE before it begins; any other status
        // ends in an error and no post is sent.
        return firmwareStatusFunctionBlock.getData(agentConfigHttp)
                .flatMap(firmwareStatus -> {
                    log.debug("FIRMWARE STATUS ON HIEOS BEFORE UPLOAD IS: " + firmwareStatus.getFirmwareStatus());
                    if (UploadStatus.NONE != firmwareStatus.getFirmwareStatus()) {
                        return Mono.error(new SouthboundException(
                                "Another upload is in progress, please reboot the device",
                                ErrorKey.UPLOAD_FIRMWARE_FAILED));
                    }
                    return startUploadHieos(agentConfigHttp, data, httpRequest);
                })
                .then(checkUploadProgress(agentConfigHttp).flatMap(this::checkFirmwareStatusAfterUpload));
    }

    private Mono<Void> startUploadHieos(AgentConfiguration agentConfiguration, FirmwareDto data,
            HttpRequest httpRequest) {

        // the joined buffer is only used to determine the total size of the image
        return DataBufferUtils.join(data.getFile().content()).flatMap(buffer -> {
            // The whole image is buffered once to count its bytes and released at once; the
            // content is then subscribed again for the body, so data.getFile().content() must be
            // replayable.
            int totalSize = buffer.readableByteCount();
            DataBufferUtils.release(buffer);
            MultipartBodyBuilder bodyBuilder = new MultipartBodyBuilder();
            bodyBuilder.asyncPart("file",
                    data.getFile().content()
                            .map(DataBuffer::asByteBuffer),
                    ByteBuffer.class)
                    .filename(data.getFile().filename());

            // The image is sent as one resumable chunk: chunk 1 of 1, with chunk size and current
            // chunk size equal to total size, for example 1048576 for a 1 MiB image.
            bodyBuilder.part("resumableChunkNumber", String.valueOf(1));
            bodyBuilder.part("resumableChunkSize", String.valueOf(totalSize));
            bodyBuilder.part("resumableCurrentChunkSize", String.valueOf(totalSize));
            bodyBuilder.part("resumableTotalSize", String.valueOf(totalSize));
            bodyBuilder.part("resumableChunkType", "");
            bodyBuilder.part("resumableIdentifier", "");
            // Filename and relative path both carry the plain filename.
            bodyBuilder.part("resumableFilename", data.getFile().filename());
            bodyBuilder.part("resumableRelativePath", data.getFile().filename());
            bodyBuilder.part("resumableTotalChunks", String.valueOf(1));

            httpRequest.setBody(bodyBuilder.build());
            // The response is checked only through handleUploadResponse; the trailing then() drops
            // it, so the caller sees just completion or an error.
            return executeHttpRequestWithSessionKey(agentConfiguration, httpRequest)
                    .flatMap(httpResponse -> handleUploadResponse(httpResponse,
                            "upload firmware is not supported"));
        }).then();
    }

    /**
     * After upload check the firmware status.
     * 
     * @param status the firmware status reported by the device after the upload
     * @return empty if the upload succeeded, otherwise Mono.error
     */
    private Mono<Void> checkFirmwareStatusAfterUpload(UploadStatus status) {
        log.debug("FIRMWARE STATUS ON HIEOS AFTER UPLOAD IS: " + status);
        // Only SUCCESS passes; every other status that reaches here ends as the same Unknown image
        // error.
        if (UploadStatus.SUCCESS == status) {
            return Mono.empty();
        }
        return Mono.error(new SouthboundException(
                "Unknown image",
                ErrorKey.UPLOAD_FIRMWARE_FAILED));
    }

    private Mono<UploadStatus> checkUploadProgress(AgentConfiguration agentConfigHttp) {
        // defer rebuilds the status query on each retry, so every attempt asks the device again
        // instead of replaying the first answer.
        return Mono.defer(() -> {
            return firmwareStatusFunctionBlock.getData(agentConfigHttp)
                    .flatMap(firmwareStatusDto -> {
                        log.debug("FIRMWARE STATUS ON HIEOS WHILE CHECKING THE PROGRESS IS: "
                                + firmwareStatusDto.getFirmwareStatus());
                        // IN_PROGRESS and NONE both mean the upload is not finished; they raise
                        // the error that the retry filter below recognises by its message.
                        if (UploadStatus.IN_PROGRESS == firmwareStatusDto.getFirmwareStatus()
                                || UploadStatus.NONE == firmwareStatusDto.getFirmwareStatus()) {
                            return Mono.error(new SouthboundException(
                                    "Upload in progress",
                                    ErrorKey.UPLOAD_FIRMWARE_FAILED));
                        }
                        // Any other status ends polling and is passed on to
                        // checkFirmwareStatusAfterUpload.
                        return Mono.just(firmwareStatusDto.getFirmwareStatus());
                    });
        }).retryWhen(Retry.fixedDelay(6, Duration.ofSeconds(7)).filter(e -> {
            return e instanceof SouthboundException
                    && e.getMessage().toLowerCase().contains("upload in progress");
        })).onErrorMap(Exceptions::isRetryExhausted,
                e -> new SouthboundException("Upload in progress", ErrorKey.UPLOAD_FIRMWARE_FAILED));
    }
}
