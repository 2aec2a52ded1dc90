/*
 * Shows the sections and conference data of an activity task. The data is loaded on a worker
 * thread behind a processing dialog and handed to an adapter that builds views into a container.
 * Every setting arrives as an intent extra, read before any view is set up. Those settings pick
 * the back action, decide whether the finalize and cancel bar shows, and are passed to the adapter
 * and the loading service. The options menu offers sharing, which adds the bar to the adapter's
 * list of views to be gone on share before running the share action.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionBackToActivities;
import com.cyvavik.umovandroid.action.ActionCancelActivityTaskFromSectionsAndConference;
import com.cyvavik.umovandroid.action.ActionFinalizeActivityTask1PrePhotos;
import com.cyvavik.umovandroid.action.ActionManageSharingConferenceData;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.adapter.SectionsAndConferenceAdapter;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionsAndConferenceService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivitySectionsAndConference extends TTActionBarActivity {

    /**
     * These are the extra keys read by loadDataFromIntent. An absent boolean reads as false, and
     * an absent id reads as 0.
     */
    public static final String EXTRA_ACTIVITY_TASK_DESCRIPTION = "ActivitySectionsAndConference.EXTRA_ACTIVITY_TASK_DESCRIPTION";
    public static final String EXTRA_IS_CONSULTATION_ACTIVITY_TASK = "ActivitySectionsAndConference.EXTRA_IS_CONSULTATION_ACTIVITY_TASK";
    public static final String EXTRA_HAS_COLLECTED_DATA = "ActivitySectionsAndConference.EXTRA_HAS_COLLECTED_DATA";
    public static final String EXTRA_CURRENT_SECTIONS = "ActivitySectionsAndConference.EXTRA_CURRENT_SECTIONS";
    public static final String EXTRA_ACTIVITY_HISTORICAL_ID = "ActivitySectionsAndConference.EXTRA_ACTIVITY_HISTORICAL_ID";
    public static final String EXTRA_TASK_DESCRIPTION = "ActivitySectionsAndConference.EXTRA_TASK_DESCRIPTION";
    public static final String EXTRA_TASK_ID = "ActivitySectionsAndConference.EXTRA_TASK_ID";
    public static final String EXTRA_READ_ONLY_MODE = "ActivitySectionsAndConference.EXTRA_READ_ONLY_MODE";
    public static final String EXTRA_ALLOWS_SHARE_DATA = "ActivitySectionsAndConference.EXTRA_ALLOWS_SHARE_DATA";
    private LinearLayout sectionsAndConferenceContainer;
    private RelativeLayout sectionsAndConferenceRelativeLayout;

    private ScrollView sectionsAndConferenceScrollView;
    private String activityTaskDescription;
    private boolean isConsultationActivityTask;
    private boolean hasCollectedData;
    private List<Section> currentSections;
    private long activityHistoricalId;
    private String taskDescription;
    private long taskId;
    /**
     * A new dialog is created on each load. dismissDialog relies on showProcessingDialog having
     * run first.
     */
    private ProcessingDialog processingDialog;
    private SectionsAndConferenceAdapter sectionsAndConferenceAdapter;
    private LinearLayout finalizeAndCancelActivityContainer;
    /**
     * When true, back uses ActionBack instead of returning to the activities list, the finalize
     * and cancel bar is hidden, and the adapter and service get the flag too.
     */
    private boolean readOnlyMode;
    private boolean allowsShowShareData;

    @Override
    public void onCreateBusiness(final Bundle savedInstanceState) {

        setContentView(R.layout.activity_sections_and_conference);
        // This must run before the adapter and visibility setup below, because those read the
        // fields it fills.
        loadDataFromIntent();

        sectionsAndConferenceContainer = (LinearLayout) findViewById(R.id.sectionsAndConferenceContainer);
        sectionsAndConferenceRelativeLayout = (RelativeLayout) findViewById(R.id.sectionsAndConferenceRelativeLayout);
        sectionsAndConferenceScrollView = (ScrollView) findViewById(R.id.sectionsAndConferenceScrollView);
        finalizeAndCancelActivityContainer = (LinearLayout) findViewById(R.id.finalizeAndCancelActivityContainer);

        // The container passed here is where the adapter puts the section views once loading
        // finishes.
        sectionsAndConferenceAdapter = new SectionsAndConferenceAdapter(getActivity(), sectionsAndConferenceContainer,
                activityTaskDescription, taskDescription, taskId, readOnlyMode);

        setActionBarBackButton(activityTaskDescription, readOnlyMode ? new ActionBack(this) : new ActionBackToActivities(this));
        setCancelAndFinalizeActivityTaskDescriptions();
        showOrHideFinalizeAndCancelActivityContainer();

        // Loading starts last, after the adapter exists, because the worker's results are handed
        // to that adapter.
        loadAndAddSectionAndConference();
    }

    private void loadDataFromIntent() {
        activityTaskDescription = getIntent().getStringExtra(EXTRA_ACTIVITY_TASK_DESCRIPTION);
        isConsultationActivityTask = getIntent().getBooleanExtra(EXTRA_IS_CONSULTATION_ACTIVITY_TASK, false);
        hasCollectedData = getIntent().getBooleanExtra(EXTRA_HAS_COLLECTED_DATA, false);
        // The cast is unchecked. The value is null if the extra is absent, and it is passed
        // unchanged to the loading service.
        currentSections = (List<Section>) getIntent().getSerializableExtra(EXTRA_CURRENT_SECTIONS);
        activityHistoricalId = getIntent().getLongExtra(EXTRA_ACTIVITY_HISTORICAL_ID, 0);
        taskDescription = getIntent().getStringExtra(EXTRA_TASK_DESCRIPTION);
        taskId = getIntent().getLongExtra(EXTRA_TASK_ID, 0);
        readOnlyMode = getIntent().getBooleanExtra(EXTRA_READ_ONLY_MODE, false);
        allowsShowShareData = getIntent().getBooleanExtra(EXTRA_ALLOWS_SHARE_DATA, false);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_sections_and_conference, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem menuItemShareData = menu.findItem(R.id.share_data);
        menuItemShareData.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this,"datacheking.shareData")));
        menuItemShareData.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_share"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored, and this method always reports the item as handled.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.share_data){
            // This runs before the share action is built, so the finalize and cancel bar is
            // already in the adapter's list when that action runs.
            sectionsAndConferenceAdapter.getViewsToBeGoneOnShareAsImage().add(finalizeAndCancelActivityContainer);
            ActionManageSharingConferenceData actionManageSharingConferenceData = new ActionManageSharingConferenceData(this, sectionsAndConferenceRelativeLayout, sectionsAndConferenceAdapter, allowsShowShareData);
            // Sharing runs synchronously on the calling UI thread, unlike the section loading.
            actionManageSharingConferenceData.executeOnCurrentThread();
        }
        return true;
    }

    @Override
    public void setBackAction(final LinkedAction action) {
        super.setBackAction(action);
    }

    private void showProcessingDialog() {
        processingDialog = new ProcessingDialog(this);
        processingDialog.setMode(ProcessingDialog.MODE_PROCESSING);
        processingDialog.show();
    }

    private void dismissDialog() {
        // A screen destroyed while the sections were loading has already lost the dialog's window.
        if (!isDestroyed()) {
            processingDialog.dismiss();
        }
    }

    /**
     * The dialog is shown before the worker starts, and dismissed only after the results reach the
     * adapter, unless the screen was destroyed in between.
     */
    private void loadAndAddSectionAndConference() {
        showProcessingDialog();

        // Both creating the service and fetching the data happen off the UI thread; only the
        // adapter update is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SectionsAndConferenceService sectionsAndConferenceService = new SectionsAndConferenceService(ActivitySectionsAndConference.this,
                        activityHistoricalId, currentSections, readOnlyMode);
                // A raw ArrayList is passed unchanged to the adapter, so the element type is not
                // checked here.
                final ArrayList sectionsAndConference = sectionsAndConferenceService.getSectionsConference();

                // Views may only be changed on the UI thread, so the adapter update and the dialog
                // dismissal are posted there, in that order.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sectionsAndConferenceAdapter.addSectionsAndConference(sectionsAndConference);

                        dismissDialog();
                    }
                });
            }
        }).start();

    }

    private void setCancelAndFinalizeActivityTaskDescriptions() {
        TextView cancelActivityTaskDescription = (TextView) findViewById(R.id.cancelActivityTaskDescription);
        // The cancel label comes from the app's string resources, while the finalize label comes
        // from LanguageService.
        cancelActivityTaskDescription.setText(getResources().getString(R.string.delete));

        TextView finalizeActivityTaskDescription = (TextView) findViewById(R.id.finalizeActivityTaskDescription);
        finalizeActivityTaskDescription.setText(LanguageService.getValue(this, "general.finalizeActivity"));
    }

    private void showOrHideFinalizeAndCancelActivityContainer() {
        // The bar is hidden if any of the three conditions holds. For example, a task that is not
        // a consultation, has collected data and is not read-only shows the bar, but the same task
        // with no collected data hides it.
        if (isConsultationActivityTask || !hasCollectedData || readOnlyMode) {
            finalizeAndCancelActivityContainer.setVisibility(View.GONE);
            removeMarginBottomFromScrollView();

        } else {
            finalizeAndCancelActivityContainer.setVisibility(View.VISIBLE);

        }
    }

    private void removeMarginBottomFromScrollView() {
        // The cast assumes the scroll view sits in a RelativeLayout. Margins are zeroed so the
        // scroll view is no longer held back by the space of the hidden bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sectionsAndConferenceScrollView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
    }

    /**
     * This is the click handler for the cancel button, with the public signature XML onClick
     * needs.
     */
    public void cancelActivityTask(View view) {
        new ActionCancelActivityTaskFromSectionsAndConference(this).execute();
    }

    /**
     * This is the click handler for the finalize button, and it starts the same finalize action
     * the sections screen uses.
     */
    public void finalizeActivityTask(View view) {
        new ActionFinalizeActivityTask1PrePhotos(this).execute();
    }
}
