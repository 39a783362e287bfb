package com.brarilix.southbound.functionblocks;

import lombok.ToString;

@ToString(callSuper = true)
public class FunctionBlockException extends Exception {

    public FunctionBlockException(String message) {
        super(message);
    }

    // Returns the cause of the first suppressed exception, or the best available fallback
    public static Throwable getSuppressedIfExists(Throwable th) {
        if (th.getSuppressed().length == 0) {
            return th;
        }
        Throwable throwable = th.getSuppressed()[0];
        if (throwable.getCause() == null) {
            return throwable;
        } else {
            return throwable.getCause();
        }
    }
}
