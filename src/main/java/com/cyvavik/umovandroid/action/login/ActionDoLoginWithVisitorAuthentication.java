/*
 * Logs in as a guest for a workspace. When an online login is required, it signs up a guest user
 * through the auth service and passes the response on. Otherwise it reuses the stored agent if
 * that agent logged in as a visitor or automatically. As the sync listener, it marks the current
 * agent as a visitor once notified of success.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.type.LoginType;

import me.zenromex.auth.client.model.SignUpResponse;

public class ActionDoLoginWithVisitorAuthentication extends LinkedAction implements ActionDoLoginWithSync.LoginWithSyncListener {
	private AgentService agentService;
	private AuthService authService;
	private Login login;
	
	public ActionDoLoginWithVisitorAuthentication(Activity activity, Login login) {
		super(activity);
		
		this.agentService = new AgentService(getActivity());
		this.authService = new AuthService(getActivity());
		this.login = login;
	}

	@Override
	public void doAction() {
		LoginService loginService = new LoginService(getActivity());
		// The agent is read up front but only used on the offline branch.
		Agent agent = agentService.getCurrentAgent();
		
		if (login.getLoginType() == null)  {
			login.setLoginType(LoginType.VISITOR);
		}
		
		if (loginService.mustLoginBeOnline(login)) {
			me.zenromex.auth.client.model.SignUpResponse response;
			
			// Only the workspace is sent; a guest sign-up needs no user or password.
			response = authService.signUpGuestUser(login.getWorkspace());
			getResult().setNextAction(new ActionDoLoginWithAuthResponse(getActivity(), login, response, this));
		} else {
			// Any other stored login type ends with an undo and the already-logged message.
			if (agent.getLoginType() == LoginType.VISITOR || agent.getLoginType() == LoginType.AUTOMATIC) {
				getResult().setNextAction(new ActionAfterLoginSuccessful(getActivity(), agent, false, login.getLoginType()));
			} else {
				getResult().setUndo(true);
				getResult().setMessage(getActivity().getResources().getString(R.string.alreadyLoggedWithValidUser));
			}
		}
	}
	
	@Override
	public void undoAction() {
		
	}
	
	@Override
	public void saveStateForRestore() {
		
	}
	
	@Override
	public void onSuccessfulLoginWithSync() {
		agentService.setAgentAsVisitor(agentService.getCurrentAgent());
	}
}
