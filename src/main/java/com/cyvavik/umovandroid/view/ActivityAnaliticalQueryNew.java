/*
 * Builds the form for an analytical query and turns its answers into a query action. A date range
 * always sits in one container. A collapsible second container holds an activity list, an
 * executed-by filter, a location box and an observation box. onCreateBusiness reads the system
 * parameters, the feature toggles and the intent extras, fills both containers, restores whether
 * the second one is expanded and wires the OK controls. The OK menu item and the classic OK button
 * both end in doOnlineQuery, which reads every component built here, so all of them must exist
 * before any OK control is used.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityAnaliticalQueryOk;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.component.TTDateNew;
import com.cyvavik.umovandroid.component.TTTextBox;
import com.cyvavik.umovandroid.component.TTTextBoxNew;
import com.cyvavik.umovandroid.component.TTUniqueListNew;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.EnabledActivity;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.StateButtonPlusOptions;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sync.historical.HistoricalRecord;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityAnaliticalQueryNew extends TTActionBarActivity implements View.OnClickListener {

    /**
     * Intent key for a serialized DataResult whose query result is the EnabledActivity list
     * offered in the activities field; addActivitiesList reads it without a null check, so callers
     * must supply it.
     */
    public static final String EXTRA_ACTIVITIES_TASK = "com.cyvavik.umovandroid.view.ActivityAnaliticalQueryNew.EXTRA_ACTIVITIES_TASK";

    /**
     * Intent key for an optional serialized Location. When present, the extra options open, the
     * start date moves back 30 days and the location box is prefilled with the location's
     * description.
     */
    public static final String EXTRA_LOCATION = "com.cyvavik.umovandroid.view.ActivityAnaliticalQueryNew.EXTRA_LOCATION";

    /**
     * Values handed to the query action for the executed-by filter. The list option ids run the
     * other way: option "0" (executed by me) maps to 1, and option "1" (executed by all) maps to
     * 0.
     */
    private static int EXECUTED_BY_CURRENT_AGENT = 1;

    private static int EXECUTED_BY_ALL = 0;

    private LinearLayout viewsContainer;

    private LinearLayout viewsContainerCollapse;

    private TTDateNew startDateComponent;

    private TTDateNew endDateComponent;

    private TTUniqueListNew activitiesComponent;

    private TTTextBox locationComponent;

    private TTTextBox observationComponent;

    private TTUniqueListNew executedByComponent;

    private TextView buttonPlusOptions;

    /**
     * Kept so doOnlineQuery can turn the selected option id, which is a list position, back into
     * an EnabledActivity.
     */
    private List<EnabledActivity> activitiesTaskValues;

    private SectionFieldValuesConverter sectionFieldValuesConverter;

    private SystemParameters systemParameters;

    private FeatureToggle featureToggle;

    private Location location;

    /**
     * Stored expanded/collapsed state of the extra-options group. configureStatePlusButton and the
     * toggle button write it, and onCreateBusiness reads it to decide the initial visibility.
     */
    private StateButtonPlusOptions stateButtonPlusOptions;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_analitical_query_new);

        systemParameters = new SystemParametersService(this).getSystemParameters();
        featureToggle = new FeatureToggleService().getFeatureToggle();

        viewsContainer = (LinearLayout) findViewById(R.id.activity_analitical_query_new_views_container);
        viewsContainerCollapse = (LinearLayout) findViewById(R.id.activity_analitical_query_new_views_container_collapse);

        buttonPlusOptions = (TextView) findViewById(R.id.buttonPlusOptions);

        stateButtonPlusOptions = new StateButtonPlusOptions(this);

        location = (Location) getIntent().getSerializableExtra(EXTRA_LOCATION);

        setBackAction(LanguageService.getValue(this, "menu.queries"), new ActionBack(this));

        manageHeader();

        // Must run before the visibility check below, so that a supplied location forces the extra
        // options open before they can be hidden.
        configureStatePlusButton();

        // Only the date range goes into the always-visible container; the other four fields go
        // into the collapsible one.
        addDateInterval(viewsContainer);
        addActivitiesList(viewsContainerCollapse);
        addPersonFilter(viewsContainerCollapse);
        addLocationField(viewsContainerCollapse);
        addObservationField(viewsContainerCollapse);

        // The collapsible group stays visible as laid out and is hidden only when the stored state
        // says collapsed.
        if (!stateButtonPlusOptions.isStateButtonPlusOptions()) {
            viewsContainerCollapse.setVisibility(View.GONE);
        }

        manageOkButton();

        // Must follow the visibility step, because it chooses the initial '+' or '-' label from
        // the current visibility.
        managePlusOptionsButton();

        // Only doOnlineQuery uses the converter, so it is created after the views.
        sectionFieldValuesConverter = new SectionFieldValuesConverter();

    }

    /**
     * With a location, the expanded state is saved so the prefilled location field is on screen.
     * Without a location, the stored state is left as the user last set it.
     */
    private void configureStatePlusButton() {
        if(location != null) {
            stateButtonPlusOptions.saveStateButtonPlusOptions(true);
        }
    }

    private void managePlusOptionsButton() {
        buttonPlusOptions.setText(viewsContainerCollapse.getVisibility() == View.VISIBLE ?
                getLessOptionsString() : getPlusOptionsString());

        // Each click flips the group and saves the new state, so the screen opens the same way
        // next time.
        buttonPlusOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewsContainerCollapse.getVisibility() == View.GONE) {
                    buttonPlusOptions.setText(getLessOptionsString());
                    viewsContainerCollapse.setVisibility(View.VISIBLE);
                    stateButtonPlusOptions.saveStateButtonPlusOptions(true);
                } else {
                    buttonPlusOptions.setText(getPlusOptionsString());
                    viewsContainerCollapse.setVisibility(View.GONE);
                    stateButtonPlusOptions.saveStateButtonPlusOptions(false);
                }
            }
        });
    }

    /**
     * Both labels use the same text key and differ only in the prefix: '+' while collapsed and '-'
     * while expanded.
     */
    private String getPlusOptionsString() {
        return new StringBuffer("+ ").append(
                LanguageService.getValue(this, "analiticalQuery.label.plusOptions")).toString();
    }

    private String getLessOptionsString() {
        return new StringBuffer("- ").append(
                LanguageService.getValue(this, "analiticalQuery.label.plusOptions")).toString();
    }

    private void manageHeader() {
        TextView header = (TextView) findViewById(R.id.activity_analitical_query_new_header);
        header.setText(LanguageService.getValue(this, "queries.analiticalQuery"));
    }

    private void addViewToContainer(LinearLayout container, final View view) {
        container.addView(view);
    }

    /**
     * Sets the default range to today..today, or to 30 days ago..today when a location was passed.
     * For example, opened on 31 March with a location, the start date shows 1 March.
     */
    private void addDateInterval(LinearLayout container) {

        Date today = Calendar.getInstance().getTime();

        Date thirtyDaysFromNow = null;

        if(location != null) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -30);
            thirtyDaysFromNow = c.getTime();
        }

        startDateComponent = new TTDateNew(LanguageService.getValue(this, "analiticalQueryParameters.label.startDate"), this, null);
        startDateComponent.setAnswerWithoutSectionField(thirtyDaysFromNow == null ? today : thirtyDaysFromNow);
        addViewToContainer(container, startDateComponent.createView(this, false));

        endDateComponent = new TTDateNew(LanguageService.getValue(this, "analiticalQueryParameters.label.finishDate"), this, null);
        endDateComponent.setAnswerWithoutSectionField(today);
        addViewToContainer(container, endDateComponent.createView(this, false));
    }

    /**
     * Each activity becomes an option whose id is its position in activitiesTaskValues as a
     * string. The ids start at "0", so doOnlineQuery can parse the id straight back into a list
     * index.
     */
    private void addActivitiesList(LinearLayout container) {

        Intent intent = getIntent();

        DataResult activitiesQuery = (DataResult) intent.getSerializableExtra(EXTRA_ACTIVITIES_TASK);

        activitiesTaskValues = activitiesQuery.getQueryResult();

        List<SimpleModel> values = new ArrayList<SimpleModel>();

        if (activitiesTaskValues != null) {
            // Starts at -1 so that the first increment yields index 0.
            int i = -1;

            for (EnabledActivity activityTask : activitiesTaskValues) {
                i++;
                values.add(new SimpleModel(String.valueOf(i), activityTask.getDescription(), ""));
            }
        }

        activitiesComponent = new TTUniqueListNew(LanguageService.getValue(this, "general.what"), this, values, null, true);
        // Preselects the first activity, which requires the query result to hold at least one
        // entry.
        activitiesComponent.setAnswerWithoutSectionField(0, activitiesTaskValues.get(0).toString());

        addViewToContainer(container, activitiesComponent.createView(this, false));
        activitiesComponent.setDoNotShowClearButton(true);
    }

    /**
     * Offers option "0" for executed by me and "1" for executed by all, and preselects the first.
     * When the system parameter hides this filter, the component is never added to a container and
     * its answer is set to empty instead.
     */
    private void addPersonFilter(LinearLayout container) {
        List<SimpleModel> values = new ArrayList<SimpleModel>();

        String optionExecutedByMe = "0";

        values.add(new SimpleModel(optionExecutedByMe, LanguageService.getValue(this, "analiticalQueryParameters.option.executedByMe"), ""));
        values.add(new SimpleModel("1", LanguageService.getValue(this, "analiticalQueryParameters.option.executedByAll"), ""));

        executedByComponent = new TTUniqueListNew(LanguageService.getValue(this, "general.who"), this, values, null, true);
        executedByComponent.setAnswerWithoutSectionField(0, values.get(0).toString());

        if(systemParameters.isShowFilterPeopleAnaliticalQuery()) {
            addViewToContainer(container, executedByComponent.createView(this, false));
            executedByComponent.setDoNotShowClearButton(true);
        } else {
            executedByComponent.setAnswerWithoutSectionField(0, "");
        }
    }

    private void addLocationField(LinearLayout container) {

        boolean isLocationNull = location == null ? true : false;

        // The second argument is true only when no location was passed; with a location, the box
        // is filled below.
        locationComponent = new TTTextBoxNew(LanguageService.getValue(this, "general.where"), isLocationNull, 100, "A", this, null);

        if(!isLocationNull) {
            locationComponent.setAnswerWithoutSectionField(location.getDescription());
        }

        addViewToContainer(container, locationComponent.createView(this, false));
    }

    private void addObservationField(LinearLayout container) {
        // The observation box always gets true for that argument and starts empty.
        observationComponent = new TTTextBoxNew(getResources().getString(R.string.observation), true, 100, "A", this, null);

        addViewToContainer(container, observationComponent.createView(this, false));
    }

    /**
     * With the material design toggle on, the classic OK container is hidden and the floating
     * button row is shown with a check icon. Otherwise the floating row is hidden, and the
     * container, its text and its icon all send clicks to onClick, with the icon tinted in the
     * theme's primary color.
     */
    private void manageOkButton() {
        LinearLayout containerButtonOk = (LinearLayout) findViewById(R.id.component_button_ok_container);
        LinearLayout fabs             = (LinearLayout) findViewById(R.id.fabs);

        if(featureToggle.isEnableMaterialDesignInterface()) {
            containerButtonOk.setVisibility(View.GONE);
            fabs.setVisibility(View.VISIBLE);
            configureFloatingActionButtonOnView(R.id.searchAnaliticalQuery, "icon_check");
        } else {
            fabs.setVisibility(View.GONE);
            TextView iconText = (TextView) findViewById(R.id.component_button_ok_description);
            ImageView iconImage = (ImageView) findViewById(R.id.component_button_ok_icon);

            containerButtonOk.setOnClickListener(this);

            iconText.setText(LanguageService.getValue(this, "general.ok"));
            iconText.setOnClickListener(this);

            iconImage.setImageResource(R.drawable.icon_check_mask);
            iconImage.setOnClickListener(this);
            iconImage.setColorFilter(getCustomThemeService().getComponentsPrimaryColorInARGB(), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_analitical_query, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only under the old UI toggle is the OK menu item titled in the theme color and given a check
     * icon. In every other case it is hidden, leaving the on-screen OK controls to start the
     * query.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        CustomThemeService customThemeService = new CustomThemeService(this);

        if (featureToggle.isOldUIVersion()) {
            menu.findItem(R.id.menu_analitical_query_ok).setTitle(this.customThemeService.getTextWithThemePrimaryColor(
                    LanguageService.getValue(this, "general.ok")));
            menu.findItem(R.id.menu_analitical_query_ok).setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
        } else {
            menu.findItem(R.id.menu_analitical_query_ok).setVisible(false);
        }

        return true;
    }

    /**
     * The superclass handles the item first; the query runs only for the OK item, and every item
     * is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        if (id == R.id.menu_analitical_query_ok) {
            doOnlineQuery();
        }

        return true;
    }

    /**
     * The three ids are the classic OK container, its text and its icon, so a click on any part of
     * that button runs the query.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.component_button_ok_container :
            case R.id.component_button_ok_description :
            case R.id.component_button_ok_icon :
                doOnlineQuery(v);
                break;
        }
    }

    /**
     * Entry point for the menu item, which has no view to pass.
     */
    public void doOnlineQuery() {
        doOnlineQuery(null);
    }

    /**
     * Reads every component, escapes and URL-encodes the free-text location and observation
     * through HistoricalRecord, and parses both dates. It then maps the selected option id to an
     * EnabledActivity, or to null when nothing is selected, translates the executed-by option and
     * hands everything to ActionActivityAnaliticalQueryOk. The view argument is not read.
     */
    public void doOnlineQuery(View v) {
        int executedByOption;

        String locationDescription = new HistoricalRecord().doProtocolCharactersEscapeAndUrlEncode(
                locationComponent.getAnswer(), true, true);


        Date startDate = sectionFieldValuesConverter.convertFormatedTextToDate(startDateComponent.getAnswer(), true, false);
        Date endDate = sectionFieldValuesConverter.convertFormatedTextToDate(endDateComponent.getAnswer(), true, false);

        // The answer is an option id set in addActivitiesList; for example, "2" selects
        // activitiesTaskValues.get(2).
        EnabledActivity activity = TextUtils.isEmpty(activitiesComponent.getAnswer()) ? null : activitiesTaskValues
                .get(Integer.parseInt(activitiesComponent.getAnswer()));

        String observationDescription = new HistoricalRecord().doProtocolCharactersEscapeAndUrlEncode(
                observationComponent.getAnswer(), true, true);

        // Any id other than "0" or "1" falls to the default 0, which equals EXECUTED_BY_ALL.
        switch (Integer.parseInt(executedByComponent.getAnswer())) {
            case 0:
                executedByOption =  EXECUTED_BY_CURRENT_AGENT;
                break;
            case 1:
                executedByOption =  EXECUTED_BY_ALL;
                break;

            default:
               executedByOption = 0;
                break;
        }

        ActionActivityAnaliticalQueryOk action = new ActionActivityAnaliticalQueryOk(
                this, true, startDate, endDate, activity, executedByOption, locationDescription,
                observationDescription);
        action.executeSafety();

    }
}
