package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Dispatches session events to the registered listeners by posting them to a Handler.
 */
class EventDispatcher {
    /**
     * All listener callbacks run on this Handler's thread. Each notify method only posts a
     * Runnable and returns, so it never calls a listener on the caller's thread.
     */
    private Handler handler;

    /**
     * A listener field stays null until its setter is called. While it is null, the matching
     * notify method does nothing and posts nothing, so events raised before registration are
     * dropped rather than queued.
     */
    private DataManSession.ExceptionListener onError;
    private DataManSession.OpenListener onConnected;
    private DataManSession.ResultListener onCodeQuality;
    private DataManSession.StatusListener onImageGraphics;
    private DataManSession.TextEventListener onXmlResult;
    private DataManSession.ImageListener onImage;
    private DataManSession.CodeStringListener onReadString;
    private DataManSession.ErrorTextListener onTrainingResult;
    private DataManSession.MessageListener onStatistics;
    private DataManSession.TextListener onUnknownEvent;
    private DataManSession.ProgressListener onResultData;
    private DataManSession.ByteListener onByteData;
    private DataManSession.DisconnectListener onDisconnected;
    private DataManSession.ReadyListener onBusy;
    private DataManSession.ConnectionListener onReady;
    private DataManSession.ConnectedListener onClosed;

    EventDispatcher(Handler handler) {
        this.handler = handler;
    }

    /**
     * Sets the listener notified by notifyOnline.
     *
     * @param handler The listener.
     */
    void setConnectedListener(DataManSession.OpenListener handler) {
        this.onConnected = handler;
    }

    /**
     * Sets the listener notified by notifyError.
     *
     * @param handler The listener.
     */
    void setErrorListener(DataManSession.ExceptionListener handler) {
        this.onError = handler;
    }

    /**
     * Sets the listener notified by notifyDisconnected.
     *
     * @param handler The listener.
     */
    void setDisconnectedListener(DataManSession.DisconnectListener handler) {
        this.onDisconnected = handler;
    }

    /**
     * Sets the listener notified by notifyXmlResult.
     *
     * @param handler The listener.
     */
    void setXmlResultListener(DataManSession.TextEventListener handler) {
        this.onXmlResult = handler;
    }

    /**
     * Sets the listener notified by notifyImageGraphics.
     *
     * @param handler The listener.
     */
    void setImageGraphicsListener(DataManSession.StatusListener handler) {
        this.onImageGraphics = handler;
    }

    /**
     * Sets the listener notified by notifyCodeQuality.
     *
     * @param handler The listener.
     */
    void setCodeQualityListener(DataManSession.ResultListener handler) {
        this.onCodeQuality = handler;
    }

    /**
     * Sets the listener notified by notifyImage.
     *
     * @param handler The listener.
     */
    void setImageListener(DataManSession.ImageListener handler) {
        this.onImage = handler;
    }

    /**
     * Sets the listener notified by notifyReadString.
     *
     * @param handler The listener.
     */
    void setReadStringListener(DataManSession.CodeStringListener handler) {
        this.onReadString = handler;
    }

    /**
     * Sets the listener notified by notifyTrainingResult.
     * @param handler The listener.
     */
    void setTrainingResultListener(DataManSession.ErrorTextListener handler) {
        this.onTrainingResult = handler;
    }

    /**
     * Sets the listener notified by notifyStatistics.
     * @param handler The listener.
     */
    void setStatisticsListener(DataManSession.MessageListener handler) {
        this.onStatistics = handler;
    }

    /**
     * Sets the listener notified by notifyUnknownEvent.
     * @param handler The listener.
     */
    void setUnknownEventListener(DataManSession.TextListener handler) {
        this.onUnknownEvent = handler;
    }

    /**
     * Sets the listener notified by notifyResultData.
     * @param handler The listener.
     */
    void setResultDataListener(DataManSession.ProgressListener handler) {
        this.onResultData = handler;
    }

    /**
     * Sets the listener notified by notifyByteData.
     * @param handler The listener.
     */
    void setByteDataListener(DataManSession.ByteListener handler) {
        this.onByteData = handler;
    }

    /**
     * Sets the listener notified by notifyBusy.
     * @param handler The listener.
     */
    void setBusyListener(DataManSession.ReadyListener handler) {
        this.onBusy = handler;
    }

    /**
     * Sets the listener notified by notifyReady.
     * @param handler The listener.
     */
    void setReadyListener(DataManSession.ConnectionListener handler) {
        this.onReady = handler;
    }

    /**
     * Sets the listener notified by notifyClosed.
     * @param handler The listener.
     */
    void setClosedListener(DataManSession.ConnectedListener handler) {
        this.onClosed = handler;
    }

    /**
     * Notifies event listeners. The method is thread-safe.
     *
     * @param session The session for which the event is fired.
     */
    void notifyOnline(final DataManSession session) {
        // The null check happens on the calling thread when the event is raised. run() reads the
        // field again when the Runnable executes, so a listener replaced in between receives the
        // event, and one cleared in between receives nothing.
        if (this.onConnected != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.OpenListener listener = onConnected;
                    if (listener != null) listener.onOnline(session);
                }
            });
        }
    }

    /**
     * Notifies event listeners. The method is thread-safe.
     *
     * @param session The session for which the event is fired.
     * @param error   The exception instance related to the event.
     */
    void notifyError(final DataManSession session, final Exception error) {
        if (this.onError != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The exception instance is handed to the listener as it is, without wrapping.
                    DataManSession.ExceptionListener listener = onError;
                    if (listener != null) listener.onConnectFailed(session, error);
                }
            });
        }
    }

    /**
     * Notifies event listeners. The method is thread-safe.
     *
     * @param session The session for which the event is fired.
     */
    void notifyDisconnected(final DataManSession session) {
        if (this.onDisconnected != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.DisconnectListener listener = onDisconnected;
                    if (listener != null) listener.onDisconnected(session);
                }
            });
        }
    }

    /**
     * Follows the same posting pattern as notifyOnline. index and dataLen are forwarded
     * unchanged, with no range check.
     */
    void notifyResultData(final DataManSession session, final MessageDirection data, final int index, final int dataLen) {
        if (this.onResultData != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.ProgressListener listener = onResultData;
                    if (listener != null) listener.onProgress(session, data, index, dataLen);
                }
            });
        }
    }

    /**
     * One Runnable is posted per byte. A stream of bytes becomes that many separate listener calls
     * on the handler thread.
     */
    void notifyByteData(final DataManSession session, final byte data) {
        if (this.onByteData != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.ByteListener listener = onByteData;
                    if (listener != null) listener.onErrorByte(session, data);
                }
            });
        }
    }

    /**
     * resultId is forwarded unchanged, in the same way as in notifyXmlResult.
     */
    void notifyReadString(final DataManSession session, final int resultId, final String string) {
        if (this.onReadString != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.CodeStringListener listener = onReadString;
                    if (listener != null) listener.onReadString(session, resultId, string);
                }
            });
        }
    }

    /**
     * currentReportID is forwarded unchanged, in the same way as in notifyImage and notifyImageGraphics.
     */
    void notifyXmlResult(final DataManSession session, final int currentReportID, final String text) {
        if (this.onXmlResult != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.TextEventListener listener = onXmlResult;
                    if (listener != null) listener.onXmlResult(session, currentReportID, text);
                }
            });
        }
    }

    void notifyStatistics(final DataManSession session, final String text) {
        if (this.onStatistics != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.MessageListener listener = onStatistics;
                    if (listener != null) listener.onStatistics(session, text);
                }
            });
        }
    }

    /**
     * The Bitmap is passed by reference and used later on the handler thread. The caller must not
     * recycle or modify bmp after this call.
     */
    void notifyImage(final DataManSession session, final int currentReportID, final Bitmap bmp) {
        if (this.onImage != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.ImageListener listener = onImage;
                    if (listener != null) listener.onImage(session, currentReportID, bmp);
                }
            });
        }
    }

    void notifyImageGraphics(final DataManSession session, final int currentReportID, final String xml) {
        if (this.onImageGraphics != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.StatusListener listener = onImageGraphics;
                    if (listener != null) listener.onImageGraphics(session, currentReportID, xml);
                }
            });
        }
    }

    void notifyTrainingResult(final DataManSession session, final String xml) {
        if (this.onTrainingResult != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.ErrorTextListener listener = onTrainingResult;
                    if (listener != null) listener.onTrainingResult(session, xml);
                }
            });
        }
    }

    void notifyCodeQuality(final DataManSession session, final String xml) {
        if (this.onCodeQuality != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.ResultListener listener = onCodeQuality;
                    if (listener != null) listener.onCodeQuality(session, xml);
                }
            });
        }
    }

    void notifyUnknownEvent(final DataManSession session, final String text) {
        if (this.onUnknownEvent != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.TextListener listener = onUnknownEvent;
                    if (listener != null) listener.onUnknownEvent(session, text);
                }
            });
        }
    }

    void notifyBusy(final DataManSession session) {
        if (this.onBusy != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.ReadyListener listener = onBusy;
                    if (listener != null) listener.onReady(session);
                }
            });
        }
    }

    void notifyReady(final DataManSession session) {
        if (this.onReady != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.ConnectionListener listener = onReady;
                    if (listener != null) listener.onConnection(session);
                }
            });
        }
    }

    void notifyClosed(final DataManSession session) {
        if (this.onClosed != null) {
            // Invoke operation on the handler's thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DataManSession.ConnectedListener listener = onClosed;
                    if (listener != null) listener.onConnected(session);
                }
            });
        }
    }
}
