/*
 * Lists the sections of the current activity task and offers menu actions to review the entered
 * data or finalize the activity. onCreateBusiness reads the current task, activity task and
 * sections from the TaskExecutionManager singleton and the execution state from the launching
 * intent. It then fills the location header, collapses the app bar and binds the sections to a
 * vertical list. The adapter is created only in showSections, so onStart relies on
 * onCreateBusiness having run first. The two menu items are hidden when every section is a
 * consultation section.
 */
package com.cyvavik.umovandroid.view.materialdesign;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBackToActivities;
import com.cyvavik.umovandroid.action.ActionCheckData;
import com.cyvavik.umovandroid.action.ActionFinalizeActivityTask1PrePhotos;
import com.cyvavik.umovandroid.adapter.materialdesign.SectionsAdapterMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActivitySectionsMD extends TTActionBarActivity {

    /**
     * Positions passed to Menu.getItem, so they must match the order of the items in
     * menu_activity_sections_md, not their ids.
     */
    private static final int MENU_CHECK_DATA = 0;
    private static final int MENU_FINALIZE_ACTIVITY_TASK = 1;

    /**
     * Intent extra key under which the caller stores the Serializable ExecutionState that is
     * handed on to the adapter.
     */
    public static final String ID_EXTRA_EXECUTION_STATE = "com.cyvavik.umovandroid.view.ActivitySectionsMD.executionState";
    private AppBarLayout appbar;
    private RecyclerView recyclerViewSections;
    private SectionsAdapterMD sectionsAdapter;
    private ImageView locationIcon;
    private TextView locationDescription;

    private MultimediaLinksService multimediaLinksService;
    private ExecutionState executionState;
    private List<Section> currentSections;


    @Override
    public void onCreateBusiness(Bundle parameters) {
        setContentView(R.layout.activity_sections_md);
        setActionBarBackButton(TaskExecutionManager.getInstance().getCurrentActivityTask().getDescription(), new ActionBackToActivities(this));
        multimediaLinksService = new MultimediaLinksService(this);

        locationIcon = (ImageView) findViewById(R.id.locationIcon);
        locationDescription = (TextView) findViewById(R.id.locationDescription);

        appbar = (AppBarLayout) findViewById(R.id.appbar);

        recyclerViewSections = (RecyclerView) findViewById(R.id.recyclerViewSections);
        // getSerializableExtra returns null when the extra is absent, and that null is passed to
        // the adapter unchanged.
        executionState = (ExecutionState)getIntent().getSerializableExtra(ID_EXTRA_EXECUTION_STATE);
        currentSections = TaskExecutionManager.getInstance().getCurrentSections();

        // Order matters: the views above must be looked up before the header is filled, and
        // currentSections must be set before showSections builds the adapter.
        loadHeaderData();
        collapseToolbar();
        showSections();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws every row each time the screen becomes visible again, so the list reflects data
        // changed while another screen was in front.
        sectionsAdapter.notifyDataSetChanged();
    }

    private void loadHeaderData() {
        multimediaLinksService.setImageByUrlOrDefaultImage(
                systemParametersService.getSystemParameters().getUrlLocationImageDefault(),
                TaskExecutionManager.getInstance().getCurrentTask().getUrlIconDownload(),
                locationIcon, false, 0,0,0);

        locationDescription.setText(TaskExecutionManager.getInstance().getCurrentTask().getLocation().getDescription());
        customThemeParser.applyTextColorByButtonsGroup(locationDescription, false);

        // The header is hidden only when all three hold: the system parameter is on, the activity
        // type is found, and that type turns off the location and task header; otherwise it stays
        // visible.
        if (systemParametersService.getSystemParameters().isShowActivityType()) {
            ActivityTypeService activityTypeService = new ActivityTypeService(this);
            ActivityType activityType = activityTypeService.retrieveById(TaskExecutionManager.getInstance().getCurrentActivityTask().getActivityTypeId());
            if (activityType != null) {
                if (!activityType.isShowHeaderDataLocationAndTask()) {
                    locationIcon.setVisibility(View.GONE);
                    locationDescription.setVisibility(View.GONE);
                }
            }
        }
    }

    private void collapseToolbar() {
        // The second argument false collapses the app bar at once, without animation.
        appbar.setExpanded(false, false);
    }

    /**
     * Stores the adapter in a field so onStart can refresh it later.
     */
    private void showSections() {
        sectionsAdapter = new SectionsAdapterMD(this, currentSections, executionState);
        recyclerViewSections.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewSections.setAdapter(sectionsAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_sections_md, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.getItem(MENU_CHECK_DATA).setTitle(LanguageService.getValue(this, "general.showSummaryOfInformedData"));
        menu.getItem(MENU_CHECK_DATA).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_collected_items"));

        menu.getItem(MENU_FINALIZE_ACTIVITY_TASK).setTitle(LanguageService.getValue(this, "general.finalizeActivity"));
        menu.getItem(MENU_FINALIZE_ACTIVITY_TASK).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));

        // Both items share one visibility rule; with an empty section list
        // isAllSectionsAreConsultation returns true, so both are hidden.
        menu.getItem(MENU_CHECK_DATA).setVisible(!isAllSectionsAreConsultation());
        menu.getItem(MENU_FINALIZE_ACTIVITY_TASK).setVisible(!isAllSectionsAreConsultation());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored, and true is returned for every item, including ids not
        // handled below.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_activity_sections_md_check_data:
                new ActionCheckData(ActivitySectionsMD.this, ActivityCheckDataPreviousFlow.UNSPECIFIED, false).execute();
                break;

            case R.id.menu_activity_sections_md_finalize_activity_task:
                new ActionFinalizeActivityTask1PrePhotos(this).execute();
                break;
        }

        return true;
    }

    /**
     * Stops at the first section that is not a consultation section; for example, with a
     * consultation section followed by an editable one it returns false on the second, while an
     * empty list returns true.
     */
    public boolean isAllSectionsAreConsultation() {
        for (Section section : currentSections) {
            if (!section.isConsultationSection()) {
                return false;
            }
        }

        return true;
    }
}
