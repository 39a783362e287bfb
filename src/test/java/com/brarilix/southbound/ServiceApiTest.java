/*
 * Starts the whole Spring Boot application and sends single requests to its southbound REST
 * routes, checking the list of discovery types, the list of function blocks, storing an HTTP agent
 * configuration and refusing an unknown block name. The tests share no state except the running
 * application, so they can run in any order.
 */
package com.brarilix.southbound;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * RANDOM_PORT starts a real server on a free port, and AutoConfigureWebTestClient points the
 * injected client at that server.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureWebTestClient
class ServiceApiTest {

    @Autowired
    WebTestClient client;

    @Test
    void listsTheDiscoveryTypes() {
        // The discovery type names must match this set exactly, in any order, so a missing, extra
        // or repeated name fails the test.
        client.get().uri("/southbound/discovery").exchange()
                .expectStatus().isOk()
                .expectBody(List.class).value(types -> assertThat(types)
                        .containsExactlyInAnyOrder("hidiscovery", "hidiscovery-reload", "prosoft", "icmp"));
    }

    @Test
    void listsAllFunctionBlocks() {
        // The same exact-set check applies to function block names, so adding or removing a block
        // means updating this list.
        client.get().uri("/southbound/functionBlock").exchange()
                .expectStatus().isOk()
                .expectBody(List.class).value(names -> assertThat(names).containsExactlyInAnyOrder(
                        "certificate", "firmware-status", "fpc", "hidiscovery-mode", "ipv4", "ipv6", "reboot",
                        "save-config", "signaling", "system-group", "system-name", "tempipv4", "host-discovery-lldp",
                        "port-discovery-lldp", "upload-cli", "upload-firmware"));
    }

    @Test
    void storesAnHttpAgentConfiguration() {
        // Each run uses a new random device id, so the test does not depend on configurations
        // stored earlier; only the 200 status is checked, not what was stored.
        client.post().uri("/southbound/agent-config").contentType(MediaType.APPLICATION_JSON)
                .bodyValue("""
                        {"@type": "AgentConfigurationHttp", "deviceId": "%s", "host": "127.0.0.1", "port": 8081,
                         "type": "MOPS", "username": "admin", "password": "private"}""".formatted(UUID.randomUUID()))
                .exchange()
                .expectStatus().isOk();
    }

    @Test
    void refusesAnUnknownFunctionBlock() {
        // Only the block name is wrong here, since the device id is just random; the error body's
        // key must be BAD_ARGUMENT, unlike the FAILED key that UploadJobsTest expects when a known
        // block fails.
        client.get().uri("/southbound/functionBlock/nosuch/{id}", UUID.randomUUID()).exchange()
                .expectStatus().isBadRequest()
                .expectBody().jsonPath("$.key").isEqualTo("BAD_ARGUMENT");
    }
}
