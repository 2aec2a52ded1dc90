/*
 * Keeps one SQLiteOpenHelper for the app's database and one open SQLiteDatabase handle that DAOs
 * and services get through getSqLiteDatabase or getReadableDatabase. The schema version comes from
 * VersionService; onCreate hands a new database to DataBaseCreator, and onUpgrade either migrates
 * through DataBaseUpdater or deletes the database file, which the constructor then notices and
 * recreates. The manager also runs transactions on the same handle and clears table contents when
 * data is reset.
 */
package com.cyvavik.umovandroid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.VersionService;

import java.util.ArrayList;
import java.util.List;

public class DataBaseManager extends SQLiteOpenHelper {

    /**
     * Set by the constructor as well as by getInstance, so upgrade code run during construction
     * already finds it.
     */
    private static DataBaseManager instance = null;
    private SQLiteDatabase database = null;
    private Context context;

    private static final String DATABASE_NAME = "UMOV.db";

    public static synchronized DataBaseManager getInstance(
            Context context) {
        return getInstance(context, DATABASE_NAME);
    }

    /**
     * The name only matters on the first call; later calls return the existing instance whatever
     * name they pass.
     */
    public static synchronized DataBaseManager getInstance(
            Context context, String databaseName) {
        if (instance == null) {
            DataBaseManager.instance = new DataBaseManager(context, databaseName);
        }
        return instance;
    }

    /**
     * Locks on the singleton and reopens the handle if it was closed, for example after
     * closeDataBase.
     */
    public SQLiteDatabase getSqLiteDatabase() {
        synchronized (instance) {
            if (this.database == null || !this.database.isOpen()) {
                this.database = this.getWritableDatabase();
            }

            return this.database;
        }
    }

    private DataBaseManager(Context context, String databaseName) {
        super(context, databaseName, null,
                getCurrentDBVersion(context));
        this.context = context;
        // Set before opening, so an upgrade step that goes through the DAOs (598 converts the
        // agent) reaches this manager and, through getReadableDatabase, the database in upgrade.
        DataBaseManager.instance = this;
        // Opening runs onCreate or onUpgrade when the stored version differs from the current one.
        this.database = getWritableDatabase();
        // onUpgrade deletes the file of a database it does not migrate; opening again creates it.
        if (!context.getDatabasePath(databaseName).exists()) {
            // Closing drops the helper's cached handle to the deleted file, so the next open
            // creates a new file through onCreate.
            close();
            this.database = getWritableDatabase();
        }

    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // While onUpgrade runs, the helper is still opening and the base method would fail on the
        // recursive open; returning the held handle, which onUpgrade sets to the database being
        // upgraded, lets DAO calls work there.
        return database != null && database.isOpen() ? database : super.getReadableDatabase();
    }

    /**
     * Callers pair this with endDataBaseTransaction on the same thread, calling
     * setTransactionSuccessful in between, or the work is rolled back.
     */
    public void beginDatabaseTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    public void endDataBaseTransaction() {
        getWritableDatabase().endTransaction();
    }

    /**
     * Deletes the file by the fixed name UMOV.db whatever name was given to getInstance, then
     * drops the cached system parameters and the custom theme. onUpgrade calls this while the
     * database is still being opened.
     */
    public void dropTables() {
        closeDataBase();
        context.deleteDatabase("UMOV.db");
        SystemParametersService.releaseInstanceSystemParameters();
        new CustomThemeService(context).setCustomTheme(null);
    }

    public void closeDataBase() {
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }

    /**
     * Deletes rows but keeps the tables; uses the held handle, which the constructor opens.
     */
    public void deleteTablesContent(List<String> tableNames) {
        for (String tableName : tableNames) {
            database.execSQL("DELETE FROM " + tableName);
        }
    }

    public void deleteTablesContentOnDataReset(boolean withHistoricOrAgent) {
        deleteTablesContent(getTablesToBeDropedOnDataReset(withHistoricOrAgent));
    }

    /**
     * The first list holds configuration and working data; the flag adds the agent, system
     * parameters and the historical tables that keep records of work done.
     */
    public List<String> getTablesToBeDropedOnDataReset(boolean withHistoricOrAgent) {
        List<String> result = new ArrayList<String>();

        result.add("ACTIVITYTASK");
        result.add("ENABLEDACTIVITY");
        result.add("FIELD");
        result.add("ITEM");
        result.add("ITEMGROUP");
        result.add("LANGUAGE");
        result.add("LOCATION");
        result.add("LOCATIONFIELD");
        result.add("LOCATIONFIELDVALUE");
        result.add("SECTION");
        result.add("TASK");
        result.add("TASKCONFERENCE");
        result.add("VALIDATIONEXPRESSION");
        result.add("VALUEEXPRESSION");
        result.add("CUSTOMTHEME");
        result.add("MASTERGROUP");
        result.add("ACTIVITYTYPE");
        result.add("TASKACTIVITYTASKRELATIONSHIP");
        result.add("CUSTOMENTITY");
        result.add("CUSTOMENTITYENTRY");
        result.add("CUSTOMFIELD");
        result.add("CUSTOMFIELDVALUE");
        result.add("DASHBOARD");
        result.add("EXECUTIONSTATE");
        result.add("ANCESTORACTIVITYTASK");
        result.add("INFOHISTORICAL");
        result.add("ITEMMIX");
        result.add("LOCATIONTYPE");
        result.add("GEOCOORDINATECAPTUREPOLICY");
        result.add("MULTIMEDIALINKS");
        result.add("MESSAGE");
        result.add("CONFIRMREADMESSAGE");
        result.add("MESSAGEHISTORICAL");
        result.add("CONVERSATIONMESSAGE");
        result.add("SECTIONITEM");
        result.add("SECTIONITEMGROUP");
        result.add("SUSPENDEDACTIVITYANDTASK");
        result.add("TaskExceededExecutionTime");
        result.add("CHECKINCHECKOUTDATA");
        result.add("ITEMSTAGS");
        result.add("DELETEDTASKS");
        result.add("FEATURETOGGLE");
        result.add("ACTIVITYLOCATIONMIX");
        result.add("TASKTYPE");
        result.add("CONNECTOR");
        result.add("ACTION");
        result.add("PLATFORMEVENT");
        result.add("SEARCHITEMSSETTINGS");
        result.add("MOBILEPARAMETERS");
        result.add("WORKINGJOURNEY");
        result.add("TIMEWORKINTERVALS");

        if (withHistoricOrAgent) {
            result.add("AGENT");
            result.add("SYSTEMPARAMETERS");
            result.add("ACTIVITYHISTORICAL");
            result.add("FIELDHISTORICAL");
            result.add("PHOTOHISTORICAL");
            result.add("GEOPOSITIONHISTORICAL");
            result.add("ACTIVITYHISTORICALREADYTOBESENT");
            result.add("FIELDHISTORICALREADYTOBESENT");
            result.add("MEDIAHISTORICALREADYTOBESENT");
            result.add("TASKEXECUTIONHISTORICAL");
            result.add("DUPLICATEDTASKHISTORICAL");
        }

        return result;
    }

    /**
     * Reads table_info, whose column 1 is the column name, and compares it with exact case. Blank
     * arguments or a failed query give true; a missing table gives an empty cursor and so false.
     */
    public static boolean isColumnExists(SQLiteDatabase db, String tableName, String columnToCheck) {
        String query;
        boolean result = true;

        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(columnToCheck)) {
            query = String.format("PRAGMA table_info('%s');", tableName);

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(query, null);
                // Cleared only once the query has run, so a lookup that is skipped keeps the
                // default of true.
                result = false;
                if (cursor.moveToFirst()) {
                    do {
                        if (cursor.getString(1).equals(columnToCheck)) {
                            result = true;
                            break;
                        }
                    }
                    while (cursor.moveToNext());
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // A failed lookup is treated as if the column exists
                result = true;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DataBaseCreator dataBaseCreator = new DataBaseCreator(context);
        dataBaseCreator.createDatabase(db, getCurrentDBVersion(context));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 and downgrades are not migrated: 1 to 600 or 600 to 598 deletes the data,
        // while 500 to 600 migrates.
        boolean isValidUpgrade = oldVersion != 1 && newVersion >= oldVersion;
        if (!isValidUpgrade) {
            // The file is deleted while the open is still going on; the constructor sees it
            // missing and reopens.
            dropTables();
            SyncCounterAndVerbasService.getInstance(context).clear();
        } else {
            // Set before the updater runs so getReadableDatabase hands this database to DAOs used
            // by upgrade steps.
            this.database = db;
            new DataBaseUpdater(context).upgradeToVersion(db, oldVersion, newVersion);
        }
    }

    private static int getCurrentDBVersion(Context context) {
        return new VersionService(context).getCurrentDBVersion();
    }
}
