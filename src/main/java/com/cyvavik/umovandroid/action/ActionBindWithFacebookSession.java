/*
 * Links the current agent's account to a Facebook token. doAction makes sure the agent has a
 * conversation token: when it is empty, it logs in with the stored login, workspace and password
 * and saves the new token. bind then sends both tokens to AuthService. A 200 or 401 status marks
 * the agent as linked with Facebook and saves it; any other status only reports the message.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;

import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.SocialLoginResponse;

public class ActionBindWithFacebookSession extends LinkedAction{
    String facebookToken, conversationToken;
    Agent currentAgent;
    private AuthService authService;
    AgentService agentService;

    public ActionBindWithFacebookSession(Activity pActivity, String facebookToken){
        super(pActivity);

        this.facebookToken = facebookToken;
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {
        agentService = new AgentService(getActivity());
        currentAgent = agentService.getCurrentAgent();

        if (TextUtils.isEmpty(currentAgent.getToken())) {
            authService = new AuthService(getActivity());
            LoginResponse result = authService.loginUmovme(currentAgent.getLoginAndWorkspace()[1], currentAgent.getLoginAndWorkspace()[0],  currentAgent.getPassword());

            // Only a successful login stores the token on the agent and proceeds to bind;
            // otherwise the response message goes to the result and nothing is linked.
            if (authService.isSuccessfulResponse(result)) {
                currentAgent.setToken(result.getConversationToken());
                agentService.update(currentAgent);
                conversationToken = currentAgent.getToken();

                bind();
            }
            else {
                getResult().setMessage(result.getMessage());
            }
        } else {
            conversationToken = currentAgent.getToken();
            bind();
        }
    }

    private  void bind () {
        authService = new AuthService(getActivity());

        SocialLoginResponse result = authService.bindUserFacebookAccount(conversationToken, facebookToken);

        switch (result.getStatus()) {
            case 200:
                setAgentWithFbFlag(currentAgent);
                break;
            // A 401 still sets the linked flag but also reports the response message.
            case 401:
                setAgentWithFbFlag(currentAgent);
                getResult().setMessage(result.getMessage());
                break;
            default:
                getResult().setMessage(result.getMessage());
                break;
        }
    }

    /**
     * Public, but it relies on agentService, which is assigned only in doAction, so it must not be
     * called before doAction has run.
     */
    public void setAgentWithFbFlag(Agent pAgent) {
        pAgent.setLinkedWithFacebook(true);
        agentService.update(pAgent);
    }

    @Override
    public void saveStateForRestore() {

    }
}
