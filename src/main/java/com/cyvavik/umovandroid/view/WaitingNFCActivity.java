/*
 * Screen that waits for an NFC read: the stored NFC value is cleared on create, and each resume
 * finishes with RESULT_OK once the application holds a value again.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class WaitingNFCActivity  extends TTActionBarActivity {

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
	
		setContentView(R.layout.activity_waiting_nfc);
		setBackAction(new ActionBack(this));
		getUMovApplication().setNFCCollectedValue(null);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if (getUMovApplication().getNFCCollectedValue()!=null){
			setResult(RESULT_OK);
			finish();
		}else {
			getUMovApplication().setLastActivity(this.getClass().toString());
		}
	}
}
