package com.cyvavik.umovandroid.expressions;

import android.util.Log;

import com.cyvavik.umovandroid.lib.expressions.ExpressionLog;

/**
 * Writes the begin and end lines of formula runs to the Android log.
 */
public class ExpressionLogWriter implements ExpressionLog.Writer {

    private static final String TAG = "uMov";

    @Override
    public void writeLog(String message) {
        Log.d(TAG, message);
    }
}
