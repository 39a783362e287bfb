/*
 * Checks how the LLDP host and port discovery blocks read the shared device over MOPS and
 * JSON-RPC, and how each access type formats identifiers. Some tests add rows to the device's LLDP
 * or interface tables, or empty a table through withEmpty, and remove or restore them in finally
 * blocks. The neighbours on ports 1 and 2 that hostWithNeighbours expects therefore hold for later
 * tests.
 */
package com.brarilix.southbound;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * LLDP host and port discovery of the device stand-in, through the REST API.
 */
class LldpJobsTest extends DeviceTestSupport {

    @Test
    void hostDiscoveryOverMops() {
        // Over MOPS, MAC-type chassis and port ids come back as lowercase hex pairs separated by
        // spaces.
        hostWithNeighbours(read("host-discovery-lldp", store("MOPS")))
                .jsonPath("$.auxPortInfoByPortNum.1.lldpRemChassisId").isEqualTo("aa bb cc 00 01 00")
                .jsonPath("$.auxPortInfoByPortNum.1.lldpRemPortId").isEqualTo("aa bb cc 00 01 04");
        hostWithNeighbours(readWith("host-discovery-lldp", config("MOPS")));
        // a neighbour on port 3 with a locally assigned chassis id, whose first management address is an 802 MAC
        onDevice("insert into lldpRemEntry values (0, 3, 3, 7, X'6e6f64652d33', 3, X'aabbcc000304', 'Module: 1 Port: 4', 'neighbour-3')",
                "insert into lldpRemManAddrEntry values (0, 3, 3, 6, X'aabbcc000300'), (0, 3, 3, 1, X'7f000004')");
        try {
            hostWithNeighbours(read("host-discovery-lldp", store("MOPS")))
                    .jsonPath("$.auxPortInfoByPortNum.3.lldpRemChassisId").isEqualTo("bm9kZS0z")
                    .jsonPath("$.auxPortInfoByPortNum.3.lldpRemPortId").isEqualTo("aa bb cc 00 03 04")
                    .jsonPath("$.auxPortInfoByPortNum.3.neighborIps").value(containsInAnyOrder("127.0.0.4"));
        } finally {
            // Removes the port 3 rows even if a check fails, so later reads start from the
            // original neighbours.
            onDevice("delete from lldpRemEntry where lldpRemLocalPortNum = 3", "delete from lldpRemManAddrEntry where lldpRemLocalPortNum = 3");
        }
    }

    @Test
    void hostDiscoveryOverJsonRpc() {
        hostWithNeighbours(read("host-discovery-lldp", store("JSON_RPC")))
                .jsonPath("$.sysName").isNotEmpty()
                .jsonPath("$.auxPortInfoByPortNum.1.lldpRemChassisId").isEqualTo("aa-bb-cc-00-01-00");
        hostWithNeighbours(readWith("host-discovery-lldp", config("JSON_RPC")));
        // a neighbour on an interface that is no port
        onDevice("insert into [lldp.status.neighbors.set] values ('VLAN 1', 'aa-bb-cc-00-09-00', '1/9', 'Module: 1 Port: 9', 'neighbour-9')",
                "insert into [lldp.status.neighborsMgmt.set] values ('VLAN 1', 1, '127.0.0.9')");
        try {
            // The extra neighbour on a VLAN interface must not disturb the port 1 and port 2
            // neighbours.
            hostWithNeighbours(read("host-discovery-lldp", store("JSON_RPC")));
        } finally {
            onDevice("delete from [lldp.status.neighbors.set] where Argument1 = 'VLAN 1'",
                    "delete from [lldp.status.neighborsMgmt.set] where Argument1 = 'VLAN 1'");
        }
        // With no neighbour rows the host identity is still read, and the per-port map is empty
        // rather than an error.
        withEmpty("[lldp.status.neighbors.set]", () -> read("host-discovery-lldp", store("JSON_RPC"))
                .jsonPath("$.sysName").isNotEmpty()
                .jsonPath("$.auxPortInfoByPortNum").isEmpty());
        // Without the interface rows the read fails with a 400 whose first suppressed message
        // carries the SQL key.
        withEmpty("[ip.status.interface.link.set]", () -> client.get().uri("/southbound/functionBlock/host-discovery-lldp/{id}", store("JSON_RPC"))
                .exchange().expectStatus().isBadRequest()
                .expectBody().jsonPath("$.suppressed[0].message").value(containsString("key: SQL")));
    }

    @Test
    void portDiscoveryOverMops() {
        // Port discovery fills ports and the uppercase MAC list and leaves auxPortInfoByPortNum
        // empty, the reverse of host discovery.
        read("port-discovery-lldp", store("MOPS"))
                .jsonPath("$.ports[?(@.lldpLocPortNum == 1)].ifIndex").isEqualTo(1)
                .jsonPath("$.ports[?(@.lldpLocPortNum == 2)].lldpPortId").isEqualTo("aa bb cc 00 00 02")
                .jsonPath("$.ports[?(@.lldpLocPortNum == 3)].lldpLocPortDesc").isEqualTo("Module: 1 Port: 3 - 1 Gbit")
                .jsonPath("$.macAddresses").value(containsInAnyOrder("AA BB CC 00 00 01", "AA BB CC 00 00 02", "AA BB CC 00 00 03"))
                .jsonPath("$.auxPortInfoByPortNum").isEmpty();
        // a port whose id is no interface's MAC, but whose description is an interface's
        onDevice("insert into ifEntry values (4, 'Module: 1 Port: 4 - 1 Gbit', 'aa:bb:cc:00:00:04')",
                "insert into lldpLocPortEntry values (4, 3, X'aabbcc0000ff', 'Module: 1 Port: 4 - 1 Gbit')");
        try {
            // ifIndex 4 is found through the matching description, because the port id matches no
            // interface MAC.
            read("port-discovery-lldp", store("MOPS")).jsonPath("$.ports[?(@.lldpLocPortNum == 4)].ifIndex").isEqualTo(4);
        } finally {
            // Restores the three original ports for later reads.
            onDevice("delete from lldpLocPortEntry where lldpLocPortNum = 4", "delete from ifEntry where ifIndex = 4");
        }
    }

    @Test
    void portDiscoveryOverJsonRpc() {
        // Over JSON-RPC exactly ports 1 to 3 are listed, and their descriptions lack the speed
        // suffix seen over MOPS.
        readWith("port-discovery-lldp", config("JSON_RPC"))
                .jsonPath("$.ports[*].lldpLocPortNum").value(containsInAnyOrder(1, 2, 3))
                .jsonPath("$.ports[?(@.lldpLocPortNum == 2)].lldpLocPortDesc").isEqualTo("Module: 1 Port: 2")
                .jsonPath("$.auxPortInfoByPortNum").isEmpty();
    }

    /**
     * The device's own identity and its two neighbours, on ports 1 and 2.
     */
    private static WebTestClient.BodyContentSpec hostWithNeighbours(WebTestClient.BodyContentSpec host) {
        // ports stays empty here because host discovery fills auxPortInfoByPortNum instead, and
        // exactly one MAC and one IPv4 address are expected for the device itself.
        return host
                .jsonPath("$.lldpChassisId").isEqualTo("aa bb cc 00 00 00")
                .jsonPath("$.macAddresses").value(containsInAnyOrder("AA BB CC 00 00 00"))
                .jsonPath("$.ipAddresses").value(containsInAnyOrder("127.0.0.1"))
                .jsonPath("$.ports").isEmpty()
                .jsonPath("$.auxPortInfoByPortNum.1.neighborIps").value(containsInAnyOrder("127.0.0.2"))
                .jsonPath("$.auxPortInfoByPortNum.1.lldpRemSysName").isEqualTo("neighbour-1")
                .jsonPath("$.auxPortInfoByPortNum.2.neighborIps").value(containsInAnyOrder("127.0.0.3"))
                .jsonPath("$.auxPortInfoByPortNum.2.lldpRemPortId").isEqualTo("1/6")
                .jsonPath("$.auxPortInfoByPortNum.2.lldpRemPortDescr").isEqualTo("Module: 1 Port: 6");
    }
}
