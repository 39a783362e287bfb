// Stand-in for the protocol gateway's Prosoft request: a scan, or a change or removal of a module's temporary address.
package com.brarilix.southbound.gateway.protocol.prosoft;

import com.brarilix.southbound.gateway.protocol.Request;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ProsoftRequest extends Request {

    public enum Command {
        SCAN,
        CHANGE_TEMP_IP,
        REMOVE_TEMP_IP
    }

    private Command command = Command.SCAN;
    private String serialNumber;
    private List<String> networkInterfaces = new ArrayList<>();
    private ProsoftAddress address;
    private long timeout = 10000;
}
