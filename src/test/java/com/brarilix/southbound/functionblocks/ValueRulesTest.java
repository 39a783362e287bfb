/*
 * Unit tests, with no Spring context, for three value rules: choosing a HiDiscoveryMode from an
 * operation number and a mode number, looking up an UploadStatus from its numeric code, and the
 * order AgentConfigurationComparator gives to agent configurations. Each test builds its inputs
 * directly and checks the result.
 */
package com.brarilix.southbound.functionblocks;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatIllegalArgumentException;

import com.brarilix.southbound.functionblocks.hidiscoverymode.HiDiscoveryMode;
import com.brarilix.southbound.functionblocks.model.AgentConfiguration;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationComparator;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHiDiscovery;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationHttp;
import com.brarilix.southbound.functionblocks.model.AgentConfigurationProsoft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Rules on device values and on the order in which agent configurations are tried.
 */
class ValueRulesTest {

    @Test
    void hiDiscoveryModeFromOperationAndMode() {
        // Operation 1 with mode 1 gives READ_WRITE and with mode 2 gives READ_ONLY; operation 2
        // gives DISABLED, shown here with mode 1; mode 3 gives null rather than an exception.
        assertThat(HiDiscoveryMode.fromOperationAndMode(1, 1)).isEqualTo(HiDiscoveryMode.READ_WRITE);
        assertThat(HiDiscoveryMode.fromOperationAndMode(1, 2)).isEqualTo(HiDiscoveryMode.READ_ONLY);
        assertThat(HiDiscoveryMode.fromOperationAndMode(2, 1)).isEqualTo(HiDiscoveryMode.DISABLED);
        assertThat(HiDiscoveryMode.fromOperationAndMode(1, 3)).isNull();
    }

    @Test
    void uploadStatusFromItsCode() {
        // Code 7 maps to ERR_INVALID_IMG; an unknown code such as 23 and a null code both throw
        // IllegalArgumentException, unlike HiDiscoveryMode, which answers null.
        assertThat(UploadStatus.fromValue(7)).isEqualTo(UploadStatus.ERR_INVALID_IMG);
        assertThatIllegalArgumentException().isThrownBy(() -> UploadStatus.fromValue(23));
        assertThatIllegalArgumentException().isThrownBy(() -> UploadStatus.fromValue(null));
    }

    @Test
    void secureHttpIsTriedFirstAndOtherProtocolsLast() {
        UUID deviceId = UUID.randomUUID();
        AgentConfigurationHttp plain = new AgentConfigurationHttp();
        AgentConfigurationHttp secure = new AgentConfigurationHttp();
        // Only this configuration is marked secure and given type MOPS, while plain keeps its
        // defaults.
        secure.setSecure(true);
        secure.setType(AgentConfigurationHttp.Type.MOPS);
        AgentConfiguration hiDiscovery = new AgentConfigurationHiDiscovery(deviceId, "hd-1");
        AgentConfiguration prosoft = new AgentConfigurationProsoft(deviceId, "lo", "SN1", "02:00:00:00:00:01");
        // The list starts in the reverse of the expected order, so a sort that kept the input
        // order would fail the check below.
        List<AgentConfiguration> configurations = new ArrayList<>(List.of(prosoft, hiDiscovery, plain, secure));
        configurations.sort(new AgentConfigurationComparator());
        assertThat(configurations).containsExactly(secure, plain, hiDiscovery, prosoft);
    }
}
