/*
 * Decides whether a foreground sync is needed and records when the last sync happened. A sync is
 * needed when background sync is off and either the automatic period has passed since the last
 * recorded sync or the application reports a pending sync. The last sync time is kept in private
 * shared preferences; saveLastSyncDateTime writes it and the period check reads it.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyvavik.umovandroid.view.lib.TTActivityBase;

import java.util.Date;

public class SyncService {

    public SyncService() {
    }
    
    public boolean mustDoForegroundAutomaticSync(Activity activity) {
    	ServiceProvider serviceProvider = new ServiceProvider(activity);
    	SystemParametersService service = serviceProvider.getService(SystemParametersService.class);
    	boolean sendAndReceiveDataInBackground = service.getSystemParameters().isSendAndReceiveDataInBackground();
    	
    	// With background sync on, no foreground sync is started, even if a sync is pending.
    	if( sendAndReceiveDataInBackground ) {
    		return false;
    	}

        long intervalPeriod = this.getPeriod(service.getSystemParameters().getAutomaticSyncPeriod());

        final boolean AUTOMATIC_SYNC = this.useAutomaticSync(intervalPeriod) && this.automaticSyncIsEarlierThanTheLastSetPeriod(activity, intervalPeriod);
        final boolean HAS_PENDING_SYNC = this.hasPendingSync(activity);

        boolean needSync = false;

        if (AUTOMATIC_SYNC) {
            needSync = true;
        }
        if (HAS_PENDING_SYNC) {
            needSync = true;
        }

        return needSync;
    }

    private boolean automaticSyncIsEarlierThanTheLastSetPeriod(Activity activity, long period) {
        Date currentDate = new Date();
        SharedPreferences sharedPreference = activity.getSharedPreferences("com.cyvavik.umovandroid.sync.lastsync", Context.MODE_PRIVATE);
        long lastSyncTimeInMiliseconds = sharedPreference.getLong("lastSyncMiliseconds", 0);

        // A stored 0, meaning no sync recorded yet, never counts as overdue. Example: with a
        // period of 300000 ms and the last sync 400000 ms ago, the result is true.
        return lastSyncTimeInMiliseconds != 0 && (currentDate.getTime() - lastSyncTimeInMiliseconds) > period ? true : false;
    }

    private boolean hasPendingSync(Activity activity) {
    	// The activity must be a TTActivityBase, or the cast throws ClassCastException.
    	return ((TTActivityBase)activity).getUMovApplication().isPendingSync();
    }

    public void saveLastSyncDateTime(Context context) {
        Date currentDate = new Date();

        SharedPreferences sharedPreference = context.getSharedPreferences("com.cyvavik.umovandroid.sync.lastsync", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putLong("lastSyncMiliseconds", currentDate.getTime());
        editor.commit();
    }

    private boolean useAutomaticSync(long period) {
        return period > 0 ? true : false;
    }

    public long getPeriod(int automaticSyncPeriod) {
        // Converts minutes to milliseconds using int arithmetic, then widens the result to long.
        // Example: 5 becomes 300000.
        return automaticSyncPeriod * 60000;
    }
}
