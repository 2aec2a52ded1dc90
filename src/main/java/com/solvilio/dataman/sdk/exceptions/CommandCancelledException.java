package com.solvilio.dataman.sdk.exceptions;

/**
 * The command was still pending when its session was torn down.
 */
public class CommandCancelledException extends Exception {
    public CommandCancelledException(String command, int status) {
        super(String.format("Command cancelled: %s [status %d]", command, status));
    }
}
