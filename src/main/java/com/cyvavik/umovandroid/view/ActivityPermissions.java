/*
 * Shows the permissions screen and keeps an ActionVerifyPermissions built from the workspace and
 * user intent extras, running it when doReadPermissions is called; back exits through ActionExit.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionExit;
import com.cyvavik.umovandroid.action.ActionVerifyPermissions;
import com.cyvavik.umovandroid.view.lib.TTActivity;

public class ActivityPermissions extends TTActivity {

	private ActionVerifyPermissions actionVerifyPermissions;

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_permissions);
		setBackAction(new ActionExit(this));
		this.actionVerifyPermissions = new ActionVerifyPermissions(this, true, this.getIntent().getStringExtra("workspace"), this.getIntent().getStringExtra("user"));   
	}
	
	public ActivityPermissions(){
		setOnlyDoOnCreate(true);
	}
	
	/**
	 * Takes a View so it can act as a layout click handler, and it relies on the action created in
	 * onCreateBusiness.
	 */
	public void doReadPermissions(View view){
		actionVerifyPermissions.execute();
	}
	
}
