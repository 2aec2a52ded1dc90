package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvavik.umovandroid.util.AppRuntime;

/**
 * The web router answered through the app's scheme: the routing settings it returns (route type,
 * transport type, origin, destination) are kept for the next routing, the web view closes and the
 * tasks are synchronized to bring the routed schedules.
 */
public class ActionProcessWebRouterResult extends LinkedAction {

    private String webRouterResult;

    public ActionProcessWebRouterResult(Activity activity, String webRouterResult) {
        super(activity, false);
        this.webRouterResult = webRouterResult;
    }

    @Override
    public void doAction() {
        Uri uri = Uri.parse(webRouterResult);
        AppRuntime appRuntime = new AppRuntime(getActivity());

        Integer routeType = getIntParameter(uri, "routeType");
        if (routeType != null) {
            appRuntime.setWebRouterRouteType(routeType);
        }
        Integer transportType = getIntParameter(uri, "transportType");
        if (transportType != null) {
            appRuntime.setWebRouterTransportType(transportType);
        }
        Integer origin = getIntParameter(uri, "origin");
        if (origin != null) {
            appRuntime.setWebRouterOrigin(origin);
        }
        Integer destination = getIntParameter(uri, "destination");
        if (destination != null) {
            appRuntime.setWebRouterDestination(destination);
        }

        getResult().setFinishActivity(true);
        getResult().setNextAction(new ActionManualSync(getActivity(), true));
    }

    private Integer getIntParameter(Uri uri, String name) {
        try {
            String value = uri.getQueryParameter(name);
            return TextUtils.isEmpty(value) ? null : Integer.valueOf(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
