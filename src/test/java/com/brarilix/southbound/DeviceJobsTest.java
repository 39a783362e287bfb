/*
 * Drives the device jobs end to end. Each test stores an agent configuration for the shared
 * running device, writes through a function-block endpoint and reads the result back, both by
 * stored id and by posting a configuration. Any device state a test changes, such as a save result
 * or a password, is put back in a finally block so that later tests see the defaults.
 */
package com.brarilix.southbound;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItems;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The jobs over HTTP and SQL, through the REST API, against the device stand-in.
 */
class DeviceJobsTest extends DeviceTestSupport {

    @Test
    void systemGroupOverMops() {
        UUID deviceId = store("MOPS");
        // The write and the reads reach the same device, so the read must return exactly the
        // written fields.
        write("system-group", deviceId, """
                {"@type": "SystemGroupDto", "systemName": "sw-mops", "systemLocation": "hall 1", "systemContact": "ops"}""")
                .expectStatus().isOk();
        read("system-group", deviceId)
                .jsonPath("$.systemName").isEqualTo("sw-mops")
                .jsonPath("$.systemLocation").isEqualTo("hall 1")
                .jsonPath("$.systemContact").isEqualTo("ops")
                .jsonPath("$.systemUpTime").isNumber();
        // readWith posts a fresh configuration under a new random id that points at the same
        // device port, so it sees the name written above.
        readWith("system-group", config("MOPS")).jsonPath("$.systemName").isEqualTo("sw-mops");
    }

    @Test
    void systemGroupOverJsonRpc() {
        UUID deviceId = store("JSON_RPC");
        write("system-group", deviceId, """
                {"@type": "SystemGroupDto", "systemName": "sw-json", "systemLocation": "hall 2", "systemContact": "noc"}""")
                .expectStatus().isOk();
        read("system-group", deviceId)
                .jsonPath("$.systemName").isEqualTo("sw-json")
                .jsonPath("$.systemContact").isEqualTo("noc")
                .jsonPath("$.systemUpTime").isEmpty();
        readWith("system-group", config("JSON_RPC")).jsonPath("$.systemLocation").isEqualTo("hall 2");
    }

    @Test
    void hiDiscoveryModeRoundTrip() {
        for (String type : new String[]{"MOPS", "JSON_RPC"}) {
            UUID deviceId = store(type);
            // READ_WRITE is written last, so the device stays in that mode and the readWith check
            // below can expect it.
            for (String mode : new String[]{"READ_ONLY", "DISABLED", "READ_WRITE"}) {
                write("hidiscovery-mode", deviceId, "{\"@type\": \"HiDiscoveryModeDto\", \"hiDiscoveryMode\": \"" + mode + "\"}")
                        .expectStatus().isOk();
                read("hidiscovery-mode", deviceId).jsonPath("$.hiDiscoveryMode").isEqualTo(mode);
            }
            readWith("hidiscovery-mode", config(type)).jsonPath("$.hiDiscoveryMode").isEqualTo("READ_WRITE");
        }
    }

    @Test
    void saveConfig() {
        UUID mops = store("MOPS");
        read("save-config", mops).jsonPath("$.unsavedChanges").isBoolean();
        readWith("save-config", config("MOPS")).jsonPath("$.unsavedChanges").isBoolean();
        write("save-config", mops, "{\"@type\": \"SaveConfigDto\"}").expectStatus().isOk();
        write("save-config", store("JSON_RPC"), "{\"@type\": \"SaveConfigDto\"}").expectStatus().isOk();
        // the device reports an error when it activates the save
        onDevice("update hm2FileMgmtActionGroup set hm2FMActionActivateResult = 2");
        try {
            // The service answers 400 and puts the device's failure in the first suppressed error,
            // not in the top-level message.
            write("save-config", mops, "{\"@type\": \"SaveConfigDto\"}").expectStatus().isBadRequest()
                    .expectBody().jsonPath("$.suppressed[0].message").value(containsString("update unsuccessful"));
        } finally {
            // Restoring 1 keeps later saves in the run from failing on the device's error.
            onDevice("update hm2FileMgmtActionGroup set hm2FMActionActivateResult = 1");
        }
    }

    @Test
    void rebootAndFirmwareStatus() {
        write("reboot", store("MOPS"), "{\"@type\": \"RebootDto\"}").expectStatus().isOk();
        UUID jsonRpc = store("JSON_RPC");
        write("reboot", jsonRpc, "{\"@type\": \"RebootDto\"}").expectStatus().isOk();
        read("firmware-status", jsonRpc).jsonPath("$.firmwareStatus").isEqualTo("NONE");
        readWith("firmware-status", config("JSON_RPC")).jsonPath("$.firmwareStatus").isEqualTo("NONE");
    }

    @Test
    void ipv6AddressList() {
        UUID deviceId = store("MOPS");
        read("ipv6", deviceId).jsonPath("$.addresses[0].ipAddress").isNotEmpty();
        write("ipv6", deviceId, """
                {"@type": "Ipv6ListDto", "addresses": [{"ipAddress": "fd00::10", "prefixLength": 64},
                 {"ipAddress": "fd00:0:0:1::20", "prefixLength": 48}]}""").expectStatus().isOk();
        // hasItems only needs both written addresses to be present, and they come back in full
        // form: fd00::10 reads as fd00:0:0:0:0:0:0:10.
        readWith("ipv6", config("MOPS")).jsonPath("$.addresses[*].ipAddress")
                .value(hasItems("fd00:0:0:0:0:0:0:10", "fd00:0:0:1:0:0:0:20"));
    }

    @Test
    void certificate() {
        // A PLAIN configuration leaves secure false, so the certificate job reports the
        // fingerprint validity as HTTP, with status 200.
        read("certificate", store("PLAIN"))
                .jsonPath("$.fingerprint.validity").isEqualTo("HTTP")
                .jsonPath("$.status").isEqualTo(200);
        readWith("certificate", config("MOPS")).jsonPath("$.fingerprint.validity").isEqualTo("HTTP");
    }

    @Test
    void passwordChangeThroughTheForm() {
        write("fpc", store("PLAIN"), "{\"@type\": \"FpcDto\", \"newPassword\": \"changed1\"}").expectStatus().isOk();
        try {
            // Only the admin/changed1 configuration can read now; the default admin/private one is
            // refused with UNAUTHORIZED.
            read("system-group", store("MOPS", DEVICE_PORT, "admin", "changed1"));
            refused(store("MOPS")).jsonPath("$.suppressed[0].message").value(containsString("UNAUTHORIZED"));
        } finally {
            // The password must return to private, because store(String) and onDevice log in with
            // admin/private.
            write("fpc", store("PLAIN", DEVICE_PORT, "admin", "changed1"), "{\"@type\": \"FpcDto\", \"newPassword\": \"private\"}")
                    .expectStatus().isOk();
        }
    }

    @Test
    void passwordChangeDemandedAtLogin() {
        // Before the change the user account cannot read, yet the password form still accepts the
        // old password.
        refused(store("MOPS", DEVICE_PORT, "user", "public"));
        write("fpc", store("MOPS", DEVICE_PORT, "user", "public"), "{\"@type\": \"FpcDto\", \"newPassword\": \"fresh1\"}")
                .expectStatus().isOk();
        read("system-group", store("MOPS", DEVICE_PORT, "user", "fresh1"));
        refused(store("MOPS", DEVICE_PORT, "user", "public"));
    }

    @Test
    void wrongPasswordIsUnauthorized() {
        UUID deviceId = store("MOPS", DEVICE_PORT, "admin", "wrong");
        // A failed write puts the key at the top level of the error body, while a failed read
        // carries it inside the first suppressed message.
        write("fpc", deviceId, "{\"@type\": \"FpcDto\", \"newPassword\": \"x\"}")
                .expectStatus().isBadRequest()
                .expectBody().jsonPath("$.key").isEqualTo("UNAUTHORIZED");
        refused(deviceId).jsonPath("$.suppressed[0].message").value(containsString("UNAUTHORIZED"));
        // the same wrong password in a second configuration of the device
        store(deviceId, "JSON_RPC", DEVICE_PORT, "admin", "wrong");
        write("fpc", deviceId, "{\"@type\": \"FpcDto\", \"newPassword\": \"x\"}")
                .expectStatus().isBadRequest()
                .expectBody().jsonPath("$.key").isEqualTo("UNAUTHORIZED");
    }

    @Test
    void deadPortIsRefused() throws IOException {
        int port;
        // Binding port 0 takes a free port from the system, and closing the socket right away
        // leaves a port that most likely has no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Every implementation fails, so the top message says none remain, and the first
        // suppressed error carries the REFUSED key.
        refused(store("MOPS", port, "admin", "private"))
                .jsonPath("$.message").value(containsString("no more supported implementations"))
                .jsonPath("$.suppressed[0].message").value(containsString("REFUSED"));
    }

    /**
     * A system-group read that fails.
     */
    private org.springframework.test.web.reactive.server.WebTestClient.BodyContentSpec refused(UUID deviceId) {
        return client.get().uri("/southbound/functionBlock/system-group/{id}", deviceId).exchange()
                .expectStatus().isBadRequest().expectBody();
    }
}
