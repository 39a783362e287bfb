// Stand-in for the device-access library's MAC address: six octets, read from bytes or from text.
package hmi.network.base.types;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.HexFormat;

public class MacAddress {

    private final byte[] octets;

    public MacAddress(byte[] octets) {
        if (octets.length != 6) {
            throw new IllegalArgumentException("a MAC address has 6 octets, not " + octets.length);
        }
        this.octets = octets.clone();
    }

    /**
     * Reads "aa:bb:cc:dd:ee:ff", "aa-bb-cc-dd-ee-ff", "aa bb cc dd ee ff" and "aabbccddeeff".
     */
    public MacAddress(String text) {
        this(HexFormat.of().parseHex(text.trim().replaceAll("[:\\- ]", "")));
    }

    public boolean isNullAddress() {
        for (byte octet : octets) {
            if (octet != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Upper-case octets separated by blanks, e.g. "AA BB CC DD EE FF"; also its JSON form.
     */
    @JsonValue
    @Override
    public String toString() {
        return HexFormat.ofDelimiter(" ").withUpperCase().formatHex(octets);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MacAddress other && Arrays.equals(octets, other.octets);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(octets);
    }
}
