/*
 * Picks and builds the section type for one group of tasks from its TaskViewType. The constructor
 * only stores the group's settings; makeSection then passes the same tag, activity, tasks, title,
 * adapter, header flag and four exhibition fields to the chosen section. Card types build a
 * horizontal section that keeps the view type, list and banner types build a vertical section with
 * a matching item layout, and the grid type builds a vertical grid section. Each call to
 * makeSection creates a new section object.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

public class ExpandableSectionTaskFactory {

    /**
     * Activity handed to the built section as its parent.
     */
    private Activity activity;
    private ActivityType activityType;
    /**
     * Stored by reference here and handed on as the section's task list.
     */
    private List<Task> tasks;
    private String sectionTagIdentifier;
    private SectionedRecyclerViewAdapter sectionAdapter;

    private String groupDescription;
    /**
     * The only field that decides which section makeSection builds; every other field is passed
     * through unchanged.
     */
    private TaskViewType viewTaskType;

    /**
     * Handed to each section as its header flag; the horizontal section stores it as
     * showHeaderDataLocationAndTask.
     */
    private boolean showHeaderDataLocationAndTask;

    /**
     * The four exhibition fields go, in this order, to the last four parameters of each section
     * constructor.
     */
    protected String taskExhibitionField1;
    protected String taskExhibitionField2;
    protected String taskExhibitionField3;
    protected String taskExhibitionField4;


    /**
     * Parameter order here differs from the section constructors: the list comes before the
     * adapter and title here, while the sections take title, then list, then view type or layout,
     * then adapter; makeSection reorders them.
     */
    public ExpandableSectionTaskFactory(String sectionTag,
                                        Activity parent,
                                        ActivityType activityType,
                                        List<Task> list,
                                        SectionedRecyclerViewAdapter sectionAdapter,
                                        String title,
                                        TaskViewType viewTaskType,
                                        boolean showHeaderDataLocationAndTask,
                                        String taskExhibitionField1,
                                        String taskExhibitionField2,
                                        String taskExhibitionField3,
                                        String taskExhibitionField4) {

        this.sectionTagIdentifier = sectionTag;

        this.tasks = list;
        this.activity = parent;
        this.sectionAdapter = sectionAdapter;
        this.groupDescription = title;
        this.viewTaskType = viewTaskType;

        this.showHeaderDataLocationAndTask = showHeaderDataLocationAndTask;

        this.taskExhibitionField1 = taskExhibitionField1;
        this.taskExhibitionField2 = taskExhibitionField2;
        this.taskExhibitionField3 = taskExhibitionField3;
        this.taskExhibitionField4 = taskExhibitionField4;

        this.activityType = activityType;
    }

    /**
     * Returns a new section on each call. For example, BANNER builds a vertical section with the
     * banner item layout, and CARD_50 builds a horizontal section whose cards each take half the
     * screen width less margins.
     */
    public Section makeSection(){
        // A null viewTaskType makes this switch throw NullPointerException rather than reach
        // default.
        switch (viewTaskType) {
            case CARD_33:
                // The three card types make the same call apart from the enum constant, which the
                // section uses to set card width and pick its card layout.
                return new ExpandableHorizontalTaskSection(
                        sectionTagIdentifier,
                        activity,
                        activityType,
                        groupDescription,
                        tasks,
                        TaskViewType.CARD_33,
                        sectionAdapter,
                        showHeaderDataLocationAndTask,
                        taskExhibitionField1,
                        taskExhibitionField2,
                        taskExhibitionField3,
                        taskExhibitionField4);
            case CARD_50:
                return new ExpandableHorizontalTaskSection(
                        sectionTagIdentifier,
                        activity,
                        activityType,
                        groupDescription,
                        tasks,
                        TaskViewType.CARD_50,
                        sectionAdapter,
                        showHeaderDataLocationAndTask,
                        taskExhibitionField1,
                        taskExhibitionField2,
                        taskExhibitionField3,
                        taskExhibitionField4);
            case CARD_100:
                return new ExpandableHorizontalTaskSection(
                        sectionTagIdentifier,
                        activity,
                        activityType,
                        groupDescription,
                        tasks,
                        TaskViewType.CARD_100,
                        sectionAdapter,
                        showHeaderDataLocationAndTask,
                        taskExhibitionField1,
                        taskExhibitionField2,
                        taskExhibitionField3,
                        taskExhibitionField4);
            // List and banner types differ only in the item layout resource handed to the vertical
            // section.
            case LIST_WITH_TEXT_AND_SMALL_IMAGE:
                return new ExpandableVerticalTaskSection(
                        sectionTagIdentifier,
                        activity,
                        activityType,
                        groupDescription,
                        tasks,
                        R.layout.fragment_task_section_item_simple_list_with_small_image,
                        sectionAdapter,
                        showHeaderDataLocationAndTask,
                        taskExhibitionField1,
                        taskExhibitionField2,
                        taskExhibitionField3,
                        taskExhibitionField4);
            case LIST_WITHOUT_IMAGE_ONLY_TEXT:
                return new ExpandableVerticalTaskSection(
                        sectionTagIdentifier,
                        activity,
                        activityType,
                        groupDescription,
                        tasks,
                        R.layout.fragment_task_section_item_simple_list_without_image,
                        sectionAdapter,
                        showHeaderDataLocationAndTask,
                        taskExhibitionField1,
                        taskExhibitionField2,
                        taskExhibitionField3,
                        taskExhibitionField4);
            case BANNER:
                return new ExpandableVerticalTaskSection(
                        sectionTagIdentifier,
                        activity,
                        activityType,
                        groupDescription,
                        tasks,
                        R.layout.fragment_task_section_item_banner,
                        sectionAdapter,
                        showHeaderDataLocationAndTask,
                        taskExhibitionField1,
                        taskExhibitionField2,
                        taskExhibitionField3,
                        taskExhibitionField4);
            case LIST_WITH_TEXT_AND_BIG_IMAGE:
                return new ExpandableVerticalTaskSection(
                        sectionTagIdentifier,
                        activity,
                        activityType,
                        groupDescription,
                        tasks,
                        R.layout.fragment_task_section_item_simple_list_with_big_image,
                        sectionAdapter,
                        showHeaderDataLocationAndTask,
                        taskExhibitionField1,
                        taskExhibitionField2,
                        taskExhibitionField3,
                        taskExhibitionField4);
            // The only type that builds a grid section, using the grid card layout.
            case GRID_WITH_CARD_50:
                return new ExpandableVerticalGridTaskSection(
                        sectionTagIdentifier,
                        activity,
                        activityType,
                        groupDescription,
                        tasks,
                        R.layout.fragment_task_section_grid_card,
                        sectionAdapter,
                        showHeaderDataLocationAndTask,
                        taskExhibitionField1,
                        taskExhibitionField2,
                        taskExhibitionField3,
                        taskExhibitionField4);

            //Case LIST_WITH_TEXT_AND_SMALL_IMAGE
            default:
                // Any type not listed above gets the same small-image list as
                // LIST_WITH_TEXT_AND_SMALL_IMAGE.
                return new ExpandableVerticalTaskSection(
                        sectionTagIdentifier,
                        activity,
                        activityType,
                        groupDescription,
                        tasks,
                        R.layout.fragment_task_section_item_simple_list_with_small_image,
                        sectionAdapter,
                        showHeaderDataLocationAndTask,
                        taskExhibitionField1,
                        taskExhibitionField2,
                        taskExhibitionField3,
                        taskExhibitionField4);

        }
    }

}
