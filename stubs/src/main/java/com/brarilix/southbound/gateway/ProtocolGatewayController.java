// Stand-in placeholder for the protocol gateway's own REST controller; the southbound service excludes it.
package com.brarilix.southbound.gateway;

public class ProtocolGatewayController {
}
