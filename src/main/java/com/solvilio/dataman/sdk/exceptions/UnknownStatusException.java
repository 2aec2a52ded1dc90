package com.solvilio.dataman.sdk.exceptions;

/**
 * The device answered the command with a status this SDK does not know.
 */
public class UnknownStatusException extends Exception {
    public UnknownStatusException(String command, int status) {
        super(String.format("Unknown status: %s [status %d]", command, status));
    }
}
