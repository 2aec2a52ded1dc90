/*
 * Builds data for the web router module. It fetches an authorization code for the current agent's
 * token through AuthService. It also serializes the current agent, route settings and schedules to
 * JSON with Gson. Settings come from AppRuntime and from SystemParameters read in the constructor,
 * while the agent is fetched on each call. Before serializing, configureOrigin may point the
 * origin at the first schedule when the agent data the chosen origin needs is empty.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.webrouter.WebRouter;
import com.cyvavik.umovandroid.model.webrouter.WebRouterAgent;
import com.cyvavik.umovandroid.model.webrouter.WebRouterSchedule;
import com.cyvavik.umovandroid.model.webrouter.WebRouterSettings;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.util.ArrayList;
import java.util.List;

import me.zenromex.auth.client.model.LoginResponse;

public class WebRouterService {

    private Activity activity;
    private AgentService agentService;
    private AuthService authService;
    private SystemParameters systemParameters;
    private AppRuntime appRuntime;

    public WebRouterService(Activity activity) {
        this.activity = activity;
        agentService = new AgentService(this.activity);
        authService = new AuthService(this.activity);
        // System parameters are fetched once here, and the same object is used by every later
        // serialization.
        systemParameters = new SystemParametersService(this.activity).getSystemParameters();
        appRuntime = new AppRuntime(this.activity);
    }

    public String getAuthorizationCodeForWebRouterModule() {
        Agent agent = agentService.getCurrentAgent();
        String token = agent.getToken();
        LoginResponse loginResponse = authService.getAuthorizationCodeForWebRouterModule(token);
        // Stays null when the login response is not successful, so callers must handle a null
        // code.
        String authorizationCode = null;
        if (loginResponse.isSuccess()) {
            authorizationCode = loginResponse.getAuthorizationCode();
        }
        return authorizationCode;
    }

    public String serializeWebRouterDataToJson(List<WebRouterSchedule> webRouterSchedules, String lastKnownPosition) {
        Agent agent = agentService.getCurrentAgent();
        WebRouterSettings webRouterSettings = new WebRouterSettings();
        webRouterSettings.setRouteType(appRuntime.getWebRouterRouteType());
        webRouterSettings.setTransportType(appRuntime.getWebRouterTransportType());
        webRouterSettings.setOrigin(appRuntime.getWebRouterOrigin());
        webRouterSettings.setDestination(appRuntime.getWebRouterDestination());
        webRouterSettings.setAllowManualEdit(systemParameters.isAllowsManualRouting());
        webRouterSettings.setAllowGoogleRouting(systemParameters.isAllowsGoogleRouting());

        // Exactly one agent, the current one, is sent.
        List<WebRouterAgent> webRouterAgentList = new ArrayList<>(1);
        WebRouterAgent webRouterAgent = new WebRouterAgent();
        webRouterAgent.setId(agent.getCentralId());
        webRouterAgent.setName(agent.getName());
        webRouterAgent.setGeoposition(agent.getAddressGeocoordinate());

        // A non-empty lastKnownPosition is used as given. Otherwise the agent's last captured
        // coordinates are joined as "latitude,longitude" when both are present, for example
        // "-30.03,-51.23". An empty string is sent when either one is missing.
        if (TextUtils.isEmpty(lastKnownPosition)) {
            if (!TextUtils.isEmpty(agent.getLastCapturedLatitude()) && !TextUtils.isEmpty(agent.getLastCapturedLongitude())) {
                webRouterAgent.setLast_known_position(agent.getLastCapturedLatitude() + "," + agent.getLastCapturedLongitude());
            } else {
                webRouterAgent.setLast_known_position("");
            }
        } else {
            webRouterAgent.setLast_known_position(lastKnownPosition);
        }
        webRouterAgent.setAddress(agent.getFullAdress());
        webRouterAgentList.add(webRouterAgent);

        WebRouter webRouter = new WebRouter();
        webRouter.setSettings(webRouterSettings);
        webRouter.setAgents(webRouterAgentList);
        webRouter.setSchedules(webRouterSchedules);
        webRouter.setUpdateschedules(true);

        // Runs after agents and schedules are set, because it reads both.
        configureOrigin(webRouter);

        Gson gson = new Gson();
        String json = gson.toJson(webRouter);
        return json;
    }

    /**
     * Origin 1 switches to 3 when the agent's geoposition is empty, and origin 2 switches to 3
     * when the last known position is empty. Origin 3, set or reached by a switch, takes the first
     * schedule's id as the origin schedule. Other values are left unchanged. These paths read
     * schedule index 0, so they expect at least one schedule.
     */
    private void configureOrigin(WebRouter webRouter) {
        switch(webRouter.getSettings().getOrigin()) {
            case 1 : {
                if(TextUtils.isEmpty(webRouter.getAgents().get(0).getGeoposition())) {
                    webRouter.getSettings().setOrigin(3);
                    webRouter.getSettings().setScheduleOriginId(webRouter.getSchedules().get(0).getId());
                }
                break;
            }
            case 2 : {
                if(TextUtils.isEmpty(webRouter.getAgents().get(0).getLast_known_position())) {
                    webRouter.getSettings().setOrigin(3);
                    webRouter.getSettings().setScheduleOriginId(webRouter.getSchedules().get(0).getId());
                }
                break;
            }
            case 3 : {
                webRouter.getSettings().setScheduleOriginId(webRouter.getSchedules().get(0).getId());
                break;
            }
        }
    }
}
