// Stand-in for the protocol gateway's response base type.
package com.brarilix.southbound.gateway.protocol;

public abstract class Response {
}
