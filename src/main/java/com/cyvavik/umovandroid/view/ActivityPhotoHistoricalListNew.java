/*
 * Lists the photos already taken for the current activity task and offers, through the options
 * menu, to capture another, review the entered data or finalize the activity. The list adapter is
 * filled once, on create, from MediaHistoricalService. Each time the menu is prepared, item
 * visibility is worked out again from the PhotoManager photo counter and the current activity
 * task's minimum and maximum photo counts.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionCheckData;
import com.cyvavik.umovandroid.action.ActionFinalizeActivityTask2PreConfirmation;
import com.cyvavik.umovandroid.action.ActionManagePhotoTips;
import com.cyvavik.umovandroid.adapter.PhotoHistoricalListAdapterNew;
import com.cyvavik.umovandroid.manager.PhotoManager;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ActivityPhotoHistoricalListNew extends TTActionBarActivity {
	
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photo_historical_list_new);
		setBackAction();
		createList();
	}	
	
	private void setBackAction() {		
		// Uses the same ActionManagePhotoTips arguments as the capture menu item, so back and
		// capture start the same action.
		setBackAction(new ActionManagePhotoTips(this,true,false));		
	}
	
	private void createList(){
		ListView listView = (ListView) findViewById(R.id.activity_photo_historical_list_new_list);	
		PhotoHistoricalListAdapterNew adapter = new PhotoHistoricalListAdapterNew(this,new MediaHistoricalService(this).getPhotosHistoricals());
		listView.setAdapter(adapter);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_photo_historical_list_new, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Used only for the finalize icon; the item titles are coloured through the
		// customThemeService field.
		CustomThemeService themeService = new ServiceProvider(this).getService(CustomThemeService.class);

		menu.findItem(R.id.menu_activity_photo_historical_list_new_capture).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this,"listHistoricPictureActivity.action.capture") + "/" + LanguageService.getValue(this,"picture.action.draw")));
		// Capture stays visible until the counter equals the maximum: with a maximum of 5, a
		// counter of 4 shows it and a counter of 5 hides it.
		menu.findItem(R.id.menu_activity_photo_historical_list_new_capture).setVisible(PhotoManager.getInstance(this).getPhotoCounter()!=TaskExecutionManager.getInstance().getCurrentActivityTask().getPhotosMaxCount());
		
		menu.findItem(R.id.menu_activity_photo_historical_list_new_check_data).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this,"general.showSummaryOfInformedData")));
		// Check data and finalize need at least the minimum: with a minimum of 2, a counter of 1
		// hides both and a counter of 2 shows them.
		menu.findItem(R.id.menu_activity_photo_historical_list_new_check_data).setVisible(PhotoManager.getInstance(this).getPhotoCounter()>=TaskExecutionManager.getInstance().getCurrentActivityTask().getPhotosMinCount());
		
		menu.findItem(R.id.menu_activity_photo_historical_list_new_finalize_activity).setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this,"general.finalizeActivity")));
		menu.findItem(R.id.menu_activity_photo_historical_list_new_finalize_activity).setIcon(themeService.getDrawableIdByButtonsIconsGroup("icon_check"));
		menu.findItem(R.id.menu_activity_photo_historical_list_new_finalize_activity).setVisible(PhotoManager.getInstance(this).getPhotoCounter()>=TaskExecutionManager.getInstance().getCurrentActivityTask().getPhotosMinCount());
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case R.id.menu_activity_photo_historical_list_new_capture:
				new ActionManagePhotoTips(this,true,false).executeSafety();
				break;
			case R.id.menu_activity_photo_historical_list_new_check_data:
				ActionCheckData actionCheckData = new ActionCheckData(this,ActivityCheckDataPreviousFlow.UNSPECIFIED,false);
				// The bypass flag is set before execute so that this check-data run skips the
				// uncollected-activity validation that the plain button path keeps.
				actionCheckData.setByPassActivityValidationUncollected(true);
				actionCheckData.execute();
				break;
			case R.id.menu_activity_photo_historical_list_new_finalize_activity:
				new ActionFinalizeActivityTask2PreConfirmation(this,false).execute();
				break;
		}
		// Returns true for every item, whether handled or not.
		return true;
	}	

}
