// Stand-in for the device-access library's SNMP variable binding.
package hmi.network.snmp;

import hmi.network.base.asn1.Oid;

public record VarBind(Oid oid, Object value) {
}
