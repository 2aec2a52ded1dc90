/*
 * Decides how to continue when the app is opened by another app with a workspace and user. With no
 * agent on the app, or with the same credentials, it goes straight to permission verification;
 * otherwise it must deal with the current agent's local data first. Incomplete activity
 * historicals require a confirmation: confirming sends pending data or clears local data, while
 * declining finishes the activity. Otherwise pending ready-to-be-sent data leads to
 * ActionSendDataWhenChangeUserFromAnotherApp, and with nothing local the data is cleared before
 * permission verification.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionFlowWhenUMovWasOpennedFromAnotherApp extends LinkedAction{
	
	private AgentService agentService;
	private ActivityHistoricalService activityHistoricalService;
	private ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService;
	private MediaHistoricalReadyToBeSentService mediaHistoricalReadyToBeSentService;
	private GeoPositionHistoricalService geoPositionHistoricalService;	
	private ClearDataService clearDataService;
	/**
	 * Workspace and user received from the other app; they are compared with the current agent's
	 * login and forwarded to the next actions.
	 */
	private String workspaceFromAnotherApp;
	private String userFromAnotherApp;
	
	public ActionFlowWhenUMovWasOpennedFromAnotherApp(Activity activity, String workspaceFromAnotherApp, String userFromAnotherApp){
		super(activity, true);
		
		this.agentService = new AgentService(this.getActivity());
		this.activityHistoricalService = new ActivityHistoricalService(this.getActivity());
		this.activityHistoricalReadyToBeSentService = new ActivityHistoricalReadyToBeSentService(this.getActivity());
		this.mediaHistoricalReadyToBeSentService = new MediaHistoricalReadyToBeSentService(this.getActivity());
		this.geoPositionHistoricalService = new GeoPositionHistoricalService(this.getActivity());
		this.clearDataService = new ClearDataService(this.getActivity());
		this.workspaceFromAnotherApp = workspaceFromAnotherApp;
		this.userFromAnotherApp = userFromAnotherApp;
	}

	@Override
	public void undoAction() {}
	@Override
	public void saveStateForRestore() {}
	@Override
	public void doAction() {
		if(this.agentService.thereIsAgentOnApp()){
			// The same user and workspace keep the local data untouched.
			if(this.areSameLoginCredentials()){
				this.goToPermissionsVerification();
			}
			else if(this.thereAreIncompletedHistoricals()){
				this.getResult().setMessage(
						new ActionMessage(LanguageService.getValue(
								this.getActivity(), "general.message"),
								getActivity().getString(R.string.changeUserFromAnotherAppWhenThereAreIncompletedDataMessage),
								ActionMessageType.CONFIRMATION,
								new ActionMessage.ActionMessageCallback() {
									@Override
									public void onMessageDismissed(boolean confirmed) {
										// On confirmation, the same pending-data check used below
										// decides between sending and clearing.
										if(confirmed){
											if(thereAreReadyToBeSentData()){
												getResult().setNextAction(
														new ActionSendDataWhenChangeUserFromAnotherApp(getActivity(), 
																workspaceFromAnotherApp, userFromAnotherApp));	
											}
											else{
												clearDataAndGoToPermissionsVerification();
											}
										}
										else{                                        	
                                        	// Declining closes the activity without touching the
                                        	// local data.
                                        	getResult().setFinishActivity(true);
										}
									}
								}));				
			}
			else if(this.thereAreReadyToBeSentData()){
				this.getResult().setNextAction(
						new ActionSendDataWhenChangeUserFromAnotherApp(this.getActivity(), 
								this.workspaceFromAnotherApp, this.userFromAnotherApp));
			}
			else{
				this.clearDataAndGoToPermissionsVerification();
			}
		}
		else{
			this.goToPermissionsVerification();
		}
	}
	
	private void clearDataAndGoToPermissionsVerification(){
		this.clearDataService.releaseForClearData();
		this.goToPermissionsVerification();
	}
	
	/**
	 * True when any of the three stores has something: activity historicals to send, media records
	 * ready to be sent, or geo positions to send. The result is false only when all three are
	 * empty.
	 */
	private boolean thereAreReadyToBeSentData(){
		boolean thereAreActivityHistoricalsToBeSent = 
				this.activityHistoricalReadyToBeSentService.thereAreActivityHistoricalsToBeSent();
		boolean thereAreMediasHistoricalReadyToBeSent = 
				this.mediaHistoricalReadyToBeSentService.getRecordsCount() > 0;
		boolean thereAreGeoPositionsReadyToBeSent = 
				this.geoPositionHistoricalService.getHistoricalsToSendCount() > 0; 
		
		return thereAreActivityHistoricalsToBeSent || thereAreMediasHistoricalReadyToBeSent || thereAreGeoPositionsReadyToBeSent;
	}
	
	private boolean thereAreIncompletedHistoricals(){
		return this.activityHistoricalService.thereAreActivityHistoricals();
	}
	
	/**
	 * getLoginAndWorkspace holds the user id at index 0 and the workspace at index 1. Both
	 * comparisons ignore case, so "Team" matches "team". A null incoming value makes
	 * equalsIgnoreCase return false.
	 */
	private boolean areSameLoginCredentials(){
		Agent currentAgent = this.agentService.getCurrentAgent();
		String currentWorkspace = currentAgent.getLoginAndWorkspace()[1];
		String currentUserId = currentAgent.getLoginAndWorkspace()[0];
		
		return currentWorkspace.equalsIgnoreCase(this.workspaceFromAnotherApp) && 
			   currentUserId.equalsIgnoreCase(this.userFromAnotherApp);
	}
	
	/**
	 * Ends every path that either keeps or has just cleared the local data, passing the incoming
	 * workspace and user on.
	 */
	private void goToPermissionsVerification(){
		ActionVerifyPermissions actionVerifyPermissions = 
				new ActionVerifyPermissions(this.getActivity(), false, 
						this.workspaceFromAnotherApp, this.userFromAnotherApp);	
		
		this.getResult().setNextAction(actionVerifyPermissions);
	}
	
}
