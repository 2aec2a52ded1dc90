package com.solvilio.dataman.sdk.exceptions;

/**
 * The device rejected the command because its checksum was wrong (status 103).
 */
public class ChecksumException extends Exception {
    public ChecksumException(String command, int status) {
        super(String.format("Incorrect checksum: %s [status %d]", command, status));
    }
}
