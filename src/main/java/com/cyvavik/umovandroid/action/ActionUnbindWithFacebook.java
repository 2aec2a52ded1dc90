/*
 * Unlinks the current agent's Facebook account through AuthService, using the agent's token. On
 * status 200 the agent is saved as not linked, with login type USER_WORKSPACE_PASSWORD, and a
 * logoff is queued. Any other status shows the response message instead.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.type.LoginType;

import me.zenromex.auth.client.model.SocialLoginResponse;

public class ActionUnbindWithFacebook extends LinkedAction {

	private AuthService authService;

	public ActionUnbindWithFacebook(Activity activity) {
		super(activity);
		
	}

	@Override
	public void undoAction() {
		
	}

	@Override
	public void saveStateForRestore() {
		
	}

	@Override
	public void doAction() {
		
		// authService is created here, so it stays null until the action runs.
		authService = new AuthService(getActivity());
		
		AgentService as = new AgentService(getActivity());
		Agent agent = as.getCurrentAgent();
		
		SocialLoginResponse response = authService.unbindUserFacebookAccount(agent.getToken());
		
		if (response.getStatus().intValue() == 200) {
			agent.setLinkedWithFacebook(false);
			agent.setLoginType(LoginType.USER_WORKSPACE_PASSWORD);
			as.update(agent);
			getResult().setNextAction(new ActionLogoff(getActivity(), false, false));
		} else {
			getResult().setMessage(response.getMessage());
		}
		
	}

}
