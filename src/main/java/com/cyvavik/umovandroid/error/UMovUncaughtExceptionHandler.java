package com.cyvavik.umovandroid.error;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.service.UMovTroublesOnExecutionLogService;

/**
 * Writes every uncaught exception to the troubles-on-execution log file, then hands it on to the
 * handler that was the default when this one was created, so the usual crash handling still runs.
 */
public class UMovUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private UMovApplication application;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public UMovUncaughtExceptionHandler(UMovApplication application) {
        this.application = application;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            new UMovTroublesOnExecutionLogService(application).saveExceptionOnLogFile(e,
                    "Exceção não tratada na thread " + thread.getName());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
