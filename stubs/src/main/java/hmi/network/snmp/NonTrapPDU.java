// Stand-in for the device-access library's SNMP PDU of a given type.
package hmi.network.snmp;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public class NonTrapPDU {

    private final int type;
    @Setter
    private int requestId;
    private final List<VarBind> varBinds = new ArrayList<>();

    public NonTrapPDU(int type) {
        this.type = type;
    }

    public void addVarBind(VarBind varBind) {
        varBinds.add(varBind);
    }
}
