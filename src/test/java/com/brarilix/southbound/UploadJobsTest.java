package com.brarilix.southbound;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.brarilix.southbound.functionblocks.FunctionBlockException;
import com.brarilix.southbound.functionblocks.uploadcli.CLIDto;
import com.brarilix.southbound.functionblocks.uploadcli.UploadCLIFunctionBlock;
import com.brarilix.southbound.functionblocks.uploadfirmware.FirmwareDto;
import com.brarilix.southbound.functionblocks.uploadfirmware.UploadFirmwareFunctionBlock;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.buffer.DefaultDataBufferFactory;
import org.springframework.http.codec.multipart.FilePart;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.test.StepVerifier;

/**
 * The two upload blocks, called through their beans as the program itself calls a block.
 */
class UploadJobsTest extends DeviceTestSupport {

    @Autowired
    UploadCLIFunctionBlock uploadCli;

    @Autowired
    UploadFirmwareFunctionBlock uploadFirmware;

    @Test
    void cliScriptSetsTheSystemName() {
        UUID deviceId = store("MOPS");
        StepVerifier.create(uploadCli.setData(deviceId, new CLIDto(file("name.cli", "! name the device\n\nsystem name sw-script\n"))))
                .verifyComplete();
        read("system-group", deviceId).jsonPath("$.systemName").isEqualTo("sw-script");
    }

    @Test
    void cliScriptWithAnUnknownLineFails() {
        failsWith(uploadCli.setData(store("MOPS"), new CLIDto(file("bad.cli", "system name sw-bad\nno such command\n"))),
                ErrorKey.UPLOAD_CLI_SCRIPT_FAILED, "line 2");
    }

    @Test
    void firmwareOverMops() {
        UUID deviceId = store("MOPS");
        StepVerifier.create(uploadFirmware.setData(deviceId, new FirmwareDto(file("fw.bin", "image")))).verifyComplete();
        failsWith(uploadFirmware.setData(deviceId, new FirmwareDto(file("empty.bin", ""))), ErrorKey.UPLOAD_FIRMWARE_FAILED, "no firmware image");
    }

    @Test
    void firmwareOverJsonRpcUntilTheReboot() {
        UUID deviceId = store("JSON_RPC");
        write("reboot", deviceId, "{\"@type\": \"RebootDto\"}").expectStatus().isOk();
        StepVerifier.create(uploadFirmware.setData(deviceId, new FirmwareDto(file("fw.bin", "image")))).verifyComplete();
        read("firmware-status", deviceId).jsonPath("$.firmwareStatus").isEqualTo("SUCCESS");
        failsWith(uploadFirmware.setData(deviceId, new FirmwareDto(file("fw.bin", "image"))),
                ErrorKey.UPLOAD_FIRMWARE_FAILED, "Another upload is in progress");
        write("reboot", deviceId, "{\"@type\": \"RebootDto\"}").expectStatus().isOk();
        failsWith(uploadFirmware.setData(deviceId, new FirmwareDto(file("empty.bin", ""))), ErrorKey.UPLOAD_FIRMWARE_FAILED, "Unknown image");
        write("reboot", deviceId, "{\"@type\": \"RebootDto\"}").expectStatus().isOk();
    }

    /**
     * A file part whose content can be read more than once.
     */
    private static FilePart file(String name, String content) {
        FilePart file = mock(FilePart.class);
        when(file.filename()).thenReturn(name);
        when(file.content()).thenAnswer(call -> Flux.just(DefaultDataBufferFactory.sharedInstance.wrap(content.getBytes(StandardCharsets.UTF_8))));
        return file;
    }

    /**
     * The block fails because its one implementation failed with this key and message.
     */
    private static void failsWith(Mono<Void> upload, ErrorKey key, String message) {
        StepVerifier.create(upload)
                .expectErrorSatisfies(e -> {
                    assertThat(e).isInstanceOf(FunctionBlockException.class);
                    assertThat(e.getSuppressed()[0].getCause())
                            .isInstanceOfSatisfying(SouthboundException.class, cause -> assertThat(cause.getKey()).isEqualTo(key))
                            .hasMessageContaining(message);
                })
                .verify();
    }
}
