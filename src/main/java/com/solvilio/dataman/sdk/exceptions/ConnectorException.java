package com.solvilio.dataman.sdk.exceptions;

/**
 * A connector could not open its link to the device, for example because camera access was not
 * granted.
 */
public class ConnectorException extends Exception {
    public ConnectorException(String message) {
        super(message);
    }
}
