/*
 * Binds each ActivityTask of a task to a row of the generic list: its icon, alert badge, cancel
 * icon, description and enabled look. The constructor loads the ids of suspended activities for
 * the task once. It also records whether the agent runs in the stemac environment. The row methods
 * then read these cached values instead of querying again. Selecting a row runs the select action,
 * and the action callback runs the cancel action; both are built on the hosting activity.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionSelectActivityTask;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;
import java.util.Set;

public class ActivitiesListAdapter extends GenericListAdapterNew<ActivityTask> {
	
    /**
     * Used only by configureEnabled, to ask whether an activity has an activities ancestor within
     * the task.
     */
    private final ActivityTaskService activityTaskService;
	protected Task task;
	/**
	 * Snapshot taken at construction; suspensions made after the adapter is built are not seen
	 * until a new adapter is created.
	 */
	private Set<Long> suspendedTaskIds;
	private boolean stemacEnvironment;
	
	public ActivitiesListAdapter(TTActionBarActivity activity, List<ActivityTask> list, Task task) {
		super(activity, list);
		this.activityTaskService = new ActivityTaskService(activity);
		this.task = task;
		
		SuspendedActivityAndTaskService activitiesAndTaskService = new SuspendedActivityAndTaskService(activity);
		this.suspendedTaskIds = activitiesAndTaskService.retrieveActivitiesTaskIdsByTask(this.task);
		
		this.stemacEnvironment = new AgentService(activity).isStemacEnvironment();
	}
	
	/**
	 * The header is inflated with a null parent, which is why InflateParams is suppressed. It
	 * shows only the localized text, with its icon hidden.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected View getListHeader() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.header, null);
		TextView headerTextView = (TextView) view.findViewById(R.id.generic_list_adapter_new_list_header_description);
		View headerImageView = view.findViewById(R.id.generic_list_adapter_new_list_header_icon);
		headerImageView.setVisibility(View.GONE);
		headerTextView.setText(LanguageService.getValue(getActivity(), "screen.activity.orientation"));
		return view;
	}

	@Override
	protected void setIcon(ImageView imageView, ImageView imageViewAlert, ActivityTask object, int position) {
		// The long-click on the icon is wired before the image loads, using the same download URL
		// that is loaded below.
		setOnLongClickListenerOnImageViewForShowImage(imageView, object.getUrlIconDownload(), object, position);

		imageViewAlert.setImageBitmap(BitmapStaticIcons.alertIcon);
		// The alert badge shows only for incomplete activities that are not consultations; an
		// incomplete consultation, for example, gets no badge.
		imageViewAlert.setVisibility(this.showAlertIcon(object) ? View.VISIBLE : View.GONE);

		// Loads the activity's icon URL into the view as a square of the adapter's image
		// dimension, falling back to the system default activity image.
		this.getMultimediaLinksService().setImageByUrlOrDefaultImage(this.getSystemParamaeters()
				.getUrlActivityImageDefault(), object.getUrlIconDownload(), imageView, false, 0, 
				this.getImageViewDimension(), this.getImageViewDimension());
	}
	
	protected boolean showAlertIcon(ActivityTask object) {
		return object.isIncompleted() && !object.isConsultation();
	}

	@Override
	protected void setActionIcon(ImageView actionIconImageView, ActivityTask object) {
		// The cancel icon is visible only for incomplete activities, though its bitmap is set in
		// both cases.
		actionIconImageView.setVisibility(object.isIncompleted() ? View.VISIBLE : View.GONE);
		actionIconImageView.setImageBitmap(BitmapStaticIcons.cancelIcon);
	}
	
	@Override
	protected void setDescription(TextView textView, ActivityTask object) {		
		textView.setText(object.getDescription());
		
		// Bold marks an activity that is both suspended and incomplete; other rows keep whatever
		// typeface the view already has.
		if (this.isActivityIncompletedAndSuspended(object)) {
			textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
		}
	}
	
	@Override
	protected void onSelectedFlow(ActivityTask object, int position) {
		new ActionSelectActivityTask(this.getActivity(), object).execute();
	}
	
	@Override
	protected void onAction(ActivityTask object, int position) {
		new ActionCancelActivityTask(this.getActivity(), object).execute();
	}
	
	@Override
	protected void configureEnabled(ActivityTask object, ImageView imageView, TextView textView) {
		// A row is drawn fully opaque when any of three things holds: the activity is incomplete
		// or suspended, it has no activities ancestor in the task, or the stemac environment is
		// on. Otherwise the text gets alpha 0.5 and the image 126 of 255, about half. A complete,
		// unsuspended activity that has an ancestor, outside stemac, therefore looks dimmed.
		if ((this.isActivityIncompletedOrSuspended(object)) || 
		    (!this.activityTaskService.hasActivitiesAncestor(object, this.task)) || this.stemacEnvironment) {
			textView.setTextColor(UMovUtils.adjustAlpha(android.support.v4.content.ContextCompat.getColor(this.getActivity(), R.color.gray_4), 1.0f));
			imageView.setImageAlpha(255);
		} else {
			textView.setTextColor(UMovUtils.adjustAlpha(android.support.v4.content.ContextCompat.getColor(this.getActivity(), R.color.gray_4), 0.5f));
			imageView.setImageAlpha(126);
		}
	}
	
	/**
	 * This check uses OR and drives the enabled look, while isActivityIncompletedAndSuspended uses
	 * AND and drives the bold text.
	 */
	protected boolean isActivityIncompletedOrSuspended(ActivityTask object) {
		return object.isIncompleted() || this.suspendedTaskIds.contains(object.getId());
	}
	
	protected boolean isActivityIncompletedAndSuspended(ActivityTask object) {
		return this.suspendedTaskIds.contains(object.getId()) && object.isIncompleted();
	}
}
