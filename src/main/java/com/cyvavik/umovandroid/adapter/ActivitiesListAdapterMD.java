/*
 * Variant of the activities list shown inside a dialog that can append two fixed entries, data and
 * map, after the real activities. Fixed entries are marked static and carry a type, 0 for data and
 * 1 for map, which onSelectedFlow uses to pick the action. Real activities open their tasks
 * instead. Every selection dismisses the dialog first, and rows show neither a cancel icon nor a
 * header.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionSelectTasksFromSelectedActivityTask;
import com.cyvavik.umovandroid.action.ActionShowGeocoordinatesOrAddressOnMap;
import com.cyvavik.umovandroid.action.ActionViewTaskDataMD;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActivitiesListAdapterMD extends ActivitiesListAdapter {

	private Dialog dialog;

	public ActivitiesListAdapterMD(TTActionBarActivity activity, List<ActivityTask> list, Task task, boolean showDataAndMapButtons, Dialog dialog) {
		super(activity, list, task);
		this.dialog = dialog;

		// The entries are added to the same list object the caller passed and super already holds,
		// so the caller's list grows by two.
		if (showDataAndMapButtons) {
			this.createAndAddStaticsActivities(list);
		}
	}

	/**
	 * Each static entry gets a localized description and a bundled drawable. It also gets a
	 * default image URL from system parameters, which setIcon prefers when it is not empty.
	 */
	private void createAndAddStaticsActivities(List<ActivityTask> list) {
		ActivityTask activityData = new ActivityTask();
		activityData.setStaticActivityTask(true);
		activityData.setDescription(LanguageService.getValue(this.activity, "general.data"));
		activityData.setStaticActivityTaskType(0);
		activityData.setStaticDrawableResource(R.drawable.location_data);
		activityData.setStaticImageDefault(this.getSystemParamaeters().getUrlLocationDataImageDefault());
		list.add(activityData);

		ActivityTask activityMap = new ActivityTask();
		activityMap.setStaticActivityTask(true);
		activityMap.setDescription(LanguageService.getValue(this.activity, "general.map"));
		activityMap.setStaticActivityTaskType(1);
		activityMap.setStaticDrawableResource(R.drawable.location_map);
		activityMap.setStaticImageDefault(this.getSystemParamaeters().getUrlMapImageDefault());
		list.add(activityMap);
	}

	@Override
	protected void onSelectedFlow(ActivityTask object, int position) {
		// Dismissed before any action, so the dialog closes whichever branch runs, including an
		// unknown static type that does nothing.
		this.dialog.dismiss();

		if (object.isStaticActivityTask()) {
			switch (object.getStaticActivityTaskType()) {
				case 0:
					new ActionViewTaskDataMD(this.activity, this.task).execute();
					break;
				case 1:
					new ActionShowGeocoordinatesOrAddressOnMap(this.activity, this.task).execute();
					break;
				default:
			}
		} else {
			new ActionSelectTasksFromSelectedActivityTask(this.activity, this.task, object).execute();
		}
	}

	@Override
	protected void setActionIcon(ImageView actionIconImageView, ActivityTask object) {
		actionIconImageView.setVisibility(View.GONE);
	}

	@Override
	protected void setIcon(ImageView imageView, ImageView imageViewAlert, ActivityTask object, int position) {
		if (object.isStaticActivityTask()) {
			imageViewAlert.setVisibility(View.GONE);

			// An empty configured URL falls back to the bundled drawable; otherwise the URL is
			// loaded with an empty string as the default image.
			if (TextUtils.isEmpty(object.getStaticImageDefault())) {
				imageView.setImageResource(object.getStaticDrawableResource());
			} else {
				this.getMultimediaLinksService().setImageByUrlOrDefaultImage("", object.getStaticImageDefault(),
					imageView, false, 0, this.getImageViewDimension(), this.getImageViewDimension());
			}
		} else {
			// Real activities keep the parent's icon, alert badge and long-click behaviour.
			super.setIcon(imageView, imageViewAlert, object, position);
		}
	}

	@Override
	protected View getListHeader() {
		// Returns null in place of the header view the parent inflates.
		return null;
	}
}
