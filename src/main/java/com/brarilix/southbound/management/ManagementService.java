/*
 * Spring component that exposes the gateway adapter's network-interface queries as Reactor Monos,
 * turning each interface record the adapter returns into a NetworkInterfaceDto.
 */
package com.brarilix.southbound.management;

import com.brarilix.southbound.ProtocolGatewayAdapter;

import java.util.List;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
public class ManagementService {

	private final ProtocolGatewayAdapter pga;
	
	public ManagementService(@Autowired ProtocolGatewayAdapter pga) {
		this.pga = pga;
	}	
	
	public Mono<List<NetworkInterfaceDto>> getNetworkInterfaces() {		
		// Mono.just runs the adapter call as soon as this method is invoked, not on subscription.
		// The list is then flattened, mapped one element at a time and collected back, so an empty
		// adapter list yields an empty list.
		return Mono.just(pga.getNetworkInterfaces())
				.flatMapIterable(Function.identity())
				.map(NetworkInterfaceDto::new)
				.collectList();
	}

	public Mono<Integer> getNetworkInterfaceIndex(String interfaceName) {
		return Mono.just(pga.getNetworkInterfaceIndex(interfaceName));
	}
}
