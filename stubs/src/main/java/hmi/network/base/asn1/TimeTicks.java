// Stand-in for the device-access library's ASN.1 TimeTicks value (hundredths of a second).
package hmi.network.base.asn1;

public record TimeTicks(long value) {

    public static TimeTicks valueOf(long value) {
        return new TimeTicks(value);
    }
}
