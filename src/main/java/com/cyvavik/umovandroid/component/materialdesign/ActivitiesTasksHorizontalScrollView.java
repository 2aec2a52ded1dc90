/*
 * Fills the rows of a horizontal strip of activity tasks for one task. Each setImageAndDescription
 * call decorates the row the base class added last. Incomplete, non-consultation activities get an
 * alert badge, and activities that are both incomplete and suspended get a bold label. Label and
 * icon are dimmed unless the activity is incomplete or suspended, has no activity ancestor in the
 * task, or the agent is in the Stemac environment. setTask and then loadSuspendedActivitiesIds
 * must run before any row is decorated, because every row reads the suspended-id set, which starts
 * out null.
 */
package com.cyvavik.umovandroid.component.materialdesign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.Set;

public class ActivitiesTasksHorizontalScrollView extends
		UMovHorizontalScrollView<ActivityTask> {

	private ActivityTaskService activityTaskService;
	private AgentService agentService;
	private MultimediaLinksService activitiesMultimediaLinksService;
	private Task task;

	/**
	 * Ids of the suspended activities of the current task; null until loadSuspendedActivitiesIds
	 * runs, and null again after release.
	 */
	private Set<Long> suspendedActivityIds;
	private int imageIconSize;

	public ActivitiesTasksHorizontalScrollView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		activityTaskService = new ActivityTaskService(context);
		agentService = new AgentService(getContext());
		activitiesMultimediaLinksService = new MultimediaLinksService(context);
		imageIconSize = (int) context.getResources().getDimension(
				R.dimen.imageIconSizeForListViewItem);
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public void loadSuspendedActivitiesIds() {

		SuspendedActivityAndTaskService service = new SuspendedActivityAndTaskService(
				getContext());
		// Uses whichever task was last set, so setTask must come first.
		suspendedActivityIds = service.retrieveActivitiesTaskIdsByTask(task);
	}

	/**
	 * Works on itemImage and itemDescription, which point at the most recently added row, so call
	 * it right after that row is added.
	 */
	public void setImageAndDescription(ActivityTask activityTask,
			boolean isForTwoPanels) {

		setIcon(activityTask);

		setDescription(itemDescription, activityTask, isForTwoPanels);
		configureEnabled(activityTask, itemImage, itemDescription);
	}

	/**
	 * For fixed actions that are not activity tasks: the alert badge is hidden and the label uses
	 * gray_4 at full opacity.
	 */
	public void setImageAndDescriptionForStaticActions(Bitmap bitmap,
			String description, String urlIcon) {

		itemAlertImage.setVisibility(View.GONE);

		// Without an icon URL the given bitmap is shown at once and the progress bar is hidden.
		// Otherwise the image loads from the URL with an empty default URL, and the loader
		// listener handles the progress bar.
		if (TextUtils.isEmpty(urlIcon)) {
			itemImage.setImageBitmap(bitmap);
			itemProgressBar.setVisibility(View.GONE);
		} else {
			activitiesMultimediaLinksService.setImageByUrlOrDefaultImage("",
					urlIcon, itemImage, false, getImageLoaderListener(), 0,
					imageIconSize, imageIconSize, null);
		}

		itemDescription.setText(description);
		itemDescription.setTextColor(UMovUtils.adjustAlpha(ContextCompat.getColor(getContext(), R.color.gray_4), 1f));
	}

	private boolean showAlertIcon(ActivityTask activityTask) {
		return activityTask.isIncompleted() && !activityTask.isConsultation();
	}

	@Override
	protected void setIcon(ActivityTask activityTask) {

		if (showAlertIcon(activityTask)) {
			itemAlertImage.setImageResource(R.drawable.icon_alert);
			itemAlertImage.setVisibility(View.VISIBLE);
		} else
			itemAlertImage.setVisibility(View.GONE);

		multimediaLinksService.setImageByUrlOrDefaultImage(
				systemParameters.getUrlActivityImageDefault(),
				activityTask.getUrlIconDownload(), itemImage, false,
				getImageLoaderListener(), 0, getImageViewDimension(),
				getImageViewDimension(), null);
	}

	protected void setDescription(TextView descriptionTextView,
			ActivityTask activityTask, boolean isForTwoPanels) {
		descriptionTextView.setText(activityTask.getDescription());

		if (isActivityIncompletedAndSuspended(activityTask)) {
			int style = Typeface.BOLD;
			Typeface tf = descriptionTextView.getTypeface();
			descriptionTextView.setTypeface(tf, style);
		}
	}

	protected void configureEnabled(ActivityTask activityTask,
			ImageView itemImage, TextView itemDescription) {

		// Full opacity (image alpha 255, text alpha 1) when any condition holds, otherwise roughly
		// half (126 of 255, text 0.5). For example, a complete, unsuspended activity that has an
		// ancestor, outside the Stemac environment, is dimmed.
		if (isActivityIncompletedOrSuspended(activityTask)
				|| !activityTaskService.hasActivitiesAncestor(activityTask,
						task) || agentService.isStemacEnvironment()) {

			itemDescription.setTextColor(UMovUtils.adjustAlpha(
					getDefaultDescriptionColor(), 1f));
			itemImage.setImageAlpha(255);
		} else {
			itemDescription.setTextColor(UMovUtils.adjustAlpha(
					getDefaultDescriptionColor(), 0.5f));
			itemImage.setImageAlpha(126);
		}
	}

	/**
	 * Retorna o ícone de uma atividade para os casos onde não houver uma imagem
	 * carregada.
	 */
	@Override
	protected Bitmap getDefaultImage() {
		return (BitmapStaticIcons.activityIcon);
	}

	@Override
	public void release() {
		super.release();
		// After release, setTask and loadSuspendedActivitiesIds must run again before new rows are
		// decorated.
		suspendedActivityIds = null;
		task = null;
	}

	private boolean isActivityIncompletedAndSuspended(ActivityTask activityTask) {
		return suspendedActivityIds.contains(activityTask.getId())
				&& activityTask.isIncompleted();
	}

	protected boolean isActivityIncompletedOrSuspended(ActivityTask activityTask) {
		return activityTask.isIncompleted()
				|| suspendedActivityIds.contains(activityTask.getId());
	}

	@Override
	protected int getDefaultDescriptionColor() {
		return ContextCompat.getColor(getContext(), R.color.gray_4);
	}

	/**
	 * Builds a new listener on each call, tied to the progress bar of the current row.
	 */
	private ImageLoaderListener getImageLoaderListener() {
		return activitiesMultimediaLinksService
				.createImageLoaderListener(itemProgressBar);
	}
}
