package com.solvilio.dataman.sdk.exceptions;

/**
 * The device refused the user name or password given to connect.
 */
public class AuthenticationException extends Exception {
    public AuthenticationException() {
        super("Authentication failed");
    }
}
