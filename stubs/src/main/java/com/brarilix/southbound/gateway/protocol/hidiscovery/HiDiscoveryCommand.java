// Stand-in for the protocol gateway's HiDiscovery commands.
package com.brarilix.southbound.gateway.protocol.hidiscovery;

public enum HiDiscoveryCommand {
    SCAN,
    GET,
    SET
}
