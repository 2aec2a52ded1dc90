/*
 * Lists activity executions that are completed but not yet sent, behind a downtime constraint.
 * With no such records, a message replaces the screen.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.view.ActivityCompletedHistoricals;

public class ActionShowCompletedHistoricals extends LinkedAction {

	public ActionShowCompletedHistoricals(Activity activity) {
		super(activity, true);
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	@Override
	public void doAction() {
		// The count is checked first, so a zero count shows the "nothing unsent" message without
		// loading the list.
		if(new ActivityHistoricalReadyToBeSentService(getActivity()).getRecordsCount() == 0){
			getResult().setMessage(getActivity().getString(R.string.noExecutionNotSent));
		}else{
			// A second service instance loads every record and passes the list to the screen
			// through a single intent extra.
			DataResult<ActivityHistorical> activityList = new ActivityHistoricalReadyToBeSentService(getActivity()).retrieveAll();
			
			Intent intent = new Intent(getActivity(), ActivityCompletedHistoricals.class);
			intent.putExtra("com.cyvavik.umovandroid.view.ActivityCompletedHistoricals.EXTRA_COMPLETED_HISTORICALS", activityList);
			getResult().setIntent(intent);
		}
	}

	@Override
	public void undoAction() {

	}

    @Override
    public void saveStateForRestore() {

    }
}
