/*
 * Validates a password change entered on screen and, when every check passes, sends it through the
 * profile service. On success it prepares local agent data, requests the login or tour flow and
 * finishes the current screen. Failures appear only as a message on the action result. As a sync
 * listener, its end callback stores the new password on the current agent and moves to the task
 * list.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.ChangePasswordHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.profile.ProfileService;
import com.cyvavik.umovandroid.sync.SyncListener;

import me.zenromex.auth.client.model.ChangePasswordResponse;

public class ActionActivityChangePasswordOk extends LinkedAction implements SyncListener{
	/**
	 * Maximum length of the new password: 20 characters pass and 21 are rejected.
	 */
	private static final int CHARACTER_LIMIT = 20;
	private String currentPassword;
	private String newPassword;
	private String repeatNewPassword;
	private ChangePasswordHistoricalService changePasswordHistoricalService;
	private AgentService agentService;
    private LoginService loginService;
	
	public ActionActivityChangePasswordOk(Activity activity, String currentPassword, String newPassword, String repeatNewPassword) {
		super(activity, true);
		this.currentPassword = currentPassword;
		this.newPassword = newPassword;
		this.repeatNewPassword = repeatNewPassword;
		this.changePasswordHistoricalService = new ChangePasswordHistoricalService(getActivity());
		this.agentService = new AgentService(getActivity());
		this.loginService = new LoginService(getActivity());
	}
	
	@Override
	public void doAction() {
		// The checks run in a fixed order and only the first failing one sets a message. The order
		// is: current password match, non-empty new password, new differs from current ignoring
		// case, new matches the repetition, length limit, then the agent's own validation rules.
		Agent currentAgent = agentService.getCurrentAgent();
		String atualPassword = currentPassword;
		// When the stored agent password is null, the current-password check is skipped entirely.
		if (currentAgent.getPassword() != null && !currentAgent.getPassword().equals(atualPassword)) {
			getResult().setMessage(LanguageService.getValue(getActivity(), "changePassword.message.wrongCurrentPassword"));
		} else if(TextUtils.isEmpty(newPassword)){
			getResult().setMessage(LanguageService.getValue(getActivity(), "changePassword.message.emptyNewPassword"));
		} else if(newPassword.toUpperCase().equals(currentPassword.toUpperCase())){
			getResult().setMessage(LanguageService.getValue(getActivity(), "changePassword.message.newPasswordMustBeDifferent"));
		} else if(!newPassword.equals(repeatNewPassword)){
			getResult().setMessage(LanguageService.getValue(getActivity(), "changePassword.message.wrongRepeatPassword"));
		} else if(newPassword.length() > CHARACTER_LIMIT){
			getResult().setMessage(LanguageService.getValue(getActivity(), "changePassword.message.maxLengthOfPasswordIsInvalid"));
		} else {
			ValidationResult validationResult = changePasswordHistoricalService.validatePassword(currentAgent.getPasswordValidation(), newPassword);
			if(!validationResult.getStatus()){
				getResult().setMessage(validationResult.getMessage());
			} else {
				updateAgentPassword();
			}
		}
	}
    
	/**
	 * Sends the agent's token with the old and new passwords. On success, the next action is login
	 * or tour with a login created from null values; otherwise the message returned in the
	 * response is shown.
	 */
	public void updateAgentPassword() {
        ProfileService profileService = new ProfileService(this.getActivity(), TaskExecutionManager.getInstance().getCurrentSections());

        ChangePasswordResponse response = profileService.updateAgentPassword(agentService.getCurrentAgent().getToken(), currentPassword, newPassword);
        if(response.isSuccess()){
            agentService.prepapreDataAfterChangePassword();
            getResult().setNextAction(new ActionGoToLoginOrTour(getActivity(), loginService.createLogin(null, null)));
            getResult().setFinishActivity(true);
        }else{
            getResult().setMessage(response.getMessage());
        }
	}

	@Override
	public String getDataOnlineQuery() {
		return null;
	}

	@Override
	public void onSyncBegin() {
		
	}

	@Override
	public void onSyncEnd(final boolean success, final SyncResult result, boolean isConnected) {
		runAndCheckResult(new Runnable(){

			@Override
			public void run() {
				// Clears both passwords held by the historical service before the result is
				// checked, whether or not the sync succeeded.
				changePasswordHistoricalService.setCurrentPassword(null);
				changePasswordHistoricalService.setNewPassword(null);
				if (success && result.isStatusOk()) {
					
					AgentService agentService = new AgentService(getActivity());
					Agent agent = agentService.getCurrentAgent();
					agent.setPassword(newPassword);
					agentService.update(agent);
					getResult().setNextAction(new ActionShowTasks(getActivity()));
					getResult().setFinishActivity(true);
				}			
			}
		});
		
	}

	public void setChangePasswordHistoricalService(ChangePasswordHistoricalService changePasswordHistoricalService) {
		this.changePasswordHistoricalService = changePasswordHistoricalService;
	}

	public void setAgentService(AgentService agentService) {
		this.agentService = agentService;
	}

	@Override
	public ActionBehavior getActionBehavior() {
		return null;
	}

	@Override
	public void undoAction() {
		
	}

	@Override
	public void saveStateForRestore() {
		
	}
	
}
