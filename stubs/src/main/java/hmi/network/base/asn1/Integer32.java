// Stand-in for the device-access library's ASN.1 INTEGER value.
package hmi.network.base.asn1;

public record Integer32(int value) {

    public static Integer32 valueOf(int value) {
        return new Integer32(value);
    }
}
