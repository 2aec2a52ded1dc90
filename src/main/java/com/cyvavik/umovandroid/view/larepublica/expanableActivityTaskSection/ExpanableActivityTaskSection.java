/*
 * Base behaviour for an expandable recycler section that lists the activity tasks of one task,
 * sharing header binding, item styling and tap handling with its list and grid subclasses. The
 * constructor reads the screen-density icon size, the system parameters, the custom theme and the
 * current execution state once, so every bind reuses them. Tapping the header flips the shared
 * expanded flag and refreshes the whole adapter. Subclasses then report zero items while
 * collapsed. Subclasses must assign the task field after this constructor returns, before any item
 * is bound, because the selection and incomplete-state checks read it.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionSelectTasksFromSelectedActivityTask;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.view.larepublica.HeaderViewHolder;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

public abstract class ExpanableActivityTaskSection extends StatelessSection {
    /**
     * Starts true, so a new section shows its items until the header is first tapped; subclasses
     * return an item count of zero while this is false.
     */
    protected boolean expanded = true;
    protected String title;
    protected Activity activity;
    protected int imageViewDimensionAsGrid;
    protected SystemParameters systemParameters;
    protected Task task;

    private CustomTheme customTheme;

    private MultimediaLinksService multimediaLinksService;

    protected SectionedRecyclerViewAdapter sectionAdapter;

    /**
     * When true the section is built without a header, so the header click that toggles expansion
     * is never bound and the section stays expanded.
     */
    protected boolean mustHiddenHeader;

    /**
     * Read once at construction, so a change in execution state made later is not seen by this
     * section until it is rebuilt.
     */
    protected ExecutionState executionState;

    public ExpanableActivityTaskSection(Activity activity, int resHeaderLayoutId, int resItemLayoutId, String title, SectionedRecyclerViewAdapter sectionAdapter, boolean mustHiddenHeader) {
        super(resHeaderLayoutId, resItemLayoutId);
        this.activity = activity;
        this.title = title;
        this.sectionAdapter = sectionAdapter;

        Resources resource = activity.getResources();
        // getDimension returns pixels as a float; the cast truncates it to whole pixels, and
        // subclasses use the value as both the width and height of loaded icons.
        imageViewDimensionAsGrid = (int) resource.getDimension(R.dimen.imageMaxSizeIconByScreenDensity);
        systemParameters = new SystemParametersService(activity).getSystemParameters();

        customTheme = new CustomThemeService(activity).getCustomTheme();
        multimediaLinksService = new MultimediaLinksService(activity);

        this.mustHiddenHeader = mustHiddenHeader;

        executionState = new ExecutionStateService(activity).getExecutionState();
        // Must run after mustHiddenHeader is assigned above; calling it earlier would always see
        // false and keep the header.
        hiddenHeader();
    }

    private void hiddenHeader() {
        if (mustHiddenHeader)
            super.setHasHeader(false);
    }

    /**
     * Hands the section's task and the tapped activity task to the action; task is set by the
     * subclass constructor, so calling this before that would pass null.
     */
    public void selectedTask(ActivityTask activityTask) {
        new ActionSelectTasksFromSelectedActivityTask(activity, task, activityTask).execute();
    }

    protected void setActivityTaskName(ActivityTask activityTask, TextView activityTaskSectionDescription) {
        activityTaskSectionDescription.setTextColor(ContextCompat.getColor(activity, R.color.black_1));
        activityTaskSectionDescription.setText(activityTask.getDescription());
    }

    public MultimediaLinksService getMultimediaLinksService() {
        return multimediaLinksService;
    }

    public SystemParameters getSystemParameters() {
        return systemParameters;
    }

    public CustomTheme getCustomTheme() {
        return customTheme;
    }

    /**
     * Marks the icon only when both the stored incomplete task id matches this section's task and
     * the stored incomplete activity id matches the given activity task; otherwise the view is
     * left unchanged.
     */
    protected void setActivityTaskAsIncompleteIfNecessary(ActivityTask activityTask, ImageView activityTaskSectionState) {
        if (executionState.getIncompleteItemTaskId() == task.getId())
            if (executionState.getIncompleteItemActivityId() == activityTask.getId()) {
                activityTaskSectionState.setImageBitmap(BitmapStaticIcons.incompleteIcon);
            }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        headerHolder.tvTitle.setText(title);
        headerHolder.tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
        headerHolder.line.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));

        // The listener is attached on every bind, replacing the previous one, and captures this
        // holder so the arrow it updates is the one on screen.
        headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expanded = !expanded;
                headerHolder.imgArrow.setImageResource(expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp);
                // A full refresh makes the adapter ask getContentItemsTotal again, which is how
                // the items appear or disappear after expanded changes.
                sectionAdapter.notifyDataSetChanged();
            }
        });
    }
}
