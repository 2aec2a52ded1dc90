/*
 * Opens the sections screen in read-only consultation mode for a past activity execution. doAction
 * fills the intent from the historical record's descriptions and ids, adds flags for consultation,
 * collected data, read-only and no sharing, and loads the section list. That list comes from two
 * lookups: the historical record's activity id gives the activity task, and the task gives its
 * sections.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.view.ActivitySectionsAndConference;

import java.util.ArrayList;
import java.util.List;

public class ActionShowActivityHistoricalOnReadOnlyMode extends LinkedAction {

	private ActivityHistorical activityHistorical;
	
	private ActivityTaskService activityTaskService;
	
	private SectionService sectionService;
	
	

	public ActionShowActivityHistoricalOnReadOnlyMode(Activity activity, ActivityHistorical activityHistorical) {
		super(activity);
		this.activityHistorical = activityHistorical;
		this.activityTaskService = new ActivityTaskService(getActivity());
		this.sectionService = new SectionService(getActivity());
	}
	

	@Override
	public void doAction() {
		Intent intent = new Intent(getActivity(), ActivitySectionsAndConference.class);
		intent.putExtra("ActivitySectionsAndConference.EXTRA_ACTIVITY_TASK_DESCRIPTION", activityHistorical.getActivityTaskDescription());
		intent.putExtra("ActivitySectionsAndConference.EXTRA_IS_CONSULTATION_ACTIVITY_TASK", true);
		intent.putExtra("ActivitySectionsAndConference.EXTRA_HAS_COLLECTED_DATA", true);
		// The cast to ArrayList makes putExtra pick its Serializable overload. It requires the
		// service's query result to be an ArrayList at runtime, or a ClassCastException follows.
		intent.putExtra("ActivitySectionsAndConference.EXTRA_CURRENT_SECTIONS", (ArrayList) getSectionsFromActivityTask());
		intent.putExtra("ActivitySectionsAndConference.EXTRA_ACTIVITY_HISTORICAL_ID", activityHistorical.getId());
		intent.putExtra("ActivitySectionsAndConference.EXTRA_TASK_DESCRIPTION", activityHistorical.getLocationDescription());
		intent.putExtra("ActivitySectionsAndConference.EXTRA_TASK_ID", activityHistorical.getTaskId());
		intent.putExtra("ActivitySectionsAndConference.EXTRA_READ_ONLY_MODE", true);
		intent.putExtra("ActivitySectionsAndConference.EXTRA_ALLOWS_SHARE_DATA", false);
		// CLEAR_TOP: if the sections screen is already in the back stack, the screens above it are
		// removed instead of a new copy being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		getResult().setIntent(intent);
	}
	
	/**
	 * Resolves the historical record's activity id to an ActivityTask, then loads that task's
	 * sections.
	 */
	private List<Section> getSectionsFromActivityTask() {
		ActivityTask activityTask = this.activityTaskService.retrieveById(activityHistorical.getActivityId());
		return this.sectionService.retrieveSectionsFromActivity(activityTask).getQueryResult();
	}

	@Override
	public void undoAction() {

	}

    @Override
    public void saveStateForRestore() {

    }
}
