package com.solvilio.dataman.sdk;

import com.solvilio.dataman.sdk.exceptions.AuthenticationException;
import com.solvilio.dataman.sdk.exceptions.ConnectorException;

import java.io.IOException;
import java.util.Date;

/**
 * Implements common functionality of DataManSession connectors.
 * Must be inherited to provide device specific implementation.
 */
abstract class BaseConnector implements Connection {
    /**
     * Starts at the epoch and is set on a successful connect and on each read that returns data.
     * write does not update it.
     */
    private Date lastActivity;

    /**
     * Changed under synchronized(this) in connect and disconnect. read and write do not check it.
     */
    protected ConnectionState state;
    protected String username;
    protected String password;
    /**
     * Passed with every logData call, so logged data can be grouped per connection.
     */
    protected int sequence;
    protected DebugLogger logger;

    //region Constructors

    /**
     * Initializes new instance of BaseConnector with user name "admin" and an empty password.
     */
    protected BaseConnector() {
        // Default credentials: user name "admin" and an empty password.
        this("admin", "");
    }

    /**
     * Initializes new instance of BaseConnector.
     *
     * @param username The user name for authentication.
     * @param password The password for authentication.
     */
    protected BaseConnector(String username, String password) {
        this.lastActivity = new Date(0);
        this.sequence = 0;

        this.username = username;
        this.password = password;
    }

    //endregion

    /**
     * Opens a connection if it is closed.
     * The method first opens the physical connection,
     * then tries authenticate using given credentials.
     * The method blocks until connection is
     * established or times for the operation expires.
     *
     * @param username Specifies the user name for authentication.
     * @param password Specifies the password for authentication.
     * @param timeout  Maximum duration of the operation in milliseconds. Set 0 for infinite.
     * @throws ConnectorException      A connector specific exception occurred.
     * @throws AuthenticationException Username or password provided to the connect method was wrong.
     * @throws IOException             An I/O exception occured.
     */
    @Override
    public void connect(String username, String password, int timeout)
            throws ConnectorException, AuthenticationException, IOException {
        // Return without changes if the connection is already established.
        synchronized (this) {
            // An already connected connector returns at once. It keeps its old credentials and
            // does not authenticate again.
            if (this.state == ConnectionState.Connected) return;

            this.state = ConnectionState.Connecting;
            this.username = username;
            this.password = password;

            int currentSeq;
            if (this.logger != null) {
                currentSeq = this.sequence + 1;
            } else {
                currentSeq = this.sequence + 1;
            }
            this.sequence = currentSeq;
            this.log("Connector.connect", String.format("Connecting, timeout = %s...",
                    timeout > 0 ? timeout + "ms" : "infinite"));
            try {
                // Authentication gets whatever is left of the budget. For example, with timeout
                // 3000 and open taking 1000, authenticate receives 2000. A timeout of 0 is passed
                // on as 0, meaning no limit.
                int spent = this.open(timeout);
                if (!this.authenticate(timeout != 0 ? timeout - spent : 0)) {
                    throw new AuthenticationException();
                }
            } catch (Exception ex) {
                // Every failure, including a rejected login, resets the state and closes the
                // physical link before rethrowing. The caller therefore never sees a half-open
                // connector.
                this.state = ConnectionState.Disconnected;
                this.close();
                this.log("Connector.connect", "Failed to connect.");
                throw ex;
            }

            // Connected and lastActivity are set only after both open and authenticate have
            // succeeded.
            this.lastActivity = new Date();
            this.state = ConnectionState.Connected;
            this.log("Connector.connect", "Connection succeeded.");
        }
    }

    /**
     * Closes the connection if it is open.
     *
     * @return true if the connection was open, otherwise false.
     */
    @Override
    public boolean disconnect() {
        // Only a Connected connector is closed. Connecting and Disconnected both return false
        // without touching the link.
        synchronized (this) {
            if (this.state != ConnectionState.Connected) {
                return false;
            }

            this.state = ConnectionState.Disconnecting;
            this.log("Connector.disconnect", "Disconnecting...");
            // An exception from close is logged and swallowed. The state therefore always ends as
            // Disconnected and the method returns true.
            try {
                this.close();
            } catch (Exception ex) {
                this.log("Connector.disconnect", "Exception occured: " + ex.getMessage());
            }

            this.state = ConnectionState.Disconnected;
        }

        this.log("Connector.disconnect", "Disconnection succeeded.");
        return true;
    }

    /**
     * Gets the timestamp of the last transmission.
     *
     * @return Date object that shows when the last transmission has been made either way.
     */
    @Override
    public Date getLastActivity() {
        return this.lastActivity;
    }

    /**
     * Reads data from the input stream into given buffer.
     * The method blocks until at least one byte is read,
     * or when error occurs.
     *
     * @param dataBuffer Buffer for the data.
     * @param startIndex Offset in buffer at which data is written.
     * @param maxLength  Maximum number of bytes to read.
     * @return Number of bytes read, or -1 if an error occured.
     */

    @Override
    public int read(byte[] dataBuffer, int startIndex, int maxLength) {
        // A return of 0 or -1 leaves lastActivity untouched and logs nothing.
        int bytesRead = this.readRawBlocking(dataBuffer, startIndex, maxLength);
        if (bytesRead > 0) {
            this.lastActivity = new Date();
            this.logData(true, dataBuffer, startIndex, bytesRead);
        }

        return bytesRead;
    }

    /**
     * Like the read method, reads data from the input stream into given buffer.
     * In this case, the method returns after given time in milliseconds has passed.
     *
     * @param dataBuffer Buffer for the data.
     * @param startIndex Offset in buffer at which data is written.
     * @param maxLength  Maximum number of bytes to read.
     * @param timeoutMs  Timeout value in milliseconds
     * @return Number of bytes read, or -1 if an error occured, or 0 if timeout wait has expired.
     */
    public int readWithTimeout(byte[] dataBuffer, int startIndex, int maxLength, int timeoutMs) {
        // timeoutMs is handed to the subclass readRaw. How it is honoured depends on that
        // subclass.
        int bytesRead = this.readRaw(dataBuffer, startIndex, maxLength, timeoutMs);
        if (bytesRead > 0) {
            this.lastActivity = new Date();
            this.logData(true, dataBuffer, startIndex, bytesRead);
        }

        return bytesRead;
    }

    /**
     * Writes data to the output stream.
     * The method blocks untill all of the data is written.
     *
     * @param dataBuffer  Buffer to write.
     * @param startOffset Index in the buffer array where the data starts.
     * @param length      Length of the data to write.
     * @return true if all of the data is written successfully, otherwise false.
     */

    @Override
    public boolean write(byte[] dataBuffer, int startOffset, int length) {
        try {
            // The data is logged before it is sent, so a failed write still appears in the log.
            // Any exception is turned into false rather than rethrown.
            this.logData(false, dataBuffer, startOffset, length);
            this.writeRaw(dataBuffer, startOffset, length);
        } catch (Exception ex) {
            this.log("Connector.write", "Exception occured: " + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Gets the debug logger of the connector.
     *
     * @return DebugLogger implementation set for the connection.
     */
    @Override
    public DebugLogger getLogger() {
        return this.logger;
    }

    /**
     * A simple logging method. The method calls corresponding method
     * of the logger if the logger is not null and enabled.
     *
     * @param function Name of the function that calls log method.
     * @param message  Message to write.
     */
    protected void log(String function, String message) {
        // isEnabled is asked on every call, so a logger can be switched on or off while connected.
        if (this.logger != null && this.logger.isEnabled()) {
            this.logger.logMessage(function, message);
        }
    }

    /**
     * A simple logging method. The method calls corresponding method
     * of the logger if the logger is not null and enabled.
     *
     * @param incoming Specifies whether it's an incoming message.
     *                 If false, then the message is sent to the device.
     * @param data     Data buffer.
     * @param start    Start of the data.
     * @param length   Length of data.
     */
    protected void logData(boolean incoming, byte[] data, int start, int length) {
        if (this.logger != null && this.logger.isEnabled()) {
            this.logger.logData(this.sequence, incoming, data, start, length);
        }
    }

    /**
     * Authenticates once the connection is opened.
     *
     * @param timeoutMs span for the operation.
     * @return true, if authentication is succeeded.
     */
    protected boolean authenticate(int timeoutMs) throws IOException {
        // The password itself is never logged, only whether it is empty.
        this.log("Connector.authenticate", String.format(
                "Authentication started: username = %s, password = %s, timeout = %d",
                this.username, this.password.isEmpty() ? "[empty]" : "[not empty]", timeoutMs));

        // str collects received bytes as one char each, across reads, until a line ends with LF.
        byte[] readBuffer = new byte[1024];
        String str = "";

        // Write the username and the password
        if (!this.writeLine(this.username + "\r\n")) {
            throw new IOException("Failed to write to stream");
        }

        // The password and the result-type command are sent straight after the user name, without
        // waiting for a prompt.
        this.writeLine(this.password + "\r\n");

        // Set the result type
        this.writeLine("||;1>SET DATA.RESULT-TYPE 0\r\n");

        // Loop for all data coming from the device
        Date endTime = new Date(new Date().getTime() + timeoutMs);
        // The loop stops when endTime passes or a read returns -1, and then authentication fails.
        // A timeoutMs of 0 removes the deadline check.
        while (true) {
            if (!(timeoutMs == 0 || endTime.getTime() - new Date().getTime() > 0)) {
                break;
            }

            // Each read waits at most 5000 ms, so the deadline is checked again between reads. A 0
            // result means nothing arrived yet.
            int bytesRead = readWithTimeout(readBuffer, 0, readBuffer.length, 5000);

            // Read timed out, try again.
            if (bytesRead == 0) {
                continue;
            }
            if (bytesRead == -1) {
                break;
            }

            // Iterate through the read bytes
            for (int i = 0; i < bytesRead; i++) {

                // Append the byte to the string
                str += (char) readBuffer[i];

                // Check if string ends with LF
                if (readBuffer[i] == 0x0a) {

                    // Check if there is Login failed message
                    if (str.contains("Login failed")) {
                        // str is never cleared, so the search covers every line received so far,
                        // not just the last one.
                        return false;
                    }

                    // Check if it is a login succeeded message
                    if (str.contains("Login succeeded"))
                    {
                        // Search for the LF that ends the message.
                        for (int j = i; j < bytesRead; j++) {
                            if (readBuffer[j] == 0x0a) {
                                return true;
                            }
                        }

                        // If the LF character doesn't appear in the current packet
                        while (timeoutMs == 0 || endTime.getTime() - new Date().getTime() > 0) {

                            // Read from stream
                            bytesRead = this.readWithTimeout(readBuffer, 0, readBuffer.length, 5000);

                            if (bytesRead == 0) {
                                continue;
                            }

                            // Something else in the output buffer
                            if (bytesRead != 1) {
                                return false;
                            }

                            // Found LF char, return true.
                            for (int j = 0; j < bytesRead; j++) {
                                if (readBuffer[j] == 0x0a) {
                                    return true;
                                }
                            }
                        }
                    }

                    // In all other cases assume the response is an echo.
                    else
                    {
                        // The first complete line that contains neither phrase ends authentication
                        // with success.
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Writes a string to the stream.
     * @param str String to be written to the stream.
     * @return true if successful.  Otherwise false.
     */
    private boolean writeLine(String str) {
        try {
            // In US-ASCII, characters that cannot be mapped become '?'. An encoding or write
            // failure yields false.
            byte[] buffer = str.getBytes("US-ASCII");
            return this.write(buffer, 0, buffer.length);
        } catch (Exception ignored) {}

        return false;
    }

    /**
     * Connects to the device. Must be implemented in device specific inherited classes.
     *
     * @param timeoutMs span for the operation.
     * @return Time (in milliseconds) spent for opening the connection.
     * @throws ConnectorException A connector specific exception occurred.
     * @throws IOException        An input/output exception occurred.
     */
    protected abstract int open(int timeoutMs) throws ConnectorException, IOException;

    /**
     * Disconnects from the device. Must be implemented in device specific inherited classes.
     *
     * @throws IOException A connector specific exception occurred.
     */
    protected abstract void close() throws IOException;

    /**
     * Reads the data from input stream and fills given buffer.
     * The method blocks until at least one byte is read, or an error occurs.
     *
     * @param buffer      Buffer for the data.
     * @param startOffset Offset in buffer where data is written.
     * @param maxLength   Maximum number of bytes to read.
     * @return Number of bytes read, or -1 if an error occured.
     */
    protected abstract int readRawBlocking(byte[] buffer, int startOffset, int maxLength);

    /**
     * Like the readRawBlocking method, reads data from the input stream and fills given buffer.
     * In this case, the method returns when the given timeout has expired.
     * @param buffer      Buffer for the data.
     * @param startOffset Offset in buffer where data is written.
     * @param maxLength   Maximum number of bytes to read.
     * @param timeoutMs   Timeout value in milliseconds
     * @return Number of bytes read, or -1 if an error occured, or 0 if timeout wait has expired.
     */
    protected abstract int readRaw(byte[] buffer, int startOffset, int maxLength, int timeoutMs);

    /**
     * Writes data to the output stream.
     * The method blocks untill all of the data is written.
     *
     * @param buffer Buffer to write.
     * @param offset Offset in the buffer array where data starts.
     * @param length Length of the data to write.
     * @throws IOException An I/O error occurred.
     */
    protected abstract void writeRaw(byte[] buffer, int offset, int length) throws IOException;
}
