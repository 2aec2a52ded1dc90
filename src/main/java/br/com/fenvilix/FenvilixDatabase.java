/*
 * Opens the SDK's SQLite file fenvilix.db at schema version 1 and creates its four tables on first
 * use. Callers get the writable database through get, which keeps one helper for the current
 * application context.
 */
package br.com.fenvilix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's own database: positions and zones (the DAOs' tables), the hits it recorded and the
 * push messages of its inbox.
 */
class FenvilixDatabase extends SQLiteOpenHelper {

    static final String HIT = "HIT";
    static final String MESSAGE = "MESSAGE";

    private static FenvilixDatabase instance;
    private static Context instanceContext;

    // One helper per application context
    static synchronized SQLiteDatabase get(Context context) {
        // Keying on the application context lets activities and services share one helper;
        // synchronized keeps two threads from creating helpers at once.
        Context app = context.getApplicationContext();
        if (instance == null || instanceContext != app) {
            // Closing the old helper also closes the database it handed out, so callers holding
            // that database lose it.
            if (instance != null) {
                instance.close();
            }
            instance = new FenvilixDatabase(app);
            instanceContext = app;
        }
        return instance.getWritableDatabase();
    }

    private FenvilixDatabase(Context context) {
        super(context, "fenvilix.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + GeoLocationDAO.TABLENAME + " (LAT REAL, LNG REAL, TIME INTEGER)");
        db.execSQL("CREATE TABLE " + GeozoneDAO.TABLENAME + " (ALIAS TEXT, LAT REAL, LNG REAL, RADIUS REAL)");
        db.execSQL("CREATE TABLE " + HIT + " (ALIAS TEXT, PUSH_ID TEXT, CATEGORY TEXT, LABEL TEXT, ACTION TEXT, EXTRA TEXT, TIME INTEGER)");
        // READ and HIDDEN default to 0, which the inbox queries rely on for newly saved messages.
        db.execSQL("CREATE TABLE " + MESSAGE + " (PUSH_ID TEXT, ALIAS TEXT, TITLE TEXT, MESSAGE TEXT, PAYLOAD TEXT, TIME INTEGER, READ INTEGER DEFAULT 0, HIDDEN INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
