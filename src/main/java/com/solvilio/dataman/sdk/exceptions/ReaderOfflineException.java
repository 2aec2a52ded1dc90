package com.solvilio.dataman.sdk.exceptions;

/**
 * The reader is offline and cannot run the command (status 105).
 */
public class ReaderOfflineException extends Exception {
    public ReaderOfflineException(String command, int status) {
        super(String.format("Reader offline: %s [status %d]", command, status));
    }
}
