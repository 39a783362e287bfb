// Stand-in for the device-access library's SNMP message wrapper.
package hmi.network.table.snmp;

import hmi.network.snmp.MessageV1;

public record SnmpMessage(MessageV1 message) {
}
