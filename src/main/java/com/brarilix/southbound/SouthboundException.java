/*
 * Checked exception carrying an ErrorKey plus an optional request id, cause message and extra
 * details. It is built either from a gateway ErrorResponse or directly from a key, message and
 * cause, and getMessage puts the key in front unless the message already starts with "key".
 */
package com.brarilix.southbound;

import com.brarilix.southbound.gateway.protocol.error.ErrorResponse;

import java.util.List;
import java.util.UUID;

import lombok.Getter;

@Getter
public class SouthboundException extends Exception {

  private UUID requestId;
  private final ErrorKey key;
  private String causedByMessage;
  private List<String> additionalInfo;

  public SouthboundException(ErrorResponse errorResponse) {
    super(errorResponse.getMessage());
    this.requestId = errorResponse.getRequestId();
    this.key = ErrorKey.valueOf(errorResponse.getKey());
    this.causedByMessage = errorResponse.getCause();
    this.additionalInfo = errorResponse.getAdditionalInfo();
  }

  public SouthboundException(ErrorKey key) {
    // No message is set, so getMessage reports "message: null" after the key.
    this.key = key;
  }

  public SouthboundException(String message, ErrorKey key) {
    super(message);
    this.key = key;
  }

  /**
   * Throwable(Throwable) takes the cause's toString() as this exception's message, while
   * causedByMessage keeps the cause's own getMessage().
   */
  public SouthboundException(Throwable cause, ErrorKey key) {
    super(cause);
    this.key = key;
    this.causedByMessage = cause.getMessage();
  }

  public SouthboundException(String message, Throwable cause, ErrorKey key) {
    super(message, cause);
    this.key = key;
    this.causedByMessage = cause.getMessage();
  }

  @Override
  public String getMessage() {

    // With key TIMEOUT and message "boom" this returns "key: TIMEOUT, message: boom". A message
    // that already starts with "key", such as one built from that text, is returned unchanged, so
    // wrapping again does not double the prefix.
    return super.getMessage() != null && super.getMessage().startsWith("key") ?
        super.getMessage() : "key: " + key + ", message: " + super.getMessage();
  }
}
