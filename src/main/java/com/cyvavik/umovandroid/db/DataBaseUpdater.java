/*
 * Migrates the database schema from one version to another. Versions below 52 first go through
 * OldDataBaseUpdater, then UpgradeScripts runs each version's script in order from 415 up, and
 * only after all scripts have run are the per-version follow-up steps applied.
 */
package com.cyvavik.umovandroid.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvavik.umovandroid.service.AgentService;

public class DataBaseUpdater {
    private Context context;
    private OldDataBaseUpdater oldUpdater;
    private UpgradeScripts upgradeScripts;

    public DataBaseUpdater(Context context) {
        this.oldUpdater = new OldDataBaseUpdater(context);
        this.upgradeScripts = new UpgradeScripts();
        this.context = context;
    }

    /**
     * Treats the database as already at 414, so only scripts 415 up to the target run and
     * OldDataBaseUpdater is skipped.
     */
    public void upgradeToVersion(SQLiteDatabase db, int version) {
        upgradeToVersion(db, 414, version);
    }

    public void upgradeToVersion(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 52) {
            oldUpdater.upgradeToVersion(db, oldVersion, newVersion);
        }

        // Every version up to 414 starts from 414: old version 30 runs OldDataBaseUpdater and then
        // scripts from 415, 300 starts at 415, and 420 starts at 421.
        int startVersion = (oldVersion < 415) ? 414 : oldVersion;

        for (int atualVersion = startVersion + 1; atualVersion <= newVersion; atualVersion++) {
            this.upgradeScripts.upgradeDBToVersion(db, atualVersion);
        }
        // Runs once every script has run, since the DAOs it uses read the columns of the newest
        // version. Passing 598 converts the agent attributes to the login type.
        for (int atualVersion = startVersion + 1; atualVersion <= newVersion; atualVersion++) {
            afterUpgradeDBToVersion(atualVersion);
        }
    }

    private void afterUpgradeDBToVersion(int targetVersion) {
        // Only version 598 has a follow-up step; any other version passes with no work.
        if (targetVersion == 598){
            new AgentService(context).convertOldAttributesToLoginType();
        }
    }
}
