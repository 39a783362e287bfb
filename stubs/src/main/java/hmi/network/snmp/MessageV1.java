// Stand-in for the device-access library's SNMP v1 message.
package hmi.network.snmp;

import hmi.network.base.asn1.OctetString;

import lombok.Data;

@Data
public class MessageV1 {

    private final NonTrapPDU pdu;
    private OctetString community;
}
