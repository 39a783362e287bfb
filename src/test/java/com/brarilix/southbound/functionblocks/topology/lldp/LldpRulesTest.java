/*
 * Tests how LldpUtils and PortDiscoveryLldpSql turn LLDP chassis ids, port ids and interface names
 * into strings. A MAC address given as raw bytes or as text in dashed, colon, spaced or
 * unseparated form must come out as the same lower-case, space-separated string; other subtypes
 * come out as plain text or as an encoded form, depending on the subtype.
 */
package com.brarilix.southbound.functionblocks.topology.lldp;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * How LLDP ids are written, so that local and remote ids of the same host compare equal.
 */
class LldpRulesTest {

    /**
     * These are the six bytes of a MAC address; the casts are needed because 0xAA and above do not
     * fit in a signed Java byte.
     */
    private static final byte[] MAC = {(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 0, 1, 2};

    @Test
    void macLikeIdsAreWrittenAlike() {
        String fromBytes = LldpUtils.getLldpChassisIdFromBytes(MAC, LldpUtils.LLDP_CHASSIS_ID_SUBTYPE_MAC_ADDRESS);
        assertThat(fromBytes).isEqualTo("aa bb cc 00 01 02");
        // Dashes, colons with surrounding spaces, and no separators all reduce to the same form as
        // the bytes; 'Port 1/6', which is not a MAC, only comes out lower-cased.
        assertThat(LldpUtils.getLldpIdFromAnyMacLikeString("AA-BB-CC-00-01-02")).isEqualTo(fromBytes);
        assertThat(LldpUtils.getLldpIdFromAnyMacLikeString(" aa:bb:cc:00:01:02 ")).isEqualTo(fromBytes);
        assertThat(LldpUtils.getLldpIdFromAnyMacLikeString("AABBCC000102")).isEqualTo(fromBytes);
        assertThat(LldpUtils.getLldpIdFromAnyMacLikeString("Port 1/6")).isEqualTo("port 1/6");
        // Turning the id back into a MAC gives upper-case hex pairs, while the LOCAL chassis
        // subtype gives null instead of a MAC.
        assertThat(LldpUtils.getMacFromChassisId(fromBytes, LldpUtils.LLDP_CHASSIS_ID_SUBTYPE_MAC_ADDRESS)).hasToString("AA BB CC 00 01 02");
        assertThat(LldpUtils.getMacFromChassisId(fromBytes, LldpUtils.LLDP_CHASSIS_ID_SUBTYPE_LOCAL)).isNull();
    }

    @Test
    void otherIdsAreBase64OrText() {
        byte[] name = "1/6".getBytes(StandardCharsets.UTF_8);
        assertThat(LldpUtils.getLldpPortIdFromBytes(name, LldpUtils.LLDP_PORT_ID_SUBTYPE_LOCAL)).isEqualTo("1/6");
        // The same three bytes come back as the text '1/6' for the LOCAL port subtype, but as
        // 'MS82' for the interface-name port subtype and for the LOCAL chassis subtype.
        assertThat(LldpUtils.getLldpPortIdFromBytes(name, LldpUtils.LLDP_PORT_ID_SUBTYPE_INTERFACE_NAME)).isEqualTo("MS82");
        assertThat(LldpUtils.getLldpChassisIdFromBytes(name, LldpUtils.LLDP_CHASSIS_ID_SUBTYPE_LOCAL)).isEqualTo("MS82");
        assertThat(LldpUtils.getLldpPortIdFromBytes(MAC, LldpUtils.LLDP_PORT_ID_SUBTYPE_MAC_ADDRESS)).isEqualTo("aa bb cc 00 01 02");
    }

    @Test
    void jsonRpcInterfaceNamesGiveModuleAndPort() {
        // The class is built with null for both constructor arguments, and only
        // getDescriptionFromIfIndex is called on it.
        PortDiscoveryLldpSql portDiscovery = new PortDiscoveryLldpSql(null, null);
        // 'GigabitEthernet 1/2' gives 'Module: 1 Port: 2'; the same name without the space, and
        // 'vlan 10', both give an empty string.
        assertThat(portDiscovery.getDescriptionFromIfIndex("GigabitEthernet 1/2")).isEqualTo("Module: 1 Port: 2");
        assertThat(portDiscovery.getDescriptionFromIfIndex("GigabitEthernet1/2")).isEmpty();
        assertThat(portDiscovery.getDescriptionFromIfIndex("vlan 10")).isEmpty();
    }
}
