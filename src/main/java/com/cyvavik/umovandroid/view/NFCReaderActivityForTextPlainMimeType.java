/*
 * Reads the text of an NFC tag from an NDEF discovery intent, stores it as the application's
 * collected NFC value and then closes at once.
 */
package com.cyvavik.umovandroid.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.input.NFCReader;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

/**
 * Activity that reads the text of NFC tags and stores it as the collected NFC value.
 * 
 */
public class NFCReaderActivityForTextPlainMimeType extends TTActionBarActivity {

	public static final String MIME_TEXT_PLAIN = "text/plain";
	public static final String TAG = "NfcDemo";

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_nfc_reader);
		String lastActivity = this.getUMovApplication().getLastActivity();
		if (lastActivity != null) {

			// Class.toString gives "class " followed by the full name, so the recorded last
			// activity must use that same form. Without a match nothing is read.
			if (lastActivity.equals(WaitingNFCActivity.class.toString())) {
				Intent intent = getIntent();
				if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
					String type = intent.getType();
					Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					NFCReader reader = new NFCReader();
					String readText = reader.readText(tag, type);
					this.getUMovApplication().setNFCCollectedValue(readText);
				}
			}
		}

		// Runs on every path, so this screen never stays open, whether or not a value was stored.
		finish();
	}

}
