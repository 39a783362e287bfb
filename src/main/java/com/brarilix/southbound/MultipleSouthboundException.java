/*
 * Wraps a multiple-error gateway response as one checked exception that holds a
 * SouthboundException for each contained error, in the response's order; Stream.toList yields an
 * unmodifiable list.
 */
package com.brarilix.southbound;

import com.brarilix.southbound.gateway.protocol.error.MultipleErrorResponse;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@lombok.Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class MultipleSouthboundException extends Exception {

    private final List<SouthboundException> exceptions;

    public MultipleSouthboundException(MultipleErrorResponse responses) {
        exceptions = responses
                .getErrors()
                .stream()
                .map(SouthboundException::new)
                .toList();
    }
}
