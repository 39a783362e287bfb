// Stand-in for the device-access library's ASN.1 object identifier.
package hmi.network.base.asn1;

public record Oid(String value) {
}
