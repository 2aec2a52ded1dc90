/*
 * Lists completed historical records passed in by the launching intent and offers a menu action to
 * delete them. onCreateBusiness sets the layout and back action, then createList reads the
 * serialized DataResult extra, takes its query result and binds it to the ListView through
 * CompletedHistoricalsAdapter. The options menu is inflated once, and its first item is given the
 * delete title and trash icon each time the menu is prepared. Selecting the delete item hands the
 * same activityHistoricals list to ActionActivityCompletedHistoricalsDelete, and refreshAdapter
 * redraws the rows from the adapter's data.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityCompletedHistoricalsDelete;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.adapter.CompletedHistoricalsAdapter;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActivityCompletedHistoricals extends TTActionBarActivity {

	/**
	 * Intent extra key whose value must be a serializable DataResult of ActivityHistorical;
	 * createList reads it.
	 */
	public static final String EXTRA_COMPLETED_HISTORICALS = "com.cyvavik.umovandroid.view.ActivityCompletedHistoricals.EXTRA_COMPLETED_HISTORICALS";

	/**
	 * A position within the inflated menu, not a resource id; onPrepareOptionsMenu passes it to
	 * Menu.getItem.
	 */
	private final static int MENU_DELETE_COMPLETED_HISTORICALS = 0;

	private CompletedHistoricalsAdapter completedHistoricalsAdapter;
	private List<ActivityHistorical> activityHistoricals;
	private ListView listView;

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_completed_historicals);
		setBackAction(new ActionBack(this));
		createList();
	}

	private void createList() {
		// Precondition: the launching intent carries EXTRA_COMPLETED_HISTORICALS. The cast is
		// unchecked, so a DataResult of another element type is not detected here.
		Intent intent = getIntent();
		DataResult<ActivityHistorical> data = (DataResult<ActivityHistorical>) intent
				.getSerializableExtra(EXTRA_COMPLETED_HISTORICALS);
		activityHistoricals = data.getQueryResult();
		completedHistoricalsAdapter = new CompletedHistoricalsAdapter(this, activityHistoricals);

		listView = (ListView) findViewById(R.id.activity_completed_historicals_list);
		listView.setAdapter(completedHistoricalsAdapter);
		listView.setOnItemClickListener(getListItemClickListener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_activity_completed_historicals, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem menuItemDeleteCompletedHistoricals = menu
				.getItem(MENU_DELETE_COMPLETED_HISTORICALS);
		// customThemeService is not declared here and comes from the base activity. The title is
		// tinted with the theme's primary color, and the icon comes from the theme's button icon
		// group.
		menuItemDeleteCompletedHistoricals.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService
				.getValue(this, "general.delete")));
		menuItemDeleteCompletedHistoricals.setIcon(new ServiceProvider(this).getService(
				CustomThemeService.class).getDrawableIdByButtonsIconsGroup("icon_trash"));
		return true;
	}

	/**
	 * Redraws the list from the adapter's current data; call it after the historicals change.
	 */
	public void refreshAdapter() {
		completedHistoricalsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class handles the selection first. Every selection returns true, so the event
		// counts as consumed.
		super.onOptionsItemSelected(item);
		int id = item.getItemId();

		if (id == R.id.deleteCompletedHistoricals) {
			ActionActivityCompletedHistoricalsDelete actionDeleteCompletedHistoricals = new ActionActivityCompletedHistoricalsDelete(this,
					activityHistoricals);
			actionDeleteCompletedHistoricals.execute();
		}
		return true;
	}

}
