/*
 * Base for services that run a structural function for the current agent. The constructor loads
 * the agent and builds an AuthService. getAuthorizationCode trades the agent's token for a code
 * scoped to one module, and showMessage reports a failure either as a toast or on the linked
 * action's result. Subclasses use getContext for resources and navigation.
 */
package com.cyvavik.umovandroid.service.structuralfunction;

import android.content.Context;
import android.widget.Toast;

import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;

import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.types.ModuleType;

public abstract class StructuralFunctionRunnerService {
    private Context context;
    private LinkedAction action;
    private AuthService authService;
    private Agent agent;

    public StructuralFunctionRunnerService(Context context, LinkedAction action) {
        this.context = context;
        this.action = action;
        this.authService = new AuthService(context);
        // The agent is fetched once here and reused by every getAuthorizationCode call on this
        // instance.
        agent = new AgentService(context).getCurrentAgent();
    }

    public String getAuthorizationCode(ModuleType moduleType) {
        LoginResponse response = authService.getAuthorizationCodeByModuleType(agent.getToken(), moduleType);
        // A failed request gives an empty string rather than null, so callers test the result with
        // TextUtils.isEmpty.
        return response.isSuccess() ? response.getAuthorizationCode() : "";
    }

    public void showMessage(String errorMessage) {
        // With no linked action the text is shown to the user as a long toast; with one it is
        // stored on the action's result instead.
        if (this.action == null)
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        else
            this.action.getResult().setMessage(errorMessage);
    }

    public Context getContext() {
        return context;
    }
}
