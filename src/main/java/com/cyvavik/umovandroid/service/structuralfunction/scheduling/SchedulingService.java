/*
 * Opens the management panel's scheduling view in a web view. executeScheduling first gets a
 * MANAGEMENT_PANEL authorization code and stores it in a field. It then builds the panel URL from
 * that code and the model's JSON and starts ActivityCreateSchedulingInWebview with it.
 * getUrlForCreateScheduling reads the stored code, so it gives a usable URL only after
 * executeScheduling has set it.
 */
package com.cyvavik.umovandroid.service.structuralfunction.scheduling;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.structuralfunction.StructuralFunctionRunnerService;
import com.cyvavik.umovandroid.view.ActivityCreateSchedulingInWebview;

import me.zenromex.auth.client.types.ModuleType;

public class SchedulingService extends StructuralFunctionRunnerService {
    private String authorizationCode;
    private SystemParameters systemParameters;

    public SchedulingService(Context context, LinkedAction action) {
        super(context, action);
        // System parameters are read once here and supply the panel's base URL for every URL this
        // instance builds.
        systemParameters = new SystemParametersService(getContext()).getSystemParameters();
    }

    public void executeScheduling(SchedulingModel schedulingModel) {
        authorizationCode = getAuthorizationCode(ModuleType.MANAGEMENT_PANEL);
        // An empty code means the authorization request failed, so the user gets the
        // access-failure text and no activity is started.
        if (TextUtils.isEmpty(authorizationCode)) {
            showMessage(getContext().getResources().getString(R.string.managementPanelAccessFail));
            return;
        }

        openWebViewForCreateScheduling(schedulingModel);
    }

    /**
     * The JSON from generateJson is URL-encoded and appended to the query, after the authorization code.
     */
    protected String getUrlForCreateScheduling(SchedulingModel schedulingModel) {
        // Both values are URL-encoded because the JSON contains braces, quotes and spaces that
        // would otherwise break the query string.
        return systemParameters.getManagementPanelUrl() + "/standalone/views?authorization=" + Uri.encode(authorizationCode) + "&data=" + Uri.encode(SchedulingModel.generateJson(schedulingModel));
    }

    protected void openWebViewForCreateScheduling(SchedulingModel schedulingModel) {
        Intent intent = new Intent(getContext(), ActivityCreateSchedulingInWebview.class);
        intent.putExtra("CREATE_SCHEDULING_URL", getUrlForCreateScheduling(schedulingModel));
        // FLAG_ACTIVITY_NO_HISTORY keeps the web view out of the back stack once the user leaves
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        getContext().startActivity(intent);
    }
}
