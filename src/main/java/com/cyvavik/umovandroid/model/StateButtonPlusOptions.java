/*
 * Persists one boolean flag under the key "stateButtonPlusOptions" in a private SharedPreferences
 * file named after this class's full name; reads return false until a value has been saved.
 */
package com.cyvavik.umovandroid.model;

import android.content.Context;
import android.content.SharedPreferences;

public class StateButtonPlusOptions {
	
	private Context context;
	
	public StateButtonPlusOptions(Context context) {
		this.context = context;
	}
	
	public void saveStateButtonPlusOptions(boolean value){
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("stateButtonPlusOptions", value);
		// commit() writes to storage synchronously on the calling thread before it returns.
		editor.commit();
	}
	
	public boolean isStateButtonPlusOptions(){
		return getSharedPreferences().getBoolean("stateButtonPlusOptions", false);
	}

	private SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences("com.cyvavik.umovandroid.model.StateButtonPlusOptions", Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}

}
