/*
 * Lombok data holder that gathers an error's message, category, cause text, suppressed exceptions
 * and extra lines, filled from a SouthboundException, a FunctionBlockException or plain values.
 */
package com.brarilix.southbound;

import com.brarilix.southbound.functionblocks.FunctionBlockException;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.val;

@Data
public class ErrorMessage {

    @Data
    @AllArgsConstructor
    private static class SuppressedElement {
        private String className;
        private String message;
    }

    private String message;
    private ErrorKey key;
    private String causedByMessage;
    /**
     * Final, so Lombok generates no setter; only the FunctionBlockException constructor adds
     * entries, and all others leave it empty.
     */
    private final List<SuppressedElement> suppressed = new ArrayList<>();
    private List<String> additionalInfo;

    /**
     * Copies the exception's own fields; suppressed exceptions are not collected on this path.
     */
    public ErrorMessage(SouthboundException e) {
        message = e.getMessage();
        key = e.getKey();
        causedByMessage = e.getCausedByMessage();
        additionalInfo = e.getAdditionalInfo();
    }

    public ErrorMessage(String message, ErrorKey key) {
        this.message = message;
        this.key = key;
    }

    /**
     * Always uses FAILED as the key. causedByMessage stays null when there is no cause, and each
     * suppressed exception becomes a pair of class name and message.
     */
    public ErrorMessage(FunctionBlockException e) {
        this.message = e.getMessage();
        this.key = ErrorKey.FAILED;
        if (e.getCause() != null) {
            this.causedByMessage = e.getCause().getMessage();
        }
        for (val ex : e.getSuppressed()) {
            this.suppressed.add(new SuppressedElement(ex.getClass().getName(), ex.getMessage()));
        }
    }

    public ErrorMessage() {}

    public ErrorMessage(String message, ErrorKey key, String causedByMessage, List<String> additionalInfo) {
        this.message = message;
        this.key = key;
        this.causedByMessage = causedByMessage;
        this.additionalInfo = additionalInfo;
    }
}
