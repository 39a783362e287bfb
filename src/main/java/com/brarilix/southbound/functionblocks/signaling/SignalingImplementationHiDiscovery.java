/*
 * Reads and writes a device's signaling state over the hidiscovery protocol through the
 * ProtocolGatewayAdapter. Both directions build a request from the agent configuration, set GET or
 * SET as the command, and send it with processMono. The configuration must be an
 * AgentConfigurationHiDiscovery, or the cast throws. Reads map the reply's signaling value into a
 * SignalingDto. Writes also check the reply, so a device that keeps its old value yields an error
 * instead of a silent success.
 */
package com.brarilix.southbound.functionblocks.signaling;

import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.functionblocks.HiDiscoveryImplementation;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHiDiscovery;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryCommand;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryRequest;
import com.brarilix.southbound.gateway.protocol.hidiscovery.HiDiscoveryResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Slf4j
@Component
public class SignalingImplementationHiDiscovery implements SignalingImplementation, HiDiscoveryImplementation {

	private final ProtocolGatewayAdapter pga;
	
	public SignalingImplementationHiDiscovery(@Autowired ProtocolGatewayAdapter pga) {
		this.pga = pga;
	}

	@Override
	public String[] getProtocols() {
		// Declares hidiscovery as the single protocol this implementation handles.
		return new String[] {"hidiscovery"};
	}

	@Override
	public Mono<SignalingDto> getData(AgentConfiguration agentConfiguration) {
		HiDiscoveryRequest hiDiscoveryRequest = buildHiDiscoveryRequest((AgentConfigurationHiDiscovery) agentConfiguration);
		hiDiscoveryRequest.setCommand(HiDiscoveryCommand.GET);
		return pga.processMono(hiDiscoveryRequest, HiDiscoveryResponse.class)
				.map(hiDiscoveryResponse -> new SignalingDto(hiDiscoveryResponse.getSignaling()));
	}

	@Override
	public Mono<Void> setData(AgentConfiguration agentConfiguration, SignalingDto data) {
		AgentConfigurationHiDiscovery agentConfigHiDiscovery = (AgentConfigurationHiDiscovery) agentConfiguration;
		HiDiscoveryRequest hiDiscoveryRequest = buildHiDiscoveryRequest(agentConfigHiDiscovery);
		hiDiscoveryRequest.setCommand(HiDiscoveryCommand.SET);
		// A null value is rejected before anything is sent. The rejection is a BAD_ARGUMENT error
		// inside the returned Mono, not a thrown exception, and the equals call on the reply later
		// relies on this check.
		if(data.getSignaling() == null) {
			return Mono.error(new SouthboundException("signaling should not be null", ErrorKey.BAD_ARGUMENT));
		}
		hiDiscoveryRequest.addSetAttribute(HiDiscoveryRequest.DeviceAttribute.SIGNAL_STATE, data.getSignaling());
		return pga.processMono(hiDiscoveryRequest, HiDiscoveryResponse.class)
				.flatMap(hiDiscoveryResponse -> {
					// The reply confirms the write only if it reports the requested value. For
					// example, requesting true and getting false or null back gives a FAILED
					// error.
					if(data.getSignaling().equals(hiDiscoveryResponse.getSignaling())) {
						return Mono.empty();
					} else {
						return Mono.error(new SouthboundException("Couldn't set signaling to " + data.getSignaling(), ErrorKey.FAILED));
					}
				});
	}
	
}
