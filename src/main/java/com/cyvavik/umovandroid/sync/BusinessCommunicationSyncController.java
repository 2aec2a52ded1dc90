/*
 * Base for calls to the business service. connect gets a Bearer JWT for the current agent and
 * posts the subclass's JSON to the business URL plus the subclass's path. It parses the reply with
 * Gson and returns its process results when the reply code is 200. Subclasses supply only the path
 * and the body. getJwtToken stores a newly issued token on the agent, so later calls skip the
 * two-step exchange.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.BusinessResponse;
import com.cyvavik.umovandroid.model.BusinessResponseProcessResult;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.List;

import me.zenromex.auth.client.model.LoginResponse;

public abstract class BusinessCommunicationSyncController {
    /**
     * Set to true on entry and back to false only on the failure path, so after a successful call
     * it stays true.
     */
    boolean connecting;
    private Context context;

    BusinessCommunicationSyncController(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract String getUrlServicePath();
    public abstract String getDataAsJson();

    /**
     * Returns null when the HTTP call fails, the body cannot be parsed or the reply code is not
     * 200, so callers must check for null.
     */
    public List<BusinessResponseProcessResult> connect() {
        connecting = true;

        String jwtToken = getJwtToken();
        HttpConnector connector = new HttpConnector(getContext());
        connector.addRequestProperty("Authorization", jwtToken);
        connector.addRequestProperty("Content-Type", "application/json");

        String dataAsJson = getDataAsJson();
        // The path is appended with no separator, so exactly one of the base URL or the path must
        // supply the slash between them.
        String url = new SystemParametersService(getContext()).getSystemParameters().getUrlBusiness() + getUrlServicePath();
        HttpConnectorResult result = connector.connect(url, dataAsJson);
        if (result.isSuccess()) {
            BusinessResponse businessResponse = getBusinessResponse(result.getReceivedDataAsString());

            // Gson returns null for an empty body, so this null check covers that case as well as
            // a parse failure.
            if (businessResponse != null && businessResponseOk(businessResponse)) {
                return businessResponse.getProcessResult();
            }
        }

        connecting = false;
        return null;
    }

    /**
     * Uses the token stored on the agent if there is one. Otherwise it trades the agent's token
     * for a business authorization code, trades that code for a JWT, adds the Bearer prefix and
     * saves it on the agent. If either step fails, the stored value (empty or null) is returned as
     * is.
     */
    private String getJwtToken() {
        String jwttoken;
        AgentService agentService = new AgentService(context);
        Agent agent = agentService.getCurrentAgent();
        jwttoken = agent.getJwtToken();
        if (TextUtils.isEmpty(jwttoken)) {
            AuthService authService = new AuthService(context);
            LoginResponse authorizationCode = authService.getAuthorizationCodeForBusiness(agent.getToken());
            if (authorizationCode.isSuccess()) {
                LoginResponse jwt = authService.authorizeCodeForBusiness(authorizationCode.getAuthorizationCode());
                if (jwt.isSuccess()) {
                    // The token is stored with its prefix, so the cached value can go straight
                    // into the Authorization header.
                    jwttoken = "Bearer " + jwt.getJwttoken();
                    agent.setJwtToken(jwttoken);
                    agentService.update(agent);
                }
            }
        }
        return jwttoken;
    }

    private BusinessResponse getBusinessResponse(String data) {
        try {
            return (new Gson()).fromJson(data, BusinessResponse.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private boolean businessResponseOk(BusinessResponse businessResponse) {
        // This checks the code inside the reply body, which is separate from the HTTP success
        // already checked in connect.
        return businessResponse.getCode() == 200;
    }

    public String[] splitKey(String key) {
        // Splits a compound key at each underscore using the project's StringUtils with all three
        // options off.
        return StringUtils.split(key, "_", false, false, false);
    }
}
