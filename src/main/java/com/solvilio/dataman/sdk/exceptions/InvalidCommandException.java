package com.solvilio.dataman.sdk.exceptions;

/**
 * The device does not know the command (status 101).
 */
public class InvalidCommandException extends Exception {
    public InvalidCommandException(String command, int status) {
        super(String.format("Invalid command: %s [status %d]", command, status));
    }
}
