/*
 * Lets the user pick which activities a new task should include, from a list passed in by the
 * caller, then sends that choice on for confirmation. The caller supplies three extras: a
 * DataResult whose query result is the list of EnabledActivity, a LocationQueryResult, and a
 * TaskType. onCreateBusiness builds a multiple-choice list from the activities' descriptions and
 * ids. It also wires an OK text, an OK icon and an OK menu item, and all three end in
 * onSelectActivities. That method turns the checked items back into EnabledActivity objects and
 * starts ActionSendNewTaskConfirmation with the location and the task type.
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
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionSendNewTaskConfirmation;
import com.cyvavik.umovandroid.component.TTMultipleList;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.EnabledActivity;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityNewTaskActivitiesNew extends TTActionBarActivity implements View.OnClickListener {
	
	public static final String ID_EXTRA_LOCATION = "com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew.ID_EXTRA_LOCATION";
	public static final String ID_EXTRA_TASK_TYPES = "com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew.ID_EXTRA_TASK_TYPES";
	public static final String ID_EXTRA_ACTIVITIES = "com.cyvavik.umovandroid.view.ActivityNewTaskActivitiesNew.ID_EXTRA_ACTIVITIES";
	/**
	 * Multiple-choice component built in addActivitiesList; its answers are read only when OK is
	 * pressed.
	 */
	private TTMultipleList activitiesList;
	private List<EnabledActivity> enabledActivitiesList;
	/**
	 * descriptions and codes are parallel lists: index i of each belongs to the same activity, and
	 * the code is that activity's id as a string.
	 */
	private List<String> descriptions;
	private List<String> codes;
	/**
	 * Read after the views are built; it is only used when OK is pressed, so that order does not
	 * affect the screen setup.
	 */
	private TaskType taskType = null;
			
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_task_activities_new);
		this.setBackButton();
		// Must follow setContentView, since it looks up the container view.
		this.addActivitiesList();
		this.manageOkButton();
		
		taskType = (TaskType)getIntent().getSerializableExtra(ID_EXTRA_TASK_TYPES);
	}

	private void setBackButton() {
		setBackAction(new ActionBack(this));		
	}
	
	private void addActivitiesList() {
		LinearLayout container = (LinearLayout)findViewById(R.id.activity_new_task_activities_new_container);
		Bundle extras = getIntent().getExtras();
		DataResult result = (DataResult)extras.get(ID_EXTRA_ACTIVITIES);
		// The query result is taken to be a list of EnabledActivity. It must be split into
		// descriptions and codes before the list component is constructed on the next lines, which
		// read both fields.
		enabledActivitiesList = (List<EnabledActivity>)result.getQueryResult();
		this.loadDescriptionsAndCodes();
		
		this.activitiesList = new TTMultipleList(LanguageService.getValue(this,"general.what"),this, descriptions, codes, null);
		// Index 0 puts the list above whatever the layout already holds in the container.
		container.addView(this.activitiesList.createView(this,false),0);
	}
	
	private void manageOkButton() {
		TextView textView = (TextView)findViewById(R.id.activity_new_task_activities_new_ok_description);
		textView.setText(LanguageService.getValue(this,"general.ok"));
		textView.setOnClickListener(this);
		
		ImageView imageView = (ImageView)findViewById(R.id.activity_new_task_activities_new_ok_icon);
		imageView.setImageResource(R.drawable.icon_check_mask);
		imageView.setOnClickListener(this);
		CustomThemeService customThemeService = getCustomThemeService();
		// Tints the check icon with the theme's primary colour; SRC_ATOP keeps the icon's shape
		// and replaces its colour.
		imageView.setColorFilter(customThemeService.getComponentsPrimaryColorInARGB(), PorterDuff.Mode.SRC_ATOP);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_new_task_activities_new, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared, so the translated, theme-coloured label and the
		// themed icon are applied after inflation.
		menu.findItem(R.id.menu_activity_new_task_activities_new_ok).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this,"general.ok")));
		menu.findItem(R.id.menu_activity_new_task_activities_new_ok).setIcon(new ServiceProvider(this).getService(CustomThemeService.class).getDrawableIdByButtonsIconsGroup("icon_check"));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case R.id.menu_activity_new_task_activities_new_ok:
				this.onSelectActivities();
				break;
		}
		// Returns true for every item, after the superclass has seen it.
		return true;
	}	

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.activity_new_task_activities_new_ok_icon:
			case R.id.activity_new_task_activities_new_ok_description:
				this.onSelectActivities();
				break;
		}
	}

	private void onSelectActivities() {
		Bundle extras = getIntent().getExtras();
		LocationQueryResult result = (LocationQueryResult)extras.get(ID_EXTRA_LOCATION);			
		// The location comes straight from the launching intent, while the activities are whatever
		// is checked at the moment of the click.
		new ActionSendNewTaskConfirmation(this,result,this.getEnabledActivities(),this.taskType).execute();
	}
	
	private List<EnabledActivity> getEnabledActivities(){
		List<SimpleModel> models = this.activitiesList.getAnswerListValue();
		// Rebuilds EnabledActivity objects that hold only an id and a description, with each id
		// parsed from the model's alternative id by Long.valueOf. An empty selection gives an
		// empty list.
		List<EnabledActivity> activities = new ArrayList(models.size());
		
		for (SimpleModel model : models) {
			EnabledActivity activity = new EnabledActivity();
			activity.setId(Long.valueOf(model.getAlternativeId()));
			activity.setDescription(model.getDescription());
			activities.add(activity);
		}
		
		return activities;
	}

	private void loadDescriptionsAndCodes() {
		// Codes are the ids as strings: for example, id 42 gives code "42". Both lists are sized
		// to the activity count up front.
		descriptions = new ArrayList(this.enabledActivitiesList.size());
		codes = new ArrayList(this.enabledActivitiesList.size());
		
		for (EnabledActivity activity : this.enabledActivitiesList) {
			descriptions.add(activity.getDescription());
			codes.add(String.valueOf(activity.getId()));
		}
	}
	
}
