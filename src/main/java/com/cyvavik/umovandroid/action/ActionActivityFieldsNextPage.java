/*
 * Validates the current fields page through the inherited validation flow and, once validation
 * succeeds, moves forward by showing the next page of fields for the current section. The page
 * counter handed on is validationMode plus one, together with the going-forward mode and the flag
 * saying whether any screen has already been shown.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;

public class ActionActivityFieldsNextPage extends ActionActivityFieldsValidate{

	private boolean someScreenWasShowed;
	private boolean mustBackToSectionsAndConference;

	public ActionActivityFieldsNextPage(Activity activity, int validationMode, boolean someScreenWasShowed) {
		super(activity, validationMode);
		this.someScreenWasShowed = someScreenWasShowed;
	}

	@Override
	protected void executeSuccessfulFlowAfterValidate() {
		// For example, after validating with validationMode 2 the show-fields action gets 3.
		ActionShowFields showFields = new ActionShowFields(getActivity(), validationMode + 1, ActionShowFields.MODE_GOING_FORWARD, someScreenWasShowed, TaskExecutionManager.getInstance().getCurrentSection());
		showFields.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
		getResult().setNextAction(showFields);
	}
	
	public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
		this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
	}
}
