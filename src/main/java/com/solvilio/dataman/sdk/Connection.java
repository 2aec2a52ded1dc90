/*
 * Declares what a device link offers: connecting with credentials and a millisecond timeout,
 * disconnecting, byte-range reads and writes, the time of last traffic and the logger in use.
 */
package com.solvilio.dataman.sdk;

import com.solvilio.dataman.sdk.exceptions.AuthenticationException;
import com.solvilio.dataman.sdk.exceptions.ConnectorException;

import java.io.IOException;
import java.util.Date;

interface Connection {
    void connect(String username, String password, int timeoutMs)
            throws ConnectorException, AuthenticationException, IOException;

    boolean disconnect();

    Date getLastActivity();

    int read(byte[] dataBuffer, int startIndex, int maxLength);

    boolean write(byte[] dataBuffer, int startIndex, int length);

    DebugLogger getLogger();
}
