package com.brarilix.southbound;

import static org.hamcrest.Matchers.containsInAnyOrder;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * LLDP host and port discovery of the device stand-in, through the REST API.
 */
class LldpJobsTest extends DeviceTestSupport {

    @Test
    void hostDiscoveryOverMops() {
        hostWithNeighbours(read("host-discovery-lldp", store("MOPS")))
                .jsonPath("$.auxPortInfoByPortNum.1.lldpRemChassisId").isEqualTo("aa bb cc 00 01 00")
                .jsonPath("$.auxPortInfoByPortNum.1.lldpRemPortId").isEqualTo("aa bb cc 00 01 04");
        hostWithNeighbours(readWith("host-discovery-lldp", config("MOPS")));
    }

    @Test
    void hostDiscoveryOverJsonRpc() {
        hostWithNeighbours(read("host-discovery-lldp", store("JSON_RPC")))
                .jsonPath("$.sysName").isNotEmpty()
                .jsonPath("$.auxPortInfoByPortNum.1.lldpRemChassisId").isEqualTo("aa-bb-cc-00-01-00");
        hostWithNeighbours(readWith("host-discovery-lldp", config("JSON_RPC")));
    }

    @Test
    void portDiscoveryOverMops() {
        read("port-discovery-lldp", store("MOPS"))
                .jsonPath("$.ports[?(@.lldpLocPortNum == 1)].ifIndex").isEqualTo(1)
                .jsonPath("$.ports[?(@.lldpLocPortNum == 2)].lldpPortId").isEqualTo("aa bb cc 00 00 02")
                .jsonPath("$.ports[?(@.lldpLocPortNum == 3)].lldpLocPortDesc").isEqualTo("Module: 1 Port: 3 - 1 Gbit")
                .jsonPath("$.macAddresses").value(containsInAnyOrder("AA BB CC 00 00 01", "AA BB CC 00 00 02", "AA BB CC 00 00 03"))
                .jsonPath("$.auxPortInfoByPortNum").isEmpty();
    }

    @Test
    void portDiscoveryOverJsonRpc() {
        readWith("port-discovery-lldp", config("JSON_RPC"))
                .jsonPath("$.ports[*].lldpLocPortNum").value(containsInAnyOrder(1, 2, 3))
                .jsonPath("$.ports[?(@.lldpLocPortNum == 2)].lldpLocPortDesc").isEqualTo("Module: 1 Port: 2")
                .jsonPath("$.auxPortInfoByPortNum").isEmpty();
    }

    /**
     * The device's own identity and its two neighbours, on ports 1 and 2.
     */
    private static WebTestClient.BodyContentSpec hostWithNeighbours(WebTestClient.BodyContentSpec host) {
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
