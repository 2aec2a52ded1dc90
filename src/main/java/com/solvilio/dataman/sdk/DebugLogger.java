/*
 * Receives connector diagnostics; BaseConnector checks isEnabled before each message or data
 * entry.
 */
package com.solvilio.dataman.sdk;

public interface DebugLogger {
    boolean isEnabled();

    int getLogLevel();

    void logMessage(String method, String message);

    void logData(int sequence, boolean incoming, byte[] data, int offset, int count);
}
