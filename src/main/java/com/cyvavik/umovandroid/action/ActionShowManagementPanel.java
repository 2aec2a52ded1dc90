/*
 * Opens the management panel, either in the app's own screen or in a Chrome Custom Tab, chosen by
 * a feature toggle read once in the constructor. The in-app path only sets an intent on the
 * result. The custom tab path first fetches an authorization code. If the code is empty it sets a
 * failure message. Otherwise it builds the dashboard URL from the base URL in the system
 * parameters, the code and the current agent's workspace, and posts the tab launch to the main
 * thread. System parameters and the toggle are loaded at construction, so this instance does not
 * see later changes to them.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.component.chromecustomtabs.TTChromeCustomTab;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.ManagementPanelService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ActivityManagementPanel;

public class ActionShowManagementPanel extends LinkedAction {

    private ManagementPanelService managementPanelService;
    private SystemParameters systemParameters;
    private String authorizationCodeForManagementPanelModule;
    private AgentService agentService;
    private FeatureToggle featureToggle;

    public ActionShowManagementPanel(Activity activity) {
        super(activity);
        this.addConstraint(new DowntimeConstraint(this.getActivity()));
        this.managementPanelService = new ManagementPanelService(this.getActivity());

        SystemParametersService systemParametersService = new SystemParametersService(this.getActivity());
        this.systemParameters = systemParametersService.getSystemParameters();
        this.agentService = new AgentService(this.getActivity());
        this.featureToggle = (new FeatureToggleService(activity)).getFeatureToggle();
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {

        if (featureToggle.isEnableLoadManagementPanelByWebview()) {
            showManagementPanelByWebview();
        } else {
            showManagementPanelByChromeCustomTabs();
        }

    }

    private void showManagementPanelByWebview() {
        Intent intent;

        intent = new Intent(getActivity(), ActivityManagementPanel.class);
        getResult().setIntent(intent);
    }

    private void showManagementPanelByChromeCustomTabs() {
        // Kept in a field because getManagementPanelURL reads it from there, so it must be
        // assigned before the URL is built.
        this.authorizationCodeForManagementPanelModule = managementPanelService
                .getAuthorizationCodeForManagementPanelModule();

        // TextUtils.isEmpty treats both null and "" as a failed fetch.
        if (TextUtils.isEmpty(this.authorizationCodeForManagementPanelModule)) {
            getResult().setMessage(getActivity().getResources().getString(R.string.managementPanelAccessFail));

        } else {
            TTChromeCustomTab chromeCustomTab = new TTChromeCustomTab(this.getActivity(), getManagementPanelURL());
            // initialize runs on the calling thread; only the launch itself is posted.
            chromeCustomTab.initialize();

            // A Handler on the main looper makes the tab open on the UI thread, whatever thread
            // doAction runs on.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runChromeCustomTab(chromeCustomTab));

        }
    }

    private String getManagementPanelURL() {
        // Example: base B, code C and workspace W give "B/dashboard?authorization=C&client=W".
        StringBuilder url = new StringBuilder(systemParameters.getManagementPanelUrl());

        url.append("/dashboard");
        url.append("?authorization=");
        url.append(this.authorizationCodeForManagementPanelModule);
        url.append("&client=");
        url.append(this.agentService.getCurrentAgent().getWorkspace());

        return url.toString();
    }

    private Runnable runChromeCustomTab(final TTChromeCustomTab chromeCustomTab) {
        return new Runnable() {
            @Override
            public void run() {
                chromeCustomTab.run();
            }
        };
    }

    @Override
    public void saveStateForRestore() {

    }

}
