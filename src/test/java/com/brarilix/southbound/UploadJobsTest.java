/*
 * Tests the two upload function blocks by posting files as multipart bodies to the function block
 * route, then reading other blocks to see the effect. store, read and write come from
 * DeviceTestSupport; upload builds the multipart request and failsWith checks the shape of the
 * error answer. The JSON-RPC test depends on the order of its calls: reboot, upload, status read,
 * a second upload that must fail, another reboot, an empty upload, and a final reboot.
 */
package com.brarilix.southbound;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.reactive.function.BodyInserters;

/**
 * The two upload blocks, called through their multipart routes.
 */
class UploadJobsTest extends DeviceTestSupport {

    @Test
    void cliScriptSetsTheSystemName() {
        UUID deviceId = store("MOPS");
        // The script has a comment line starting with '!', a blank line and one command, and the
        // test expects the command to take effect, read back as systemName through the
        // system-group block.
        upload("upload-cli", deviceId, "name.cli", "! name the device\n\nsystem name sw-script\n").expectStatus().isOk();
        read("system-group", deviceId).jsonPath("$.systemName").isEqualTo("sw-script");
    }

    @Test
    void cliScriptWithAnUnknownLineFails() {
        failsWith(upload("upload-cli", store("MOPS"), "bad.cli", "system name sw-bad\nno such command\n"),
                ErrorKey.UPLOAD_CLI_SCRIPT_FAILED, "line 2");
    }

    @Test
    void firmwareOverMops() {
        UUID deviceId = store("MOPS");
        upload("upload-firmware", deviceId, "fw.bin", "image").expectStatus().isOk();
        // Over MOPS, the five-byte image above is accepted, but an empty file is refused with 'no
        // firmware image'.
        failsWith(upload("upload-firmware", deviceId, "empty.bin", ""), ErrorKey.UPLOAD_FIRMWARE_FAILED, "no firmware image");
    }

    @Test
    void firmwareOverJsonRpcUntilTheReboot() {
        UUID deviceId = store("JSON_RPC");
        // Over JSON_RPC, the first upload follows a reboot and must leave firmware-status at
        // SUCCESS; an upload sent right after it fails with 'Another upload is in progress'.
        write("reboot", deviceId, "{\"@type\": \"RebootDto\"}").expectStatus().isOk();
        upload("upload-firmware", deviceId, "fw.bin", "image").expectStatus().isOk();
        read("firmware-status", deviceId).jsonPath("$.firmwareStatus").isEqualTo("SUCCESS");
        failsWith(upload("upload-firmware", deviceId, "fw.bin", "image"), ErrorKey.UPLOAD_FIRMWARE_FAILED, "Another upload is in progress");
        write("reboot", deviceId, "{\"@type\": \"RebootDto\"}").expectStatus().isOk();
        // After a second reboot, the empty upload no longer gets the in-progress message but fails
        // with 'Unknown image'.
        failsWith(upload("upload-firmware", deviceId, "empty.bin", ""), ErrorKey.UPLOAD_FIRMWARE_FAILED, "Unknown image");
        write("reboot", deviceId, "{\"@type\": \"RebootDto\"}").expectStatus().isOk();
    }

    private WebTestClient.ResponseSpec upload(String block, UUID deviceId, String name, String content) {
        MultipartBodyBuilder body = new MultipartBodyBuilder();
        // The part is named 'file' and carries a filename; the content is sent as UTF-8 bytes, so
        // an empty string gives a zero-length part.
        body.part("file", new ByteArrayResource(content.getBytes(StandardCharsets.UTF_8))).filename(name);
        return client.post().uri("/southbound/functionBlock/{name}/{id}", block, deviceId)
                .body(BodyInserters.fromMultipartData(body.build())).exchange();
    }

    /**
     * The write answers 400 because the block's one implementation failed with this key and message.
     */
    private static void failsWith(WebTestClient.ResponseSpec upload, ErrorKey key, String message) {
        // The top-level key is FAILED, not the block's own key; the ErrorKey and its message
        // appear only inside the message of the first suppressed error, as text containing 'key: '
        // followed by the key.
        upload.expectStatus().isBadRequest().expectBody()
                .jsonPath("$.key").isEqualTo("FAILED")
                .jsonPath("$.suppressed[0].message").value(m -> assertThat((String) m).contains("key: " + key).contains(message));
    }
}
