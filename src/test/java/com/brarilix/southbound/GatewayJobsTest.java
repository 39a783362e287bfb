/*
 * Runs the discovery, function-block and management endpoints against the gateway's preset devices
 * and modules through the REST API. Discovery tests post a scan definition and check what comes
 * back. Function-block tests store an agent configuration under a random id and then read and
 * write through it. The module test changes an address and undoes it within the same test. The
 * UUID constants are the identifiers the scans report for the preset devices.
 */
package com.brarilix.southbound;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;

import com.brarilix.southbound.management.NetworkInterfaceDto;

import java.net.NetworkInterface;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * The jobs served by the gateway stand-in's simulated HiDiscovery devices and Prosoft modules
 * (simulated-devices.json) and its reachability check.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureWebTestClient
class GatewayJobsTest {

    static final String SWITCH_11 = "8d3f2c1a-5b7e-4a10-9c11-000000000011";
    static final String SWITCH_12 = "8d3f2c1a-5b7e-4a10-9c11-000000000012";
    static final String ROUTER_13 = "8d3f2c1a-5b7e-4a10-9c11-000000000013";
    /**
     * Reported only when every interface is scanned, not when the scan is limited to lo.
     */
    static final String SWITCH_14_ON_ETH9 = "8d3f2c1a-5b7e-4a10-9c11-000000000014";

    // The writes go to switch 11, the refused writes to switch 12.
    static final UUID WRITTEN = UUID.randomUUID();
    /**
     * These ids are random per run and only name stored configurations; the configuration stored
     * under each one decides which device it reaches.
     */
    static final UUID REFUSED = UUID.randomUUID();
    static final UUID MODULE = UUID.randomUUID();

    @Autowired
    WebTestClient client;

    @Test
    void scansHiDiscoveryDevicesOnAllOrTheGivenInterfaces() {
        // With no interfaces given, all four devices are found.
        discover("{\"@type\": \"HiDiscoveryScanDefinition\"}")
                .jsonPath("$[*].uuid").value(containsInAnyOrder(SWITCH_11, SWITCH_12, ROUTER_13, SWITCH_14_ON_ETH9));
        // Limiting the scan to lo drops the device on the other interface.
        discover("{\"@type\": \"HiDiscoveryScanDefinition\", \"networkInterfaces\": [\"lo\"]}")
                .jsonPath("$[*].uuid").value(containsInAnyOrder(SWITCH_11, SWITCH_12, ROUTER_13));
    }

    @Test
    void reloadsOneHiDiscoveryDevice() {
        // The reload targets one device by its identifier and returns a one-element list with its
        // current address and name.
        discover("{\"@type\": \"HiDiscoveryReloadDefinition\", \"deviceId\": \"%s\"}".formatted(ROUTER_13))
                .jsonPath("$.length()").isEqualTo(1)
                .jsonPath("$[0].uuid").isEqualTo(ROUTER_13)
                .jsonPath("$[0].ipv4Address").isEqualTo("127.0.0.13")
                .jsonPath("$[0].systemName").isEqualTo("router-13");
    }

    @Test
    void scansProsoftModules() {
        // Both modules are listed, each with the MAC of its port 1.
        discover("{\"@type\": \"ProsoftScanDefinition\"}")
                .jsonPath("$[*].serialNumber").value(containsInAnyOrder("SIM00021", "SIM00022"))
                .jsonPath("$[*].ports['1'].macAddress").value(containsInAnyOrder("02:00:00:00:00:21", "02:00:00:00:00:22"));
    }

    @Test
    void pingsLoopbackAddresses() {
        // Both loopback addresses answer. Since both values are true, result order does not
        // matter, even though contains is order-sensitive.
        discover("{\"@type\": \"PingScanDefinition\", \"ipAddress\": [\"127.0.0.1\", \"127.0.0.2\"]}")
                .jsonPath("$[*].ipAddress").value(containsInAnyOrder("127.0.0.1", "127.0.0.2"))
                .jsonPath("$[*].alive").value(contains(true, true));
    }

    @Test
    void readsAndWritesTheSystemName() {
        readsAndWrites("system-name", "$.sysName", "switch-11", "{\"@type\": \"SystemNameDto\", \"sysName\": \"renamed\"}", "renamed");
    }

    @Test
    void readsAndWritesTheSignaling() {
        // Signaling starts false and is switched on.
        readsAndWrites("signaling", "$.signaling", false, "{\"@type\": \"SignalingDto\", \"signaling\": true}", true);
    }

    @Test
    void readsAndWritesTheIpv4Address() {
        readsAndWrites("ipv4", "$.address", "127.0.0.11",
                "{\"@type\": \"Ipv4Dto\", \"address\": \"127.0.0.31\", \"prefixLength\": 16, \"gateway\": \"127.0.0.1\"}", "127.0.0.31");
        // The read by id also reflects the prefix length 16 sent with the address.
        read("ipv4").jsonPath("$.prefixLength").isEqualTo(16);
    }

    @Test
    void refusesInvalidHiDiscoveryWritesAndKeepsTheValues() {
        String configuration = hiDiscoveryConfiguration(REFUSED, SWITCH_12, "127.0.0.12");
        store(configuration);
        // A null name, a null signaling flag and a prefix length of 33, above the 32 bits of an
        // IPv4 address, are each refused with BAD_ARGUMENT. Map.of gives no fixed order, which
        // does not matter because the writes are independent.
        Map.of("system-name", "{\"@type\": \"SystemNameDto\", \"sysName\": null}",
                "signaling", "{\"@type\": \"SignalingDto\", \"signaling\": null}",
                "ipv4", "{\"@type\": \"Ipv4Dto\", \"address\": \"127.0.0.32\", \"prefixLength\": 33, \"gateway\": \"127.0.0.1\"}")
                .forEach((block, dto) -> refused("/southbound/functionBlock/" + block + "/" + REFUSED, dto));
        // Reading through the posted configuration shows that switch 12 kept the values it started
        // with.
        client.post().uri("/southbound/functionBlock/system-name").contentType(MediaType.APPLICATION_JSON).bodyValue(configuration)
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.sysName").isEqualTo("switch-12");
        client.post().uri("/southbound/functionBlock/signaling").contentType(MediaType.APPLICATION_JSON).bodyValue(configuration)
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.signaling").isEqualTo(true);
        client.post().uri("/southbound/functionBlock/ipv4").contentType(MediaType.APPLICATION_JSON).bodyValue(configuration)
                .exchange().expectStatus().isOk().expectBody()
                .jsonPath("$.address").isEqualTo("127.0.0.12")
                .jsonPath("$.prefixLength").isEqualTo(8);
    }

    @Test
    void changesAndRemovesAProsoftTemporaryAddress() {
        // The configuration ties MODULE to the module with serial SIM00021 and its port MAC,
        // reached on lo.
        store("""
                {"@type": "AgentConfigurationProsoft", "deviceId": "%s", "networkInterface": "lo",
                 "serialNumber": "SIM00021", "macAddress": "02:00:00:00:00:21"}""".formatted(MODULE));
        String uri = "/southbound/functionBlock/tempipv4/" + MODULE;
        write(uri, "{\"@type\": \"TempIpv4Dto\", \"command\": \"CHANGE_TEMP_IP\", \"address\": \"127.0.0.50\", \"prefixLength\": 16}");
        discover("{\"@type\": \"ProsoftScanDefinition\", \"networkInterfaces\": [\"lo\"]}")
                .jsonPath("$[?(@.serialNumber == 'SIM00021')].ports['1'].ipAddress").value(contains("127.0.0.50"))
                .jsonPath("$[?(@.serialNumber == 'SIM00021')].ports['1'].netmask").value(contains("255.255.0.0"))
                .jsonPath("$[?(@.serialNumber == 'SIM00022')].ports['1'].ipAddress").value(contains("127.0.0.22"));
        write(uri, "{\"@type\": \"TempIpv4Dto\", \"command\": \"REMOVE_TEMP_IP\"}");
        discover("{\"@type\": \"ProsoftScanDefinition\"}")
                .jsonPath("$[?(@.serialNumber == 'SIM00021')].ports['1'].ipAddress").value(contains("127.0.0.21"));
        // A prefix length of 33 is refused for the temporary address too.
        refused(uri, "{\"@type\": \"TempIpv4Dto\", \"command\": \"CHANGE_TEMP_IP\", \"address\": \"127.0.0.50\", \"prefixLength\": 33}");
    }

    @Test
    void describesTheLoopbackInterface() throws Exception {
        client.get().uri("/southbound/management/network-interfaces").exchange()
                .expectStatus().isOk()
                .expectBody()
                .jsonPath("$[?(@.name == 'lo')].ipAddress").value(contains("127.0.0.1"))
                .jsonPath("$[?(@.name == 'lo')].prefixLength").value(contains(8));
        // The per-interface endpoint answers the interface index as a bare integer, which must
        // match what java.net.NetworkInterface reports.
        client.get().uri("/southbound/management/network-interfaces/lo").exchange()
                .expectStatus().isOk()
                .expectBody(Integer.class).isEqualTo(NetworkInterface.getByName("lo").getIndex());
        // an interface without a description
        assertThat(new NetworkInterfaceDto(1, "lo", null, null, null, null)).isEqualTo(new NetworkInterfaceDto(1, "lo", null, null, null, null));
    }

    /**
     * Reads switch 11 by device id and through its configuration, writes it, and reads the new value.
     */
    private void readsAndWrites(String block, String field, Object seeded, String dto, Object written) {
        // Each call stores the same configuration under WRITTEN, so repeated stores across tests
        // must be accepted.
        String configuration = hiDiscoveryConfiguration(WRITTEN, SWITCH_11, "127.0.0.11");
        store(configuration);
        read(block).jsonPath(field).isEqualTo(seeded);
        // The same value must come back by id and by posting the configuration before the write
        // changes it.
        client.post().uri("/southbound/functionBlock/" + block).contentType(MediaType.APPLICATION_JSON).bodyValue(configuration)
                .exchange().expectStatus().isOk().expectBody().jsonPath(field).isEqualTo(seeded);
        write("/southbound/functionBlock/" + block + "/" + WRITTEN, dto);
        read(block).jsonPath(field).isEqualTo(written);
    }

    private WebTestClient.BodyContentSpec read(String block) {
        // Reads by WRITTEN only, the id that readsAndWrites stores.
        return client.get().uri("/southbound/functionBlock/{block}/{id}", block, WRITTEN).exchange()
                .expectStatus().isOk().expectBody();
    }

    private static String hiDiscoveryConfiguration(UUID deviceId, String hiDiscoveryUuid, String address) {
        // Values go into the JSON unescaped, so ids and addresses must be plain text.
        return """
                {"@type": "AgentConfigurationHiDiscovery", "deviceId": "%s", "hiDiscoveryUuid": "%s",
                 "inetAddress": "%s"}""".formatted(deviceId, hiDiscoveryUuid, address);
    }

    private void store(String configuration) {
        client.post().uri("/southbound/agent-config").contentType(MediaType.APPLICATION_JSON).bodyValue(configuration)
                .exchange().expectStatus().isOk();
    }

    private WebTestClient.BodyContentSpec discover(String definition) {
        // Posts a discovery definition; its @type field selects the kind of scan.
        return client.post().uri("/southbound/discovery").contentType(MediaType.APPLICATION_JSON).bodyValue(definition)
                .exchange().expectStatus().isOk().expectBody();
    }

    private void write(String uri, String dto) {
        // A successful write answers 200 with an empty body.
        client.post().uri(uri).contentType(MediaType.APPLICATION_JSON).bodyValue(dto)
                .exchange().expectStatus().isOk().expectBody().isEmpty();
    }

    private void refused(String uri, String dto) {
        // hasItem lets any suppressed error carry BAD_ARGUMENT, not just the first one.
        client.post().uri(uri).contentType(MediaType.APPLICATION_JSON).bodyValue(dto).exchange()
                .expectStatus().isBadRequest()
                .expectBody().jsonPath("$.suppressed[*].message").value(hasItem(containsString("BAD_ARGUMENT")));
    }
}
