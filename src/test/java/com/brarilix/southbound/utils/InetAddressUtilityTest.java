/*
 * Tests the IPv4 arithmetic in InetAddressUtility: converting between prefix lengths and netmasks,
 * finding the network, broadcast and host count from an address and a mask, walking an address
 * range while skipping each subnet's network and broadcast addresses, ordering addresses, and
 * checking ranges. All inputs are literal addresses, so InetAddress.getByName never does a name
 * lookup, and the tests share no state.
 */
package com.brarilix.southbound.utils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatIllegalArgumentException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class InetAddressUtilityTest {

    @Test
    void prefixAndNetmaskConvertBothWays() throws UnknownHostException {
        assertThat(InetAddressUtility.getNetmaskFromSuffix(16)).isEqualTo(InetAddress.getByName("255.255.0.0"));
        assertThat(InetAddressUtility.getNetmaskFromSuffix(0)).isEqualTo(InetAddress.getByName("0.0.0.0"));
        assertThat(InetAddressUtility.getSuffixFromNetmask(InetAddress.getByName("255.255.255.128"))).isEqualTo(25);
        assertThat(InetAddressUtility.getSuffixFromNetmask(InetAddress.getByName("255.255.255.255"))).isEqualTo(32);
        assertThatIllegalArgumentException().isThrownBy(() -> InetAddressUtility.getNetmaskFromSuffix(33));
        assertThatIllegalArgumentException().isThrownBy(() -> InetAddressUtility.getSuffixFromNetmask(InetAddress.getByName("255.0.255.0")));
    }

    @Test
    void networkInfoExcludesNetworkAndBroadcastExceptOnPointToPointLinks() throws UnknownHostException {
        InetAddressUtility.NetworkInfo lan = InetAddressUtility.getNetworkInfo(InetAddress.getByName("192.168.7.77"), InetAddress.getByName("255.255.255.0"));
        assertThat(lan.getNetwork()).isEqualTo(InetAddress.getByName("192.168.7.0"));
        assertThat(lan.getBroadcast()).isEqualTo(InetAddress.getByName("192.168.7.255"));
        assertThat(lan.isInSubnet(InetAddress.getByName("192.168.7.1"))).isTrue();
        assertThat(lan.isInSubnet(InetAddress.getByName("192.168.7.255"))).isFalse();
        InetAddressUtility.NetworkInfo link = InetAddressUtility.getNetworkInfo(InetAddress.getByName("10.0.0.1"), InetAddress.getByName("255.255.255.254"));
        assertThat(link.getBroadcast()).isNull();
        assertThat(link.getNrOfHosts()).isEqualTo(2);
        assertThat(link.isInSubnet(InetAddress.getByName("10.0.0.0"))).isTrue();
    }

    @Test
    void rangesStepOverBroadcastAndNetworkAddresses() throws UnknownHostException {
        List<InetAddress> addresses = new ArrayList<>();
        InetAddressUtility.getAddresses(InetAddress.getByName("10.0.0.253"), InetAddress.getByName("10.0.1.2"), InetAddress.getByName("255.255.255.0"))
                .forEachRemaining(addresses::add);
        assertThat(addresses).extracting(InetAddress::getHostAddress).containsExactly("10.0.0.253", "10.0.0.254", "10.0.1.1", "10.0.1.2");
    }

    @Test
    void ipv4SortsBeforeIpv6AndRangesIncludeTheirBounds() throws UnknownHostException {
        assertThat(InetAddressUtility.INET_ADDRESS_COMPARATOR.compare(InetAddress.getByName("255.255.255.255"), InetAddress.getByName("::1"))).isNegative();
        assertThat(InetAddressUtility.isInRange(InetAddress.getByName("10.0.0.10"), InetAddress.getByName("10.0.0.2"), InetAddress.getByName("10.0.0.10"))).isTrue();
        assertThat(InetAddressUtility.isInRange(InetAddress.getByName("10.0.0.1"), InetAddress.getByName("10.0.0.2"), InetAddress.getByName("10.0.0.10"))).isFalse();
    }
}
