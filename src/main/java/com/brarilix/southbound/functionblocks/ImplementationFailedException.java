/*
 * Checked exception that carries the Implementation class that failed. Its four constructors
 * mirror Exception's and each also stores that class, which Lombok exposes through
 * getImplementation. toString includes the superclass text.
 */
package com.brarilix.southbound.functionblocks;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString(callSuper = true)
public class ImplementationFailedException extends Exception {

    private Class<? extends Implementation> implementation;

    public ImplementationFailedException(Class<? extends Implementation> implementation) {
        this.implementation = implementation;
    }

    public ImplementationFailedException(Class<? extends Implementation> implementation, Throwable cause) {
        super(cause);
        this.implementation = implementation;
    }

    public ImplementationFailedException(Class<? extends Implementation> implementation, String message) {
        super(message);
        this.implementation = implementation;
    }

    public ImplementationFailedException(Class<? extends Implementation> implementation, String message, Throwable cause) {
        super(message, cause);
        this.implementation = implementation;
    }
}
