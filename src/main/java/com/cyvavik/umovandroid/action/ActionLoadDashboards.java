/*
 * Reads every stored dashboard through DashboardService and copies the list into an ArrayList. It
 * then sets an intent for the dashboards list screen that carries the list as an extra. The
 * constructor attaches a downtime constraint, and the current screen is not finished.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.model.Dashboard;
import com.cyvavik.umovandroid.service.DashboardService;
import com.cyvavik.umovandroid.view.ActivityDashboardsNew;

import java.util.ArrayList;

/**
 * Drawer "Dashboards": loads the dashboards received from the server and opens their list.
 */
public class ActionLoadDashboards extends LinkedAction {


    public ActionLoadDashboards(Activity activity) {
        super(activity, true);
        addConstraint(new DowntimeConstraint(getActivity()));
    }

    @Override
    public void doAction() {
        // The copy gives putExtra an ArrayList, which it accepts as a Serializable extra.
        ArrayList<Dashboard> dashboards = new ArrayList<Dashboard>(new DashboardService(getActivity()).retrieveAll().getQueryResult());

        Intent intent = new Intent(getActivity(), ActivityDashboardsNew.class);
        intent.putExtra(ActivityDashboardsNew.EXTRA_DASHBOARDS, dashboards);
        getResult().setIntent(intent);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
