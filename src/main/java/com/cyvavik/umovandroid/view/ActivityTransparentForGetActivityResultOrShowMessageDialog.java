/*
 * A transparent activity that acts on the int extra USE_ACTIVITY_AT_THE_MOMENT. Only the
 * FAKE_GPS_VALIDATION key is handled: a message about fake GPS is shown, and its callback opens
 * the system developer settings and finishes this activity.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.type.UseActivityTransparentAtTheMoment;

public class ActivityTransparentForGetActivityResultOrShowMessageDialog extends AppCompatActivity {
	
	public static String USE_ACTIVITY_AT_THE_MOMENT = "USE_ACTIVITY_AT_THE_MOMENT";

    private int isMoment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_transparent);
            // The extra defaults to 0 when missing; only a value equal to the FAKE_GPS_VALIDATION
            // key leads to a dialog.
            isMoment = getIntent().getIntExtra(USE_ACTIVITY_AT_THE_MOMENT, 0);
    }
    
    @Override
    protected void onResume() {
            super.onResume();
            // The check runs in onResume, so the dialog appears again each time the activity comes
            // back to the front.
            if (UseActivityTransparentAtTheMoment.FAKE_GPS_VALIDATION.getKey() == isMoment){
            	showMessageDialogAtValidationFakeGps();
            }
    }   
    
    private void showMessageDialogAtValidationFakeGps() {
    	MaterialDesignShowMessageService showMessage = MaterialDesignShowMessageService.getInstance(this);
    	showMessage.showSimpleMessage(null, LanguageService.getValue(this, "gps.message.fakeGps"), this.getCallback(), false, null);
    }
    
    private void goToApplicationDevelopmentSettings(){
    	Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
    	// FLAG_ACTIVITY_NO_HISTORY keeps the settings screen off the back stack once the user
    	// leaves it.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(intent ,0);
    }

    private Runnable getCallback(){	
		return new Runnable() {
			public void run() {
				goToApplicationDevelopmentSettings();
				// The activity finishes right after starting the settings screen, so it doesn't
				// remain behind it.
				finish();
			}
		};
    }

}
