/*
 * Static helpers that turn LLDP chassis and port ID values into text and MAC addresses using the
 * subtype codes held as constants; chassis and port numbering differ, with MAC at 4 for chassis
 * and 3 for port.
 */
package com.brarilix.southbound.functionblocks.topology.lldp;

import hmi.network.base.asn1.OctetString;
import hmi.network.base.types.MacAddress;

import java.util.Base64;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LldpUtils {

    public static final int LLDP_CHASSIS_ID_SUBTYPE_CHASSIS_COMPONENT = 1;
    public static final int LLDP_CHASSIS_ID_SUBTYPE_INTERFACE_ALIAS = 2;
    public static final int LLDP_CHASSIS_ID_SUBTYPE_PORT_COMPONENT = 3;
    public static final int LLDP_CHASSIS_ID_SUBTYPE_MAC_ADDRESS = 4;
    public static final int LLDP_CHASSIS_ID_SUBTYPE_NETWORK_ADDRESS = 5;
    public static final int LLDP_CHASSIS_ID_SUBTYPE_INTERFACE_NAME = 6;
    public static final int LLDP_CHASSIS_ID_SUBTYPE_LOCAL = 7;

    public static final int LLDP_PORT_ID_SUBTYPE_INTERFACE_ALIAS = 1;
    public static final int LLDP_PORT_ID_SUBTYPE_PORT_COMPONENT = 2;
    public static final int LLDP_PORT_ID_SUBTYPE_MAC_ADDRESS = 3;
    public static final int LLDP_PORT_ID_SUBTYPE_NETWORK_ADDRESS = 4;
    public static final int LLDP_PORT_ID_SUBTYPE_INTERFACE_NAME = 5;
    public static final int LLDP_PORT_ID_SUBTYPE_AGENT_CIRCUIT_ID = 6;
    public static final int LLDP_PORT_ID_SUBTYPE_LOCAL = 7;

    private LldpUtils() {
    }

    /**
     * Subtype 4 gives the MacAddress text lowercased; every other subtype, unknown ones included,
     * gives Base64 of the raw bytes.
     */
    public static String getLldpChassisIdFromBytes(byte[] byteArr, int subtype) {
        final String result;

        switch (subtype) {
            case LLDP_CHASSIS_ID_SUBTYPE_MAC_ADDRESS -> result = new MacAddress(byteArr).toString().toLowerCase();

            default -> result = Base64.getEncoder().encodeToString(byteArr);
        }
        return result;
    }

    public static String getLldpPortIdFromBytes(byte[] byteArr, int subtype) {
        final String result;

        switch (subtype) {
            case LLDP_PORT_ID_SUBTYPE_MAC_ADDRESS -> result = new MacAddress(byteArr).toString().toLowerCase();
            // Local port IDs are rendered by OctetString's toString rather than as Base64.
            case LLDP_PORT_ID_SUBTYPE_LOCAL -> result = new OctetString(byteArr).toString();

            default -> result = Base64.getEncoder().encodeToString(byteArr);
        }
        return result;
    }

    /**
     * Turns 17-character text separated by colons or hyphens, and bare 12-character text, into
     * space-separated lowercase pairs; any other length is only trimmed and lowercased, and a null
     * argument throws NullPointerException.
     */
    public static String getLldpIdFromAnyMacLikeString(String mac) {
        mac = mac.trim();
        if (mac.length() == 17) {
            if (mac.contains(":")) {
                mac = mac.replace(":", " ");
            } else if (mac.contains("-")) {
                mac = mac.replace("-", " ");
            }
        } else if (mac.length() == 12) {
            // Inserting from index 10 down to 2 keeps the lower indexes valid: "001A2B3C4D5E"
            // becomes "00 1A 2B 3C 4D 5E" before lowercasing.
            for (int i = 10; i > 0; i = i - 2) {
                StringBuilder builder = new StringBuilder(mac);
                builder.insert(i, " ");
                mac = builder.toString();
            }
        }
        return mac.toLowerCase();
    }

    public static MacAddress getMacFromChassisId(String chassisId, Integer chassisIdSubType) {
        try {
            // A null subtype unboxes with NullPointerException, which is caught below like a parse
            // failure: it is logged and null is returned.
            if (chassisIdSubType != LldpUtils.LLDP_CHASSIS_ID_SUBTYPE_MAC_ADDRESS) {
                return null;
            }
            return new MacAddress(chassisId);
        } catch (Exception e) {
            log.error("Error decoding LLDP chassis ID to MAC address", e);
        }
        return null;
    }
}
