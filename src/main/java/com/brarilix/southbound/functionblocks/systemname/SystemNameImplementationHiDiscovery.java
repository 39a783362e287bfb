/*
 * Reads and writes a device's system name over the hidiscovery protocol by building a request from
 * the agent configuration, sending it through the ProtocolGatewayAdapter and mapping the reply to
 * a SystemNameDto. Writes are checked afterwards: the reply's system name must equal the requested
 * one, otherwise the returned Mono fails.
 */
package com.brarilix.southbound.functionblocks.systemname;

import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.functionblocks.HiDiscoveryImplementation;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHiDiscovery;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryCommand;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryRequest;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class SystemNameImplementationHiDiscovery implements SystemNameImplementation, HiDiscoveryImplementation {

    private final ProtocolGatewayAdapter pga;

    public SystemNameImplementationHiDiscovery(
            @Autowired ProtocolGatewayAdapter pga) {
        this.pga = pga;
    }

    @Override
    public String[] getProtocols() {
        // Returns a fresh array on each call, so a caller cannot alter the advertised protocol
        // list.
        return new String[]{"hidiscovery"};
    }

    @Override
    public Mono<SystemNameDto> getData(AgentConfiguration agentConfiguration) {
        // The cast throws ClassCastException if the configuration is not a HiDiscovery one, so
        // this implementation must only be handed agents of that protocol.
        HiDiscoveryRequest hiDiscoveryRequest = buildHiDiscoveryRequest((AgentConfigurationHiDiscovery) agentConfiguration);
        hiDiscoveryRequest.setCommand(HiDiscoveryCommand.GET);
        return pga.processMono(hiDiscoveryRequest, HiDiscoveryResponse.class)
                .map(hiDiscoveryResponse -> new SystemNameDto(hiDiscoveryResponse.getSystemName()));
    }

    @Override
    public Mono<Void> setData(AgentConfiguration agentConfiguration, SystemNameDto data) {
        HiDiscoveryRequest hiDiscoveryRequest = buildHiDiscoveryRequest((AgentConfigurationHiDiscovery) agentConfiguration);
        hiDiscoveryRequest.setCommand(HiDiscoveryCommand.SET);
        // Rejected before any gateway call is made; a null name would also break the equals check
        // in the reply handler.
        if (data.getSysName() == null) {
            return Mono.error(new SouthboundException("sysName should not be null", ErrorKey.BAD_ARGUMENT));
        }
        hiDiscoveryRequest.addSetAttribute(HiDiscoveryRequest.DeviceAttribute.SYSTEM_NAME, data.getSysName());
        return pga.processMono(hiDiscoveryRequest, HiDiscoveryResponse.class)
                .flatMap(hiDiscoveryResponse -> {
                    // Case-sensitive comparison: asking for "sw-a" while the device reports "old"
                    // yields a FAILED error naming both values, while a match completes empty.
                    if (data.getSysName().equals(hiDiscoveryResponse.getSystemName())) {
                        return Mono.empty();
                    } else {
                        return Mono.error(new SouthboundException("Couldn't set system name to " + data.getSysName() +
                                ". Value remains at " + hiDiscoveryResponse.getSystemName(), ErrorKey.FAILED));
                    }
                });
    }
}
