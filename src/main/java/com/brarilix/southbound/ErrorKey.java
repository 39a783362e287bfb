/*
 * Enumerates the error categories carried by southbound exceptions and error messages, such as
 * NOT_SUPPORTED, EMPTY_RESULT and BAD_ARGUMENT used here.
 */
package com.brarilix.southbound;

public enum ErrorKey {
    RELOAD_FAILED,
    REBOOT_FAILED,
    UPLOAD_CLI_SCRIPT_FAILED,
    UPLOAD_FIRMWARE_FAILED,
    DUPLICATE_IPV4_ADDRESS,
    BAD_ARGUMENT,
    DEVICE_NOT_FOUND,
    TIMEOUT,
    EMPTY_RESULT,
    EXCEPTION,
    SECURITY,
    SQL,
    UNAUTHORIZED,
    FAILED,
    NOT_IMPLEMENTED,
    NOT_SUPPORTED,
    REFUSED,
    RESET,
    NO_ROUTE,
    DEVICE_ERROR,
    SOCKET,
    ABORTED,
    MULTIPLE,
    BUSY
}
