package com.solvilio.dataman.sdk;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One command sent to the device. It completes exactly once: with the device's response, with an
 * error, or with a TimeoutException when its timeout task runs while it is still pending. The
 * first outcome wins; later ones are dropped. Waiters are released at once, and the listener, if
 * any, is called on the session's handler.
 */
class Command implements Runnable {
    private final DataManSession session;
    private final int id;
    private final String commandText;
    private final byte[] binaryData;
    private final int timeout;
    private final boolean binaryResponse;
    private final DataManSession.ResponseListener listener;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile CommandResponse response;

    /**
     * @param binaryResponse true when the payload of a successful response is the length of binary
     *                       data that follows it.
     */
    Command(DataManSession session, int id, String commandText, byte[] binaryData, int timeout,
            boolean binaryResponse, DataManSession.ResponseListener listener) {
        this.session = session;
        this.id = id;
        this.commandText = commandText;
        this.binaryData = binaryData;
        this.timeout = timeout;
        this.binaryResponse = binaryResponse;
        this.listener = listener;
    }

    int getId() {
        return id;
    }

    String getCommandText() {
        return commandText;
    }

    byte[] getBinaryData() {
        return binaryData;
    }

    int getTimeout() {
        return timeout;
    }

    boolean expectsBinaryResponse() {
        return binaryResponse;
    }

    void complete(final CommandResponse result) {
        synchronized (this) {
            if (response != null) {
                return;
            }
            response = result;
        }
        done.countDown();
        if (listener != null) {
            session.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(session, result);
                }
            });
        }
    }

    void fail(Exception error) {
        complete(new CommandResponse(error));
    }

    /**
     * The timeout task. Only a command still pending fails; one already answered was removed from
     * the pending map by the reader.
     */
    @Override
    public void run() {
        if (session.getPendingCommands().remove(id) != null) {
            fail(new TimeoutException(String.format("Command \"%s\" [#%d] timed out after %d ms", commandText, id, timeout)));
        }
    }

    /**
     * Blocks until the command completes or timeoutMs passes; in the latter case the command is
     * dropped from the pending map and fails with a TimeoutException. Never returns null.
     */
    CommandResponse waitForResponse(int timeoutMs) {
        try {
            if (!done.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                session.getPendingCommands().remove(id);
                fail(new TimeoutException(String.format("Command \"%s\" [#%d] timed out after %d ms", commandText, id, timeoutMs)));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            fail(e);
        }
        return response;
    }
}
