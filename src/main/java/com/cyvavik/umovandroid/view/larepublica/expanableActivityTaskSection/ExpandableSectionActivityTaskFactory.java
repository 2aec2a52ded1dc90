/*
 * Chooses and builds the section type for one group of activity tasks from the requested view
 * type. The constructor only stores its arguments; makeSection creates a new section from them on
 * each call, pairing the list section with the list item layout and the grid section with the card
 * item layout. Both section types receive the same activity, task, group description as header
 * title, task list, adapter and header flag.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableActivityTaskSection;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

public class ExpandableSectionActivityTaskFactory {

    private Activity activity;
    private List<ActivityTask> activityTaskList;
    private SectionedRecyclerViewAdapter sectionAdapter;
    private String groupDescription;
    private ActivityTaskViewType activityTaskViewType;
    private Task task;
    private boolean mustHiddenHeader;

    public ExpandableSectionActivityTaskFactory(Activity activity, Task task, List<ActivityTask> activityTaskList, SectionedRecyclerViewAdapter sectionAdapter, String groupDescription,
                                                ActivityTaskViewType activityTaskViewType, boolean mustHiddenHeader) {

        this.activityTaskList = activityTaskList;
        this.activity = activity;
        this.sectionAdapter = sectionAdapter;
        this.groupDescription = groupDescription;
        this.activityTaskViewType = activityTaskViewType;
        this.task = task;
        this.mustHiddenHeader = mustHiddenHeader;
    }

    /**
     * Each call builds a new section object, so calling it twice and adding both results to the
     * adapter would show the group twice.
     */
    public Section makeSection() {
        switch (activityTaskViewType) {
            case LIST:
                return buildListLayout();

            case GRID:
                return buildGridLayout();

            // Any view type other than LIST or GRID falls back to the list layout; a null view
            // type would fail in the switch before reaching this.
            default:
                return buildListLayout();
        }
    }

    private Section buildGridLayout() {
        // The card layout is expected to hold two cells per row, matching the ids looked up by the
        // grid view holder.
        return new ExpandableVerticalGridActivityTaskSection(activity, task, groupDescription, activityTaskList, R.layout.activity_task_section_item_card, sectionAdapter, mustHiddenHeader);
    }

    private Section buildListLayout() {
        // The list layout holds one task per row, matching the ids looked up by the single-row
        // view holder.
        return new ExpandableVerticalActivityTaskSection(activity, task, groupDescription, activityTaskList, R.layout.activity_task_section_item_list, sectionAdapter, mustHiddenHeader);
    }
}
