// Stand-in placeholder for the protocol gateway's own application class; the southbound service excludes it.
package com.brarilix.southbound.gateway;

public class ProtocolGatewayApplication {
}
