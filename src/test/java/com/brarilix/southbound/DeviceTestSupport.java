/*
 * Gives device tests one running device and helpers around the southbound REST API. store posts
 * agent configurations, read and readWith fetch function blocks by id or by posted configuration,
 * and write posts a DTO. onDevice and withEmpty change the device's own tables directly over SQL.
 * DEVICE is static, so every subclass in the run works against the same device and its state.
 */
package com.brarilix.southbound;

import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;

import standin.device.DeviceStandIn;

/**
 * Runs the southbound service with the device stand-in, started once on a free port, and stores agent
 * configurations for it through the REST API.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureWebTestClient(timeout = "PT60S")
abstract class DeviceTestSupport {

    /**
     * Server port 0 lets the system choose the port, and the chosen one is read back into
     * DEVICE_PORT.
     */
    static final ConfigurableApplicationContext DEVICE = new SpringApplicationBuilder(DeviceStandIn.class).run("--server.port=0");

    static final int DEVICE_PORT = DEVICE.getEnvironment().getRequiredProperty("local.server.port", Integer.class);

    @Autowired
    WebTestClient client;

    @Autowired
    ConnectionCache connections;

    static String config(UUID deviceId, String type, int port, String username, String password) {
        // Values go into the JSON unescaped, so they must not contain quotes or backslashes.
        return """
                {"@type": "AgentConfigurationHttp", "deviceId": "%s", "host": "127.0.0.1", "port": %d, "type": "%s",
                 "username": "%s", "password": "%s"}""".formatted(deviceId, port, type, username, password);
    }

    static String config(String type) {
        // Uses a random id and the default admin/private login for the shared device.
        return config(UUID.randomUUID(), type, DEVICE_PORT, "admin", "private");
    }

    /**
     * Stores a configuration for a new device id and answers that id.
     */
    UUID store(String type, int port, String username, String password) {
        return store(UUID.randomUUID(), type, port, username, password);
    }

    /**
     * Stores a configuration for the given device id and answers that id.
     */
    UUID store(UUID deviceId, String type, int port, String username, String password) {
        // An id that is already stored may be stored again with another type, which gives the
        // device a second configuration.
        client.post().uri("/southbound/agent-config").contentType(MediaType.APPLICATION_JSON)
                .bodyValue(config(deviceId, type, port, username, password))
                .exchange().expectStatus().isOk();
        return deviceId;
    }

    UUID store(String type) {
        return store(type, DEVICE_PORT, "admin", "private");
    }

    WebTestClient.BodyContentSpec read(String block, UUID deviceId) {
        return client.get().uri("/southbound/functionBlock/{name}/{id}", block, deviceId).exchange()
                .expectStatus().isOk().expectBody();
    }

    WebTestClient.BodyContentSpec readWith(String block, String config) {
        return client.post().uri("/southbound/functionBlock/{name}", block).contentType(MediaType.APPLICATION_JSON)
                .bodyValue(config).exchange().expectStatus().isOk().expectBody();
    }

    /**
     * Changes the device's own state, as the device would, through a MOPS session of its own.
     */
    void onDevice(String... statements) {
        // The MOPS login is fixed to admin/private on loopback, so these statements cannot run
        // while a test has changed the admin password.
        AgentConfigurationHttp admin = new AgentConfigurationHttp();
        admin.setDeviceId(UUID.randomUUID());
        admin.setHost(InetAddress.getLoopbackAddress());
        admin.setPort(DEVICE_PORT);
        admin.setType(AgentConfigurationHttp.Type.MOPS);
        admin.setCredentials("admin", "private");
        // block() makes each step synchronous, so the statements have run before the caller's next
        // request.
        Connection connection = connections.getConnection(admin).block();
        for (String statement : statements) {
            connections.executeStatement(connection, 10, statement).block();
        }
    }

    /**
     * Runs the check while the device's table is empty, and fills the table again after.
     */
    void withEmpty(String table, Runnable check) {
        // The copy goes to a table named saved, so withEmpty calls must not be nested or overlap.
        onDevice("create table saved as select * from " + table, "delete from " + table);
        try {
            check.run();
        } finally {
            // This runs even when the check fails, so the device's table is refilled for later
            // tests.
            onDevice("insert into " + table + " select * from saved", "drop table saved");
        }
    }

    /**
     * No status is checked here; callers assert success or the expected error themselves.
     */
    WebTestClient.ResponseSpec write(String block, UUID deviceId, String dto) {
        return client.post().uri("/southbound/functionBlock/{name}/{id}", block, deviceId)
                .contentType(MediaType.APPLICATION_JSON).bodyValue(dto).exchange();
    }
}
