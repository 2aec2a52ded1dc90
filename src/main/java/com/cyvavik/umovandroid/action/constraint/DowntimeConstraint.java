/*
 * Constraint that passes an action when DowntimeService.checkDowntime returns true. Otherwise it
 * fails with the localized downtime message and redirects to ActionDowntime.
 */
package com.cyvavik.umovandroid.action.constraint;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionDowntime;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.service.DowntimeService;

public class DowntimeConstraint implements ActionConstraint {

	private Activity context;
	
	public DowntimeConstraint(Activity context) {
		this.context = context;
	}
	
	@Override
	public ActionConstraintResult validate(LinkedAction action) {
		ActionConstraintResult result;

		DowntimeService downtimeService = new DowntimeService(context);
		
		if ( downtimeService.checkDowntime() ) {
			result = new ActionConstraintResult(true);
		}else {
			// Because a message is set, convertToActionResult shows it first and moves to
			// ActionDowntime only after dismissal.
			result = new ActionConstraintResult(false,context.getString(R.string.downtimeMessage));
			result.setRedirectionAction(new ActionDowntime(context));
		}		
		
		return result;
	}


}
