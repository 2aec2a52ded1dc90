/*
 * Appends problem logs to one file in the app's private files directory, each entry a Gson JSON
 * object with content, category and a timestamp, and consecutive entries joined by a comma and
 * newline. getLogFileContent reads the file whole and wraps it in brackets, so the result parses
 * as a JSON array. Writing and reading both lock on the class object, so concurrent calls within
 * one process do not interleave. Exceptions are turned into text from the caller's messages, the
 * exception and each stack frame, and saved with the ERROR category.
 */
package com.cyvavik.umovandroid.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.UMovTroublesOnExecutionLog;
import com.cyvavik.umovandroid.type.UMovTroublesOnExecutionLogCategory;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UMovTroublesOnExecutionLogService extends Service {

    private Context context;

    public UMovTroublesOnExecutionLogService(final Context c) {
        super(c);
        this.context = c;
    }

    public UMovTroublesOnExecutionLog createLog(String content, UMovTroublesOnExecutionLogCategory category) {
        UMovTroublesOnExecutionLog log = new UMovTroublesOnExecutionLog();
        log.setContent(content);
        log.setCategory(category);
        // Uses the default locale and time zone, day/month/year with 24-hour time to the second.
        log.setDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        return log;
    }

    public String convertLogToJSON(UMovTroublesOnExecutionLog log) {
        Gson gson = new Gson();
        return gson.toJson(log); // Convert the Java object to JSON
    }

    public void saveErrorLogFile(String content) {
        saveLogFile(content, UMovTroublesOnExecutionLogCategory.ERROR);
    }

    public void saveLogFile(String content, UMovTroublesOnExecutionLogCategory category) {
        saveLogFile(createLog(content, category));
    }

    public void saveExceptionOnLogFile(Throwable e, String... message) {
        StringBuilder sb = new StringBuilder();
        addMessagesToBuffer(sb, message);
        // Caller messages come first, then the exception text, then one line per frame.
        sb.append(e.toString()).append('\n');
        addStackTraceToBuffer(e.getStackTrace(), sb);
        saveErrorLogFile(sb.toString());
    }

    @SuppressLint("SimpleDateFormat")
    public void saveLogFile(UMovTroublesOnExecutionLog logToSave) {
        // Locks on the Class object rather than this instance, so all instances of this class
        // share the one lock.
        synchronized (getClass()) {
            FileWriter fileWriter = null;
            try {
                // Convert the UMovTroublesOnExecutionLog object into JSON.
                String logJSON = convertLogToJSON(logToSave);
                File logFile = new File(context.getFilesDir(), "uMovTroublesOnExecutionLogFile.log");
                logFile.createNewFile();
                fileWriter = new FileWriter(logFile, true);

                // Separa os logs por virgula
                if (logFile.length() > 0) {
                    fileWriter.write(",\n");
                }
                fileWriter.write(logJSON);
            } catch (Exception e) {
                // Failures are only printed; the caller gets no signal and the entry may be lost.
                e.printStackTrace();
            } finally {
                try {
                    if (fileWriter != null) {
                        fileWriter.close();
                    }
                } catch (Exception e) {

                }
            }

        }
    }

    /**
     * Verifica se o arquivo de log existe
     */
    public boolean logFileExists() {
        return new File(context.getFilesDir(), "uMovTroublesOnExecutionLogFile.log").exists();
    }

    public boolean deleteLogFile() {
        File logFile = new File(context.getFilesDir(), "uMovTroublesOnExecutionLogFile.log");
        return logFile.delete();
    }

    public String getLogFileContent() {
        synchronized (getClass()) {
            FileReader fileReader = null;

            // Stays "" when no file exists; an existing empty file yields "[]".
            StringBuilder buffer = new StringBuilder("");
            try {
                if (logFileExists()) {
                    // Envolve os logs separados por virgula em []
                    buffer.append('[');
                    File logFile = new File(context.getFilesDir(), "uMovTroublesOnExecutionLogFile.log");
                    fileReader = new FileReader(logFile);
                    int charsRead = 0;
                    char[] charBuf = new char[1000];
                    // Reads in 1000-char chunks until read returns -1 at end of file.
                    while ((charsRead = fileReader.read(charBuf)) > 0) {
                        buffer.append(charBuf, 0, charsRead);
                    }
                    buffer.append(']');
                }

            } catch (Exception e) {
                // Não faz nada
            } finally {
                try {
                    if (fileReader != null) {
                        fileReader.close();
                    }
                } catch (Exception e) {
                    // Não faz nada
                }
            }
            return buffer.toString();
        }
    }

    private void addStackTraceToBuffer(StackTraceElement[] stackTraces, StringBuilder sb) {
        if (stackTraces != null) {
            for (StackTraceElement trace : stackTraces) {
                // Each frame is written as its line number, a colon, then the frame's own text.
                sb.append(trace.getLineNumber()).append(": ").append(trace.toString()).append('\n');
            }
        }
    }

    private void addMessagesToBuffer(StringBuilder sb, String... messages) {
        if (messages != null) {
            for (String message : messages) {
                // A null varargs array and null or empty messages are skipped, so no blank lines
                // are added.
                if (!TextUtils.isEmpty(message)) {
                    sb.append(message).append('\n');
                }
            }
        }
    }

    /**
     * Cria um log de erro caso a atividade tenha áudio e o arquivo de áudio não exista
     *
     * @param activityHistorical - Instância do historico da atividade executada;
     */
    public void saveLogWhenAudioFileOnActivityTaskDoesntExistsOnActivityHistorical(ActivityHistorical activityHistorical, String audioDescription) {
        try {
            // Only histories flagged as having audio are checked, and the audio file is looked up
            // by the history's identifier.
            if (activityHistorical.isHasAudioByActivityTask()) {
                String audioFileIdentifier = activityHistorical.getIdentifier();
                if (!new AudioPlayerAndRecorderService(context).audioFileExists(audioFileIdentifier)) {
                    saveLogFile(createLog(audioDescription, UMovTroublesOnExecutionLogCategory.ERROR));
                }
            }
        } catch (Exception ignored) {
            // Erros ao verificar o áudio são ignorados
        }
    }
}
