/*
 * Keeps the sync counter and the verbas value in private shared preferences, mirrored in memory
 * and loaded once when the instance is built. Each write goes to preferences first, and the
 * in-memory copy changes only if commit succeeds. getInstance returns a lazily created shared
 * instance and refreshes its context on each call. clear wipes the preferences and drops the
 * instance, so the next getInstance reloads zeros.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvavik.umovandroid.model.SyncCounterAndVerbas;

public class SyncCounterAndVerbasService {

    private SyncCounterAndVerbas syncCounterAndVerbas;
    private SharedPreferences preferences;
    private static SyncCounterAndVerbasService instance;
    private Context context;

    /**
     * The context field is set by getInstance, not here.
     */
    public SyncCounterAndVerbasService(Context context){
        preferences = context.getSharedPreferences("SyncCounterAndVerbasPreference", Context.MODE_PRIVATE);
        this.loadSyncCounterAndVerbas();
    }

    public static SyncCounterAndVerbasService getInstance(Context context) {
        if (instance == null)
            instance = new SyncCounterAndVerbasService(context);

        instance.context = context;

        return instance;
    }

    private void loadSyncCounterAndVerbas() {
        this.syncCounterAndVerbas = new SyncCounterAndVerbas();
        // Missing keys read as 0.
        syncCounterAndVerbas.setSyncCounter(preferences.getLong("syncCounter", 0));
        syncCounterAndVerbas.setVerbas(preferences.getLong("verbas", 0));
    }

    public synchronized void incrementSyncCounter(){
        // Synchronized so that concurrent increments each count. Example: a counter of 41 is
        // written as 42 and then updated in memory.
        this.setSyncCounter(syncCounterAndVerbas.getSyncCounter() + 1);
    }

    private void setSyncCounter(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("syncCounter", value);
        if (editor.commit())
            this.syncCounterAndVerbas.setSyncCounter(value);
    }

    public synchronized void setVerbas(long value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("verbas", value);
        if (editor.commit())
            this.syncCounterAndVerbas.setVerbas(value);
    }



    public long getSyncCounter(){
        return this.syncCounterAndVerbas.getSyncCounter();
    }

    public long getVerbas() {
        return this.syncCounterAndVerbas.getVerbas();
    }

    public void loadSyncCounterAndVerbasFromSystemParameters() {
        VersionService versionService = new VersionService(this.context);

        // Only when the stored version is below 550 are the values copied from system parameters,
        // overwriting the current ones.
        if (versionService.storedVersionLessThan(550)) {
            SystemParametersService systemParametersService = new SystemParametersService(this.context);
            SyncCounterAndVerbas syncCounterAndVerbas = systemParametersService.getSyncCounterAndVerbasFromSystemParameters();

            this.setSyncCounter(syncCounterAndVerbas.getSyncCounter());
            this.setVerbas(syncCounterAndVerbas.getVerbas());
        }
    }


    public void clear() {
    	SharedPreferences.Editor edit = this.preferences.edit();
    	
    	edit.clear();
    	edit.commit();
    	
    	instance = null;
	}
}
