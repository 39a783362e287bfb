// Stand-in for the protocol gateway's request base type.
package com.brarilix.southbound.gateway.protocol;

import java.util.UUID;

import lombok.Data;

@Data
public abstract class Request {
    private UUID requestId = UUID.randomUUID();
}
