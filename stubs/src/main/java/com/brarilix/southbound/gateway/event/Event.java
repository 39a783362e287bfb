// Stand-in for the protocol gateway's event type; the stand-in gateway emits no events.
package com.brarilix.southbound.gateway.event;

public class Event {
}
