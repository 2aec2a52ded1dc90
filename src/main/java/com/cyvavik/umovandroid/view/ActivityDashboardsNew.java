/*
 * Lists the dashboards received as an ArrayList in the EXTRA_DASHBOARDS extra, using
 * DashboardsListAdapterNew. Tapping a row looks up that Dashboard in the adapter by position and
 * opens ActivityDashboardNew with it.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.adapter.DashboardsListAdapterNew;
import com.cyvavik.umovandroid.model.Dashboard;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;

public class ActivityDashboardsNew extends TTActionBarActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_DASHBOARDS = "EXTRA_DASHBOARDS";

    /**
     * Kept as a field so onItemClick can fetch the tapped Dashboard by its position.
     */
    private DashboardsListAdapterNew dashboardsListAdapter;

    public ActivityDashboardsNew() {
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dashboards);
        setBackAction(LanguageService.getValue(this, "menu.dashboards"), new ActionBack(ActivityDashboardsNew.this));

        ListView dashboardsListView = (ListView) findViewById(R.id.listViewDashboards);
        dashboardsListView.setOnItemClickListener(this);

        // Unchecked cast: the caller must put an ArrayList of Dashboard under this key, or the
        // adapter will hold items of the wrong type.
        ArrayList<Dashboard> dashboards = (ArrayList<Dashboard>) getIntent().getSerializableExtra(EXTRA_DASHBOARDS);
        dashboardsListAdapter = new DashboardsListAdapterNew(this, dashboards);
        dashboardsListView.setAdapter(dashboardsListAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, ActivityDashboardNew.class);
        // The adapter's getItem returns Object, so the item is cast back to Dashboard. It is
        // stored under EXTRA_DASHBOARD, the same key ActivityDashboardNew reads with
        // getSerializableExtra.
        intent.putExtra(ActivityDashboardNew.EXTRA_DASHBOARD, (Dashboard)dashboardsListAdapter.getItem(i));
        startActivity(intent);
    }
}
