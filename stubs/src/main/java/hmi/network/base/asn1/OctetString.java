// Stand-in for the device-access library's ASN.1 OCTET STRING value.
package hmi.network.base.asn1;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

public class OctetString {

    private final byte[] value;

    public OctetString(byte[] value) {
        this.value = value.clone();
    }

    /**
     * Reads octets written as hex pairs separated by blanks, e.g. "61 62".
     */
    public static OctetString decode(String hexOctets) {
        return new OctetString(HexFormat.of().parseHex(hexOctets.replace(" ", "")));
    }

    public static OctetString valueOf(String hexOctets) {
        return decode(hexOctets);
    }

    @Override
    public String toString() {
        return new String(value, StandardCharsets.UTF_8);
    }
}
