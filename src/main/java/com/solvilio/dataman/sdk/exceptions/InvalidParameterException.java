package com.solvilio.dataman.sdk.exceptions;

/**
 * A parameter of the command is invalid, or the device lacks the feature (status 102).
 */
public class InvalidParameterException extends Exception {
    public InvalidParameterException(String command, int status) {
        super(String.format("Invalid parameter or missing feature: %s [status %d]", command, status));
    }
}
