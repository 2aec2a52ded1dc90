package com.solvilio.dataman.sdk.exceptions;

/**
 * The device rejected a parameter of the command (status 104).
 */
public class ParameterRejectedException extends Exception {
    public ParameterRejectedException(String command, int status) {
        super(String.format("Parameter rejected: %s [status %d]", command, status));
    }
}
