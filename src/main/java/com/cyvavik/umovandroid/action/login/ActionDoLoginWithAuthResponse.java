/*
 * Turns an authentication response, either a login or a sign-up response, into the next login
 * step. On success it copies the entered password and the response's access token onto the current
 * agent, and marks Facebook linking when a social connection names it. It then either syncs online
 * or finishes the login at once. On failure it shows the response's message and undoes.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;

import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.LoginService;

import java.util.List;

import me.zenromex.auth.client.model.AuthResponse;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.SignUpResponse;

public class ActionDoLoginWithAuthResponse extends LinkedAction {

	private Login login;
	private AuthResponse authResponse;
	/**
	 * Set only by the four-argument constructor and passed on to the sync action; with the
	 * three-argument constructor it stays null.
	 */
	private ActionDoLoginWithSync.LoginWithSyncListener loginWithSyncListener;

	public ActionDoLoginWithAuthResponse(Activity instance, Login login, AuthResponse authResponse) {
        super(instance);

        this.login = login;
        this.authResponse = authResponse;
	}

    public ActionDoLoginWithAuthResponse(Activity instance, Login login, AuthResponse authResponse, ActionDoLoginWithSync.LoginWithSyncListener loginWithSyncListener) {
        this(instance, login, authResponse);
        this.loginWithSyncListener = loginWithSyncListener;
    }

	@Override
	public void undoAction() {

	}

	@Override
	public void doAction() {

		AuthService authService = new AuthService(getActivity());
		AgentService agentService = new AgentService(getActivity());
        LoginService loginService = new LoginService(getActivity());

		Agent agent = agentService.getCurrentAgent();

		if(authService.isSuccessfulResponse(authResponse)){

			agent.setPassword(login.getPassword());

			updateToken(agent);

			if (hasFacebookSocialConnection()) {
				agent.setLinkedWithFacebook(true);
			}

			// Online logins go through the sync action together with the listener. Otherwise the
			// login completes at once with loginOnline false, so the after-login step records it
			// as offline.
			if (loginService.mustLoginBeOnline(login)) {
				getResult().setNextAction(new ActionDoLoginWithSync(getActivity(), login, loginWithSyncListener));
			} else {
				getResult().setNextAction(new ActionAfterLoginSuccessful(getActivity(), agent, false, login.getLoginType()));
			}

		} else {
			getResult().setMessage(authResponse.getMessage());
			getResult().setUndo(true);
		}

  	}

	/**
	 * Each of the two response types has its own access-token getter, so each is cast separately.
	 * Any other AuthResponse subtype leaves the agent's token unchanged.
	 */
	private void updateToken(Agent agent) {
		if (authResponse instanceof LoginResponse) {
			agent.setToken(((LoginResponse)authResponse).getAccessToken());
		} else if (authResponse instanceof SignUpResponse) {
			agent.setToken(((SignUpResponse)authResponse).getAccessToken());
		}
	}

	@Override
     public void saveStateForRestore() {

     }

	/**
	 * Only login responses are checked. A null list, an empty list, or a list with no entry
	 * containing "facebook" gives false; for example, ["google", "facebook"] gives true on the
	 * second entry.
	 */
	private boolean hasFacebookSocialConnection() {
		if (authResponse instanceof LoginResponse) {

			List<String> socialConnections = ((LoginResponse)authResponse).getSocialConnections();

			if (socialConnections == null) {
                return false;
            }

            if (socialConnections.size() == 0) {
                return false;
            }

			for(String connectionType: socialConnections) {
				if (connectionType.trim().contains("facebook")) {
                    return true;
                }
            }

			return false;
		} else {
			return false;
		}
	}

}
