/*
 * Plays the bundled beep sound on request, creating a new SoundPlayerService from the stored
 * context each time.
 */
package com.cyvavik.umovandroid.expressions;

import android.content.Context;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.service.SoundPlayerService;

public class MediaPlayerImpl {
	
	private Context context;

	public MediaPlayerImpl(Context context){
		this.context = context;
	}
	
	public void playAlertSound(){
		new SoundPlayerService(context, R.raw.beep).playSound();
	}
}
