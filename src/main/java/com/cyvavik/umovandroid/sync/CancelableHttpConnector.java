/*
 * Wraps HttpConnector so that a request can be abandoned. connect runs the request on a worker
 * thread while the caller polls every 250 ms. Polling ends when the worker finishes or another
 * thread calls cancel. A cancelled call returns an unsuccessful result marked canceled, while the
 * worker thread goes on running. Each instance allows one connect.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;

public class CancelableHttpConnector {
    private HttpConnector connector;
    private boolean canceled = false;
    private boolean executed;
    /**
     * Volatile so that the polling loop sees the change made by the worker or by cancel.
     */
    private volatile boolean finished = false;

    public CancelableHttpConnector(Context context) {
        this.connector = new HttpConnector(context);
    }

    public HttpConnectorResult connect(final String url, final String dataAsJsonString, final int timeoutMillis, final int maxRetries, final boolean doNotAllowLogInCrittercism) {
        // Reuse is refused because finished and canceled are never reset after a first call.
        checkAlreadyExecuted();

        Thread thread = new Thread() {
            @Override
            public void run() {
                connector.connect(url, dataAsJsonString, timeoutMillis, maxRetries, doNotAllowLogInCrittercism);
                // Locking on the instance orders this write against cancel, so a cancel that
                // arrives after completion changes nothing.
                synchronized (CancelableHttpConnector.this) {
                    finished = true;
                }
            }
        };
        thread.start();

        waitThread();
        if (canceled) {
            return createCanceledResult();
        } else {
            // The worker has finished by now, so the connector holds the result of the completed
            // request.
            return connector.getResult();
        }
    }

    public HttpConnectorResult connectWithoutThread(final String url, final String dataAsJsonString, final int timeoutMillis, final int maxRetries, final boolean doNotAllowLogInCrittercism) {
        // Blocks the caller, cannot be cancelled and does not count as a use for the single-use
        // check.
        return this.connector.connect(url, dataAsJsonString, timeoutMillis, maxRetries, doNotAllowLogInCrittercism);
    }

    public synchronized void cancel() {
        // Once the request has finished, cancel does nothing, so a completed request keeps its
        // real result.
        if (!finished) {
            canceled = true;
            finished = true;
        }
    }

    private HttpConnectorResult createCanceledResult() {
        HttpConnectorResult result = new HttpConnectorResult();
        result.setSuccess(false);
        result.setCanceled(true);
        return result;
    }

    private void waitThread() {
        while (!finished) {
            try {
                // Interrupts are ignored: only finished ends the loop, so the caller may wait up
                // to 250 ms after the request completes.
                Thread.sleep(250);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void checkAlreadyExecuted() {
        if (executed) {
            throw new IllegalStateException("CancelableHttpConnector was already used, create a new instance to use it again.");
        }
        executed = true;
    }
}
