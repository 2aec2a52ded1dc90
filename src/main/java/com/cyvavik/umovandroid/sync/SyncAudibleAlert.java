/*
 * Plays a beep when the sync message contains the localized new-tasks text, then always sleeps
 * half a second.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SoundPlayerService;
import com.cyvavik.umovandroid.util.UMovUtils;

public class SyncAudibleAlert {

    private Context context;
    private String message;

    public SyncAudibleAlert(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public void executeAudibleAlert() {
        String searchString = LanguageService.getValue(context, "message.sync.newTasks");

        // A null message skips the beep but not the pause.
        if (message != null && message.contains(searchString)) {
            SoundPlayerService soundPlayerService = new SoundPlayerService(context, R.raw.beep);
            soundPlayerService.playSound();
        }

        UMovUtils.sleep(500);
    }
}
