/*
 * Runs the accelerated-activity step as a kind of activity-task selection. flow passes control to
 * a proxy action: a Stemac-specific executor when AgentService reports that environment, and
 * ActionExecuteAcceleratedActivity4 otherwise. On rollback, it puts an intent on the current
 * result that is built from all the task's activities.
 */
package com.cyvavik.umovandroid.action.acceleratedactivity;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.ActionExecuteActivityTaskStemac;
import com.cyvavik.umovandroid.action.ActionSelectActivityTask;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.util.FlowWithManyActivities;

/**
 * Realiza o flow da atividade acelerada 
 */
public class ActionExecuteAcceleratedActivity3 extends ActionSelectActivityTask {

	/**
	 * The constructor stores this, and only the rollback uses it to build the fallback intent.
	 */
	private DataResult<ActivityTask> allActivitiesFromTask;
	
	
	public ActionExecuteAcceleratedActivity3(Activity activity, ActivityTask activityTask, DataResult<ActivityTask> allActivitiesFromTask) {
		super(activity, activityTask);		
		this.allActivitiesFromTask = allActivitiesFromTask;
	}

	@Override
	protected void flow() {
		AgentService agentService = new AgentService(getActivity());
		
		if ( agentService.isStemacEnvironment() ) {
			
		    executeProxyAction( new ActionExecuteActivityTaskStemac(getActivity()) );
		
		} else {
		    
		    executeProxyAction( new ActionExecuteAcceleratedActivity4(getActivity()) );
	    
		}
	}
	
	@Override
	protected void acceleratedActivityRollBack(String errorMessage) {		
		// The rollback ignores errorMessage and sends the user to the multi-activity flow.
		Intent nextIntent = new FlowWithManyActivities(getActivity()).generalFlowWithManyActivitiesTask( allActivitiesFromTask );
      		
		getResult().setIntent( nextIntent );
	} 
}
