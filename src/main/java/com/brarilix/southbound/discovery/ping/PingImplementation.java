/*
 * Runs ICMP discovery by casting the definition to a ping definition and building one ICMP request
 * per listed address. It passes the whole batch to the protocol gateway adapter and turns each
 * response the adapter emits into a ping result.
 */
package com.brarilix.southbound.discovery.ping;

import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.discovery.DiscoveryDefinition;
import com.brarilix.southbound.discovery.DiscoveryImplementation;
import com.brarilix.southbound.gateway.protocol.Request;
import com.brarilix.southbound.gateway.protocol.icmp.IcmpRequest;
import com.brarilix.southbound.gateway.protocol.icmp.IcmpResponse;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;

@Component
public class PingImplementation implements DiscoveryImplementation<PingResultAgent> {

    private final ProtocolGatewayAdapter pga;

    public PingImplementation(@Autowired ProtocolGatewayAdapter pga) {
        this.pga = pga;
    }

    @Override
    public String discoveryType() {
        return "icmp";
    }

    @Override
    public Flux<PingResultAgent> performDiscovery(DiscoveryDefinition discoveryDefinition) {
        // A definition of any other class makes this cast throw ClassCastException.
        var pingScanDefinition = (PingScanDefinition)discoveryDefinition;

        Collection<Request> icmpRequestList = new ArrayList<>();
        // An unset timeout falls back to 4000 and an unset count to 3. For example, two addresses
        // with neither set yield two requests, each with timeout 4000 and count 3.
        pingScanDefinition.getIpAddress().forEach(
                inetAddress -> icmpRequestList.add(
                        new IcmpRequest(inetAddress,
                                        pingScanDefinition.getTimeout() == null ? 4000L : pingScanDefinition.getTimeout(),
                                        pingScanDefinition.getCount() == null ? 3 : pingScanDefinition.getCount())));
        // Each emitted response is cast to IcmpResponse, so the adapter has to answer these
        // requests with that type or the mapping fails.
        return pga.processFlux(icmpRequestList)
                    .map(response -> icmpResponse2PingResultAgent((IcmpResponse)response));
    }

    /**
     * Converts the response's InetAddress to its host-address string and copies the liveness,
     * reply delay, ARP-only flag and MAC address unchanged.
     */
    static PingResultAgent icmpResponse2PingResultAgent(IcmpResponse icmpResponse) {
        return new PingResultAgent(icmpResponse.getIpAddress().getHostAddress(),
                icmpResponse.isAlive(),
                icmpResponse.getReplyDelay(),
                icmpResponse.isArpOnly(),
                icmpResponse.getMacAddress());
    }
}
