/*
 * Two-column grid section: each adapter item is a row that holds up to two task cards. The row
 * count is derived from the task list size. The row index is mapped back to task indexes when the
 * row is bound. Each card gets its detail lines, theme border, icon, tap selection and long-press
 * menu through the base class. The last row's second card is hidden when the task count is odd.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.util.ExpandOrCollapseAllTasksModel;
import com.cyvavik.umovandroid.view.larepublica.FooterViewHolder;
import com.cyvavik.umovandroid.view.larepublica.HeaderViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

public class ExpandableVerticalGridTaskSection extends ExpandableTaskSection {

    /**
     * Tasks in display order. Row r shows the tasks at 2r and 2r+1.
     */
    private List<Task> list;


    public ExpandableVerticalGridTaskSection(String sectionTagIdentifier, Activity activity, ActivityType activityType, String stringArgument, List<Task> list, int layout, SectionedRecyclerViewAdapter sectionAdapter, boolean showHeaderDataLocationAndTask, String field1, String field2, String field3, String field4) {

        // The header layout is fixed; only the item layout comes from the caller.
        super(sectionTagIdentifier, activity, R.layout.fragment_task_section_header, layout, stringArgument, sectionAdapter);

        this.list = list;
        this.showHeaderDataLocationAndTask = showHeaderDataLocationAndTask;
        this.taskExhibitionField1 = field1;
        this.taskExhibitionField2 = field2;
        this.taskExhibitionField3 = field3;
        this.taskExhibitionField4 = field4;
        // Set through the base setter because tap selection and the long-press action read it
        // through the base class.
        super.setActivityType(activityType);
    }

    @Override
    public int getContentItemsTotal() {

        // While the menu-wide expand/collapse override is active, it replaces this section's own
        // state. A header tap clears the override, so the local toggle then sticks.
        expanded = ExpandOrCollapseAllTasksModel.Companion.getAdjustExpandOrCollapseByMenu() ?
                ExpandOrCollapseAllTasksModel.Companion.getExpanded() :
                expanded;

        // Rows are the ceiling of size/2. 5 tasks give 5/2 = 2, plus 1 for the leftover, so 3
        // rows; 4 tasks give 2 rows; an empty list gives 0 rows.
        if (expanded) {
            // two tasks per row
            if (this.list.size() % 2 == 0) {
                return this.list.size() / 2;
            } else {
                return (this.list.size() / 2) + 1;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new CustomGridCardViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int index) {

        CustomGridCardViewHolder customGridCardViewHolder = (CustomGridCardViewHolder) holder;
        Task task;

        // The primary theme color is used as the ring color only when the layout's image is a
        // circular view.
        if (customGridCardViewHolder.imgItem1 != null && customGridCardViewHolder.imgItem1 instanceof CircleImageView) {
            ((CircleImageView) (customGridCardViewHolder.imgItem1)).setBorderColor(this.getCustomTheme().getComponentsPrimaryColor());
        }

        int taskIndex, taskIndex2;
        // Both branches give taskIndex = index * 2. Row 0 maps to tasks 0 and 1, and row 2 maps to
        // tasks 4 and 5.
        if (index == 0) {
            taskIndex = index;
            taskIndex2 = taskIndex + 1;
        } else {
            taskIndex = index * 2;
            taskIndex2 = taskIndex + 1;
        }

        task = list.get(taskIndex);

        setValuesToDetails(
                task,
                customGridCardViewHolder.taskSectionFirstDetail1,
                customGridCardViewHolder.taskSectionSecondDetail1,
                customGridCardViewHolder.taskSectionThirthDetail1,
                customGridCardViewHolder.taskSectionFourthDetail1
        );

        customGridCardViewHolder.rootView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row index, not the task index, is passed on for the saved global position.
                selectedTask(task, index);
            }
        });

        if (customGridCardViewHolder.imgItem1 != null) {

            ImageLoaderListener imageLoaderListener = getMultimediaLinksService().createImageLoaderListener(customGridCardViewHolder.progressBar1);

            // Loads the task icon, or the default image when needed, into a square of the grid
            // dimension. The progress bar is wired through both the listener and the callback.
            getMultimediaLinksService().setImageByUrlOrDefaultImage(
                    this.systemParameters.getUrlLocationImageDefault(),
                    task.getUrlIconDownload(),
                    customGridCardViewHolder.imgItem1,
                    false,
                    imageLoaderListener,
                    0,
                    imageViewDimensionAsGrid,
                    imageViewDimensionAsGrid,
                    PicassoService.createPicassoCallback(customGridCardViewHolder.progressBar1)
            );
        }

        showOptionsMenuFromMapDataLocationTaskAndAnaliticalQuery(customGridCardViewHolder.rootView1, task);

        View rootView2 = customGridCardViewHolder.rootView2;

        // False only for the last row of an odd-sized list. For example, 5 tasks put taskIndex2 =
        // 5 at row 2, and 5 is not less than 5.
        if (taskIndex2 < list.size()) {
            final Task task2 = list.get(taskIndex2);

            if (customGridCardViewHolder.imgItem2 != null && customGridCardViewHolder.imgItem2 instanceof CircleImageView) {
                ((CircleImageView) (customGridCardViewHolder.imgItem2)).setBorderColor(getCustomTheme().getComponentsPrimaryColor());
            }


            setValuesToDetails(
                    task2,
                    customGridCardViewHolder.taskSectionFirstDetail2,
                    customGridCardViewHolder.taskSectionSecondDetail2,
                    customGridCardViewHolder.taskSectionThirthDetail2,
                    customGridCardViewHolder.taskSectionFourthDetail2
            );

            // Made visible again because a recycled row may have been the odd last row and left
            // the card invisible.
            rootView2.setVisibility(View.VISIBLE);

            rootView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  selectedTask(task2, index);
                }
            });

            if (customGridCardViewHolder.imgItem2 != null) {

                ImageLoaderListener imageLoaderListener = getMultimediaLinksService().createImageLoaderListener(customGridCardViewHolder.progressBar2);

                getMultimediaLinksService().setImageByUrlOrDefaultImage(
                        this.systemParameters.getUrlLocationImageDefault(),
                        task2.getUrlIconDownload(),
                        customGridCardViewHolder.imgItem2,
                        false,
                        imageLoaderListener,
                        0,
                        imageViewDimensionAsGrid,
                        imageViewDimensionAsGrid,
                        PicassoService.createPicassoCallback(customGridCardViewHolder.progressBar2)
                );
            }

            showOptionsMenuFromMapDataLocationTaskAndAnaliticalQuery(customGridCardViewHolder.rootView2, task2);

        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the lone card keeps half
            // the row width.
            rootView2.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(activity, view);
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }


}
