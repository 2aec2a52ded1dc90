/*
 * Sends the language waiting to be applied as a one-field HistoricalRecord, then clears it on the
 * application object so a later call does not send it again.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.UMovApplication;

public class SettingsSync extends EntityHistoricalDataGenerator {
	
	static int initialValue = 1;
	
	/** Contexto atual. */
	private Context context;

	public SettingsSync(StringBuilder entityData, Context context) {
		super("CONFIGURACOES", entityData);

		this.context = context; 
		
	}

	@Override
	public void generateRecordsData() {
		UMovApplication application = (UMovApplication)  this.context.getApplicationContext();
		
		HistoricalRecord historicalRecord = new HistoricalRecord();
		// A null languageToUpdate throws NullPointerException here, so this must run only while a
		// language is pending.
		String valueToSend = application.getLanguageToUpdate().getLocaleId();
		application.setLanguageToUpdate(null);
		historicalRecord.addField(valueToSend);
		addRecord(historicalRecord);
	}

}
