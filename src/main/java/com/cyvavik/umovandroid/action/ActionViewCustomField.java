/*
 * Lists the given custom fields in an alert titled from the language resources. When one is
 * picked, it puts an intent for the field detail screen on the result.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.CustomFieldImpl;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.ActivityCustomFieldDetailNew;

import java.util.List;

public class ActionViewCustomField extends ActionBehavior {
	
	private List<CustomFieldImpl> customFields;
	

	public ActionViewCustomField(Activity activity, List<CustomFieldImpl> customFields) {
		super(activity, false);
		
		this.customFields = customFields;
	}
	
	@Override
	public void run() {		
		showAlertList(this.customFields, LanguageService.getValue(getActivity(), "task.action.viewCustomField"), false, false);
	}


	@Override
    protected void onSelectItemAlertList(Object itemSelected, int selectedItem) {
		
		Intent intent = new Intent(getActivity(), ActivityCustomFieldDetailNew.class);
		// The chosen item comes from the same list shown in the alert, so the cast to
		// CustomFieldImpl holds.
		intent.putExtra("customField", (CustomFieldImpl)itemSelected);
		getResult().setIntent(intent);
	}
	
}
