/*
 * Fetches an authorization code for the management panel module and, when one exists, loads the
 * panel in ActivityManagementPanel. The URL is built from the configured base URL, that code and
 * the current agent's workspace. An empty or null code instead sets an access-failure string
 * resource as the result message, and no URL is built.
 */
package com.cyvavik.umovandroid.action;

import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.ManagementPanelService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ActivityManagementPanel;

public class ActionLoadDataManagementPanel extends LinkedAction {

    private ManagementPanelService managementPanelService;
    private String authorizationCodeForManagementPanelModule;
    private SystemParameters systemParameters;
    private AgentService agentService;

    public ActionLoadDataManagementPanel(ActivityManagementPanel activityManagementPanel) {
        super(activityManagementPanel);
        managementPanelService = new ManagementPanelService(getActivity());
        systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
        agentService = new AgentService(getActivity());
    }

    @Override
    public void doAction() {
        // The code is kept in a field because getManagementPanelURL reads it from there later,
        // inside the posted runnable.
        authorizationCodeForManagementPanelModule = managementPanelService.getAuthorizationCodeForManagementPanelModule();
        if (TextUtils.isEmpty(authorizationCodeForManagementPanelModule)) {
            getResult().setMessage(getActivity().getResources().getString(R.string.managementPanelAccessFail));
        } else {
            loadManagementPanelUrl();
        }
    }

    private void loadManagementPanelUrl() {
        // runOnUiThread makes loadManagementPanel run on the main thread. The cast holds because
        // the only constructor takes an ActivityManagementPanel.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ActivityManagementPanel) getActivity()).loadManagementPanel(getManagementPanelURL());
            }
        });
    }

    private String getManagementPanelURL() {
        // For example, base "B", code "abc" and workspace "ws" give
        // "B/dashboard?authorization=abc&client=ws".
        StringBuilder url = new StringBuilder(systemParameters.getManagementPanelUrl());
        url.append("/dashboard?authorization=");
        url.append(authorizationCodeForManagementPanelModule);
        url.append("&client=");
        url.append(agentService.getCurrentAgent().getWorkspace());

        return url.toString();
    }

    @Override
    public void saveStateForRestore() {

    }

    @Override
    public void undoAction() {

    }
}
