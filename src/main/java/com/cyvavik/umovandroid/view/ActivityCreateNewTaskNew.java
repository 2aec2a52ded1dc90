/*
 * Builds the screen for starting a new task by finding or creating a location. The screen has an
 * optional "create location" row, shown only when the system parameters allow it, and a search
 * form made of a description text box and a two-option search-mode list. onCreateBusiness sets the
 * layout first and then fills both parts, so the locationDescription and searchMode fields exist
 * before any search can run. Clicks on the create row run
 * ActionCreationNewLocationByActivityTemplateOrNormalFlow. The menu item and the on-screen search
 * controls call searchLocation, which reads both fields and passes them to
 * ActionActivityCreateNewTask.
 */
package com.cyvavik.umovandroid.view;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityCreateNewTask;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionCreationNewLocationByActivityTemplateOrNormalFlow;
import com.cyvavik.umovandroid.component.TTTextBoxNew;
import com.cyvavik.umovandroid.component.TTUniqueListNew;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.LocationSearchMode;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener; onClick tells the create-row views and the search views
 * apart by view id.
 */
public class ActivityCreateNewTaskNew extends TTActionBarActivity implements View.OnClickListener {

    /**
     * Created in addSearchField and read back by searchLocation; both fields stay null until
     * onCreateBusiness has run.
     */
    private TTTextBoxNew locationDescription;
    private TTUniqueListNew searchMode;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        // The layout must be set before the helper methods below, because each of them looks up
        // views in it with findViewById.
        setContentView(R.layout.activity_create_new_task_new);

        setBackAction(LanguageService.getValue(getActivity(), "listTasks.action.includeTask"), new ActionBack(ActivityCreateNewTaskNew.this));
        addNewLocationField();
        addSearchField();
        manageSearchButton();
    }

    private void addNewLocationField() {
        boolean canCreateLocation = new SystemParametersService(this).getSystemParameters().canCreateLocation();

        LinearLayout activity_create_new_task_new_create_location_container = (LinearLayout) findViewById(R.id.activity_create_new_task_new_create_location_container);
        // GONE hides the create row and frees its space; when creation is not allowed the method
        // returns early, so no listeners are attached to the row.
        activity_create_new_task_new_create_location_container.setVisibility(canCreateLocation ? View.VISIBLE : View.GONE);

        if (! canCreateLocation)
            return;

        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.create_location_button);
        // The button layout, the icon and the description all use this activity as listener, and
        // onClick maps all three ids to createNewLocation, so a tap anywhere on the row creates a
        // location.
        buttonLayout.setOnClickListener(this);

        ImageView activity_create_new_task_new_create_location_icon = (ImageView) findViewById(R.id.activity_create_new_task_new_create_location_icon);
        activity_create_new_task_new_create_location_icon.setImageResource(R.drawable.icon_add_mask);
        activity_create_new_task_new_create_location_icon.setOnClickListener(this);
        // SRC_ATOP paints the theme's primary colour only where the icon is opaque, so the mask
        // keeps its shape in the theme colour.
        activity_create_new_task_new_create_location_icon.setColorFilter(getCustomThemeService().getComponentsPrimaryColorInARGB(), PorterDuff.Mode.SRC_ATOP);

        TextView activity_create_new_task_new_create_location_description = (TextView) findViewById(R.id.activity_create_new_task_new_create_location_description);
        activity_create_new_task_new_create_location_description.setText(LanguageService.getValue(this, "includeNewTask.radioCreateNewLocal"));
        activity_create_new_task_new_create_location_description.setOnClickListener(this);
    }

    private void addSearchField() {
        LinearLayout activity_create_new_task_new_search_container = (LinearLayout) findViewById(R.id.activity_create_new_task_new_search_container);

        locationDescription = new TTTextBoxNew(LanguageService.getValue(this, "screen.includeNewTask.locationDescription"), true, 100, "A", this, null);
        // The text box is inserted at index 0 and the search-mode list at index 1, so both sit
        // above any views the container already holds from the layout.
        activity_create_new_task_new_search_container.addView(locationDescription.createView(this, false), 0);

        // The option ids "0" and "1" are the strings that searchLocation parses back into a
        // LocationSearchMode; renaming them means changing that switch too.
        List<SimpleModel> options = new ArrayList<SimpleModel>();
        options.add(new SimpleModel("0", LanguageService.getValue(this, "screen.includeNewTask.full"), ""));
        options.add(new SimpleModel("1", LanguageService.getValue(this, "screen.includeNewTask.idAndDescription"), ""));

        searchMode = new TTUniqueListNew(LanguageService.getValue(this, "screen.includeNewTask.searchBy"), this, options, null, true);
        // Presets the answer from the first option so the search mode has a value before the user
        // picks one; searchLocation passes this answer to Integer.parseInt.
        searchMode.setAnswerWithoutSectionField(0, options.get(0).toString());
        activity_create_new_task_new_search_container.addView(searchMode.createView(this, false), 1);
    }

    private void manageSearchButton() {
        LinearLayout clickableContainer =  (LinearLayout) findViewById(R.id.search_clickable_container);
        LinearLayout fabs =  (LinearLayout) findViewById(R.id.fabs);

        // Exactly one of the two search controls is shown: the floating action buttons under the
        // material design interface, otherwise the clickable container with its text and icon.
        if (this.featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
            clickableContainer.setVisibility(View.GONE);
            fabs.setVisibility(View.VISIBLE);

            configureFloatingActionButtonOnView(R.id.confirmSearchLocation, "icon_check");
        } else {
            clickableContainer.setVisibility(View.VISIBLE);
            fabs.setVisibility(View.GONE);

            // The container, its text and its icon are all mapped in onClick to searchLocation(v),
            // so any of the three starts the search.
            clickableContainer.setOnClickListener(this);
            TextView activity_create_new_task_new_search_descriptionTextView = (TextView) findViewById(R.id.activity_create_new_task_new_search_description);
            activity_create_new_task_new_search_descriptionTextView.setText(LanguageService.getValue(this, "screen.includeNewTask.search"));
            activity_create_new_task_new_search_descriptionTextView.setOnClickListener(this);

            ImageView activity_create_new_task_new_search_icon = (ImageView) findViewById(R.id.activity_create_new_task_new_search_icon);
            activity_create_new_task_new_search_icon.setImageResource(R.drawable.icon_check_mask);
            activity_create_new_task_new_search_icon.setOnClickListener(this);
            activity_create_new_task_new_search_icon.setColorFilter(getCustomThemeService().getComponentsPrimaryColorInARGB(), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_create_new_task_new, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Under the old UI the menu search item gets a themed title and the check icon; in every
        // other case it is hidden, and search is reachable only from the on-screen controls.
        if (super.featureToggleService.getFeatureToggle().isOldUIVersion()) {
            menu.findItem(R.id.menu_activity_create_new_task_new_search).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "screen.includeNewTask.search")));
            ServiceProvider sp = new ServiceProvider(this);
            // The icon comes from a CustomThemeService instance fetched through ServiceProvider,
            // while the title uses the inherited customThemeService field.
            CustomThemeService cts = sp.getService(CustomThemeService.class);
            menu.findItem(R.id.menu_activity_create_new_task_new_search).setIcon(cts.getDrawableIdByButtonsIconsGroup("icon_check"));
        } else {
            menu.findItem(R.id.menu_activity_create_new_task_new_search).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is discarded and true is returned for every item, so every
        // selection counts as handled here.
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == R.id.menu_activity_create_new_task_new_search) {
            searchLocation();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Views whose id is not listed fall through the switch and do nothing.
        switch (v.getId())
        {
            case R.id.create_location_button:
            case R.id.activity_create_new_task_new_create_location_description:
            case R.id.activity_create_new_task_new_create_location_icon:
                createNewLocation();
                break;

            case R.id.search_clickable_container:
            case R.id.activity_create_new_task_new_search_description:
            case R.id.activity_create_new_task_new_search_icon:
                searchLocation(v);
                break;
        }
    }

    private void createNewLocation() {
        ActionCreationNewLocationByActivityTemplateOrNormalFlow actionCreationNewLocationByActivityTemplateOrNormalFlow = new ActionCreationNewLocationByActivityTemplateOrNormalFlow(getActivity(), false);
        actionCreationNewLocationByActivityTemplateOrNormalFlow.execute();
    }

    private void searchLocation() {
        // The menu path has no view to pass; searchLocation does not read its parameter, so null
        // is harmless.
        searchLocation(null);
    }

    public void searchLocation(View v) {
        // Leading and trailing spaces are dropped, so "  Main St " is searched as "Main St".
        String description = locationDescription.getAnswer().trim();
        LocationSearchMode locationSearchMode;
        // The answer "0" gives ALL_FIELDS and "1" gives ID_OR_DESCRIPTION. Any other integer gives
        // a null mode, and a non-numeric answer makes parseInt throw NumberFormatException.
        switch (Integer.parseInt(searchMode.getAnswer()))
        {
            case 0: locationSearchMode = LocationSearchMode.ALL_FIELDS; break;
            case 1: locationSearchMode = LocationSearchMode.ID_OR_DESCRIPTION; break;
            default: locationSearchMode = null; break;
        }

        ActionActivityCreateNewTask actionActivityCreateNewTask = new ActionActivityCreateNewTask(this, 1, description, locationSearchMode);
        actionActivityCreateNewTask.execute();
    }
}
