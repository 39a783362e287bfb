/*
 * Applies temporary IPv4 commands to a Prosoft device: setData validates the DTO, builds a
 * ProsoftRequest from the agent configuration, sends it through the ProtocolGatewayAdapter and
 * checks the reply. Reading is unsupported, so getData always fails with NOT_SUPPORTED.
 */
package com.brarilix.southbound.functionblocks.tempipv4;

import com.brarilix.southbound.ErrorKey;
import com.brarilix.southbound.ProsoftImplementation;
import com.brarilix.southbound.ProtocolGatewayAdapter;
import com.brarilix.southbound.SouthboundException;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationProsoft;
import com.brarilix.southbound.gateway.protocol.prosoft.ProsoftRequest;
import com.brarilix.southbound.gateway.protocol.prosoft.ProsoftResponse;
import com.brarilix.southbound.utils.InetAddressUtility;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component
@Slf4j
public class TempIpv4ImplementationProsoft implements TempIpv4Implementation, ProsoftImplementation {

    private final ProtocolGatewayAdapter pga;

    public TempIpv4ImplementationProsoft(
            @Autowired ProtocolGatewayAdapter pga) {
        this.pga = pga;
    }

    @Override
    public String[] getProtocols() {
        return new String[]{"prosoft"};
    }

    @Override
    public Mono<TempIpv4Dto> getData(AgentConfiguration agentConfiguration) {
        return Mono.error(new SouthboundException(ErrorKey.NOT_SUPPORTED));
    }

    @Override
    public Mono<Void> setData(AgentConfiguration agentConfiguration, TempIpv4Dto data) {
        // CHANGE_TEMP_IP needs an address and a prefix from 0 to 32 inclusive; for example a
        // prefix of 33 or a null address fails with BAD_ARGUMENT before any request is sent, while
        // REMOVE_TEMP_IP skips these checks.
        if(TempIpv4Dto.Command.CHANGE_TEMP_IP.equals(data.getCommand()) &&
                (data.getAddress() == null || data.getPrefixLength() == null || data.getPrefixLength() < 0 || data.getPrefixLength() > 32)) {
            return Mono.error(new SouthboundException(ErrorKey.BAD_ARGUMENT));
        }
        ProsoftRequest prosoftRequest = buildProsoftRequest((AgentConfigurationProsoft) agentConfiguration);
        // Maps the DTO command to the request command by constant name, so both enums must keep
        // matching names; valueOf throws IllegalArgumentException otherwise.
        prosoftRequest.setCommand(ProsoftRequest.Command.valueOf(data.getCommand().name()));
        if(TempIpv4Dto.Command.CHANGE_TEMP_IP.equals(data.getCommand())) {
            prosoftRequest.getAddress().setIpAddress(data.getAddress());
            // The request carries a netmask, so the prefix length is converted here and the
            // reply's netmask is converted back to a prefix below for comparison.
            prosoftRequest.getAddress().setNetmask(InetAddressUtility.getNetmaskFromSuffix(data.getPrefixLength()));
        }
        return pga.processMono(prosoftRequest, ProsoftResponse.class)
                .flatMap(response -> {
                    // A change counts as applied only if some reported port shows both the
                    // requested address and the same prefix; Integer.equals compares the values,
                    // not the boxed objects.
                    if (TempIpv4Dto.Command.CHANGE_TEMP_IP.equals(data.getCommand()) &&
                            response.getPorts().values().stream().anyMatch(prosoftAddress -> data.getAddress().equals(prosoftAddress.getIpAddress()) &&
                                    data.getPrefixLength().equals(InetAddressUtility.getSuffixFromNetmask(prosoftAddress.getNetmask()))))
                        return Mono.empty();
                    else if (TempIpv4Dto.Command.REMOVE_TEMP_IP.equals(data.getCommand()))
                        return Mono.empty();
                    else {
                        log.debug("response: " + response);
                        return Mono.error(new SouthboundException("Couldn't change temp ip" + data +
                                ". Actual value is " + response, ErrorKey.FAILED));
                    }
                });
    }
}
