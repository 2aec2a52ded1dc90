/*
 * Asks AuthService for an authorization code for the management panel module, passing the current
 * agent's token, and returns the code from the login response.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;

import me.zenromex.auth.client.model.LoginResponse;

/**
 * Authorization for opening the management panel module with the current agent.
 */
public class ManagementPanelService {

    private AgentService agentService;
    private AuthService authService;

    public ManagementPanelService(Activity activity) {
        agentService = new AgentService(activity);
        authService = new AuthService(activity);
    }

    public String getAuthorizationCodeForManagementPanelModule() {
        String token = agentService.getCurrentAgent().getToken();
        LoginResponse loginResponse = authService.getAuthorizationCodeForManagementPanelModule(token);
        // Stays null when the login response does not report success, so callers get null rather
        // than an error and must check for it.
        String authorizationCode = null;
        if (loginResponse.isSuccess()) {
            authorizationCode = loginResponse.getAuthorizationCode();
        }
        return authorizationCode;
    }
}
