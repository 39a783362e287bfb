// Part of the protocol gateway stand-in: ICMP requests answered by a real reachability check.
package com.brarilix.southbound.gateway;

import com.brarilix.southbound.gateway.protocol.Response;
import com.brarilix.southbound.gateway.protocol.icmp.IcmpRequest;
import com.brarilix.southbound.gateway.protocol.icmp.IcmpResponse;

import java.io.IOException;
import java.net.InetAddress;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

@Component
class Reachability {

    Mono<Response> ping(IcmpRequest request) {
        return Mono.fromCallable(() -> check(request)).subscribeOn(Schedulers.boundedElastic());
    }

    /**
     * Tries up to count times and stops at the first answer; a try that fails with an I/O error counts as unanswered.
     */
    private static Response check(IcmpRequest request) {
        InetAddress address = request.getIpAddress();
        int timeout = (int) Math.min(request.getTimeout(), Integer.MAX_VALUE);
        for (int i = 0; i < request.getCount(); i++) {
            long start = System.nanoTime();
            try {
                if (address.isReachable(timeout)) {
                    return new IcmpResponse(address, true, (int) ((System.nanoTime() - start) / 1_000_000), false, null);
                }
            } catch (IOException e) {
                // no answer on this try
            }
        }
        return new IcmpResponse(address, false, 0, false, null);
    }
}
