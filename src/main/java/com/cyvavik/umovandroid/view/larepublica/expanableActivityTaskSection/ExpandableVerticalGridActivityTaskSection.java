/*
 * Shows a group of activity tasks as a two-column grid under an expandable header, each adapter
 * item being a row with a left and a right cell. Row r shows list entries 2r and 2r+1, so the item
 * count is half the list size rounded up, and the right cell is hidden when the last row has only
 * one entry. Each visible cell gets the description, a tap that selects its own activity task, an
 * icon loaded by URL with a default, and the incomplete marker. The expanded flag and header
 * binding come from the base class.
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

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

public class ExpandableVerticalGridActivityTaskSection extends ExpanableActivityTaskSection {

    private List<ActivityTask> list;

    public ExpandableVerticalGridActivityTaskSection(Activity activity, Task task, String groupDescription, List<ActivityTask> list, int resItemLayoutId, SectionedRecyclerViewAdapter sectionAdapter, boolean mustHiddenHeader) {
        super(activity, R.layout.fragment_task_section_header, resItemLayoutId, groupDescription, sectionAdapter, mustHiddenHeader);

        this.list = list;
        this.task = task;
    }

    @Override
    public int getContentItemsTotal() {
        // Rows are half the list size rounded up: 4 tasks give 2 rows, 5 tasks give 5/2+1 = 3
        // rows, 0 tasks give 0; collapsed always gives 0.
        return expanded ? list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ExpanableVerticalGridActivityTaskViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ExpanableVerticalGridActivityTaskViewHolder itemHolder = (ExpanableVerticalGridActivityTaskViewHolder) holder;

        //Left image
        final ActivityTask activityTask = list.get(position == 0 ? position : position * 2);
        // The left index is position*2 in both branches, since row 0 maps to 0 either way; row 2
        // reads index 4.
        setActivityTaskName(activityTask, itemHolder.activityTaskSectionName1);

        itemHolder.rootView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTask(activityTask);
            }
        });

        if (itemHolder.imgActivityTask1 != null) {
            ImageLoaderListener imageLoaderListener = getMultimediaLinksService().createImageLoaderListener(itemHolder.progressBar1);
            getMultimediaLinksService().setImageByUrlOrDefaultImage(systemParameters.getUrlActivityImageDefault(), activityTask.getUrlIconDownload(), itemHolder.imgActivityTask1, false, imageLoaderListener, 0, imageViewDimensionAsGrid, imageViewDimensionAsGrid, PicassoService.createPicassoCallback(itemHolder.progressBar1));
        }

        setActivityTaskAsIncompleteIfNecessary(activityTask, itemHolder.activityStatus1);

        //Right image
        View rootView2 = itemHolder.rootView2;

        // The right index is one past the left: row 0 reads 1, row 2 reads 5.
        int index = position == 0 ? position + 1 : (position * 2) + 1;

        // With 5 tasks, row 2 has right index 5, which is not below 5, so the right cell is hidden
        // instead of reading past the end.
        if (index < list.size()) {
            final ActivityTask activityTask2 = list.get(index);

            //applying border color
            if (itemHolder.imgActivityTask2 != null && itemHolder.imgActivityTask2 instanceof CircleImageView) {
                CircleImageView circleImageView = (CircleImageView) itemHolder.imgActivityTask2;
                // Only the right image receives the theme border colour, and only when the layout
                // uses a CircleImageView for it.
                circleImageView.setBorderColor(getCustomTheme().getComponentsPrimaryColor());
            }

            setActivityTaskName(activityTask2, itemHolder.activityTaskSectionName2);
            // Set visible explicitly because a recycled row may have been the short last row and
            // left this cell invisible.
            rootView2.setVisibility(View.VISIBLE);
            rootView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedTask(activityTask2);
                }
            });

            if (itemHolder.imgActivityTask2 != null) {
                ImageLoaderListener imageLoaderListener = getMultimediaLinksService().createImageLoaderListener(itemHolder.progressBar2);
                // Same default-or-URL loading as the left cell, driven by the right cell's own
                // progress bar.
                getMultimediaLinksService().setImageByUrlOrDefaultImage(systemParameters.getUrlActivityImageDefault(), activityTask2.getUrlIconDownload(), itemHolder.imgActivityTask2, false, imageLoaderListener, 0, imageViewDimensionAsGrid, imageViewDimensionAsGrid, PicassoService.createPicassoCallback(itemHolder.progressBar2));
            }

            setActivityTaskAsIncompleteIfNecessary(activityTask2, itemHolder.activityStatus2);
        } else
            rootView2.setVisibility(View.INVISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        // Header content and the expand toggle are bound by the inherited onBindHeaderViewHolder.
        return new HeaderViewHolder(activity, view);
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }
}
