/*
 * Shows a group of activity tasks as a single-column list under an expandable header. The item
 * count follows the base class expanded flag, and each bound row gets the task description, a tap
 * that selects that activity task, an icon loaded from its URL with a fallback default and a
 * progress bar, and the incomplete marker when the execution state points at it. Header and footer
 * holders are created here for the adapter to bind, with header binding inherited from the base
 * class.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.view.larepublica.FooterViewHolder;
import com.cyvavik.umovandroid.view.larepublica.HeaderViewHolder;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

public class ExpandableVerticalActivityTaskSection extends ExpanableActivityTaskSection {

    private List<ActivityTask> activityTaskList;

    public ExpandableVerticalActivityTaskSection(Activity activity, Task task, String groupDescription, List<ActivityTask> activityTaskList, int resItemLayoutId, SectionedRecyclerViewAdapter sectionAdapter, boolean mustHiddenHeader) {
        super(activity, R.layout.fragment_task_section_header, resItemLayoutId, groupDescription, sectionAdapter, mustHiddenHeader);

        this.activityTaskList = activityTaskList;
        // Assigned after the super call because the base constructor does not use task, while
        // selection and the incomplete check do.
        this.task = task;
    }

    @Override
    public int getContentItemsTotal() {
        // Returning zero while collapsed is what hides every row; for a list of 7 tasks this gives
        // 7 when expanded and 0 after a header tap.
        return expanded ? activityTaskList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ExpanableVerticalActivityTaskViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ExpanableVerticalActivityTaskViewHolder itemHolder = (ExpanableVerticalActivityTaskViewHolder) holder;

        // Position is relative to this section, so it indexes the list directly; the list must not
        // shrink without notifying the adapter.
        final ActivityTask activityTask = activityTaskList.get(position);
        setActivityTaskName(activityTask, itemHolder.activityTaskExhibitionDescription);

        // Setting the listener on each bind replaces the one left by whichever task this recycled
        // row showed before.
        itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTask(activityTask);
            }
        });

        // The image is optional in the layout; when absent the progress bar is not handled either.
        if (itemHolder.imgItem != null) {
            ImageLoaderListener imageLoaderListener = getMultimediaLinksService().createImageLoaderListener(itemHolder.progressBar);
            // Loads the task icon at the square density-based size, using the system default image
            // URL when the task has none, with the progress bar tied to both the loader listener
            // and the Picasso callback.
            getMultimediaLinksService().setImageByUrlOrDefaultImage(systemParameters.getUrlActivityImageDefault(), activityTask.getUrlIconDownload(), itemHolder.imgItem, false, imageLoaderListener, 0, imageViewDimensionAsGrid, imageViewDimensionAsGrid, PicassoService.createPicassoCallback(itemHolder.progressBar));
        }

        // Runs last so the incomplete icon is applied to the status view of this row's task.
        setActivityTaskAsIncompleteIfNecessary(activityTask, itemHolder.activityStatus);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        // Header content is filled by the inherited onBindHeaderViewHolder, which also wires the
        // expand toggle.
        return new HeaderViewHolder(activity, view);
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }

}
