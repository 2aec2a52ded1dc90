/*
 * Base for the expandable sections of a sectioned task list: it binds each task's four detail text
 * lines, the collapse header, the incomplete-status icon, tap-to-select and the long-press options
 * menu. The constructor loads system parameters, theme, execution state and the suspended-task
 * list once, so a section sees these as they were when it was built. Subclasses set the activity
 * type and the four exhibition expressions, then count and bind items. Header taps toggle
 * `expanded` and refresh the adapter. Before a task is selected, its flat position in the list is
 * saved through the nested `TaskListState` preferences store.
 */
package com.cyvavik.umovandroid.view.larepublica.expanableTaskSection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionShowMapDataLocationTaskAndAnaliticalQueryOption;
import com.cyvavik.umovandroid.action.ActionValidationsBeforeSelectTask;
import com.cyvavik.umovandroid.expressions.TaskAttributeRetriever;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.SuspendedActivityAndTask;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SuspendedActivityAndTaskService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.ExpandOrCollapseAllTasksModel;
import com.cyvavik.umovandroid.view.larepublica.HeaderViewHolder;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

/**
 * Subclasses supply the item count and the item binding; header, footer and holder types come from
 * the sectioned adapter library.
 */
public abstract class ExpandableTaskSection extends StatelessSection {

    protected String title;
    protected ActivityType activityType;
    protected Activity activity;
    /**
     * Starts expanded. The header click flips it. Subclasses overwrite it from the menu-wide
     * expand/collapse model each time the item count is asked for, while that override is active.
     */
    protected boolean expanded = true;

    /**
     * Operand expressions that are evaluated against each task to fill the four detail lines.
     * Subclass constructors set them.
     */
    protected String taskExhibitionField1;
    protected String taskExhibitionField2;
    protected String taskExhibitionField3;
    protected String taskExhibitionField4;
    protected boolean showHeaderDataLocationAndTask;
    /**
     * Must parse as an integer. Sections that come before this one must be registered in the
     * adapter under tags "0", "1" and so on, because the global position is found by looking them
     * up by number.
     */
    private String sectionTagIdentifier;

    protected SystemParameters systemParameters;
    private CustomTheme customTheme;
    private MultimediaLinksService multimediaLinksService;
    private OperandParser operandParser;
    protected SectionedRecyclerViewAdapter sectionAdapter;

    /**
     * Pixel size read from a dimension resource and used as both the width and the height of task
     * icons.
     */
    protected int imageViewDimensionAsGrid;

    private ExecutionState executionState;

    private TaskListState taskListState;

    private List<SuspendedActivityAndTask> suspendedActivityAndTasks;

    public ExpandableTaskSection(String sectionTagIdentifier, Activity activity, int headerResourceId, int itemResourceId,
                                 String title, SectionedRecyclerViewAdapter sectionAdapter) {

        super(headerResourceId, itemResourceId);
        this.sectionTagIdentifier = sectionTagIdentifier;
        this.activity = activity;
        // getDimension returns pixels as a float, and the cast truncates the fraction.
        this.imageViewDimensionAsGrid = (int) this.activity.getResources().getDimension(R.dimen.imageMaxSizeIconByScreenDensity);

        systemParameters = new SystemParametersService(activity).getSystemParameters();
        customTheme = new CustomThemeService(activity).getCustomTheme();

        multimediaLinksService = new MultimediaLinksService(activity);
        operandParser = new OperandParser(activity, TaskExecutionManager.getInstance());
        this.title = title;
        this.sectionAdapter = sectionAdapter;
        this.executionState = new ExecutionStateService(activity).getExecutionState();
        this.taskListState = new TaskListState(this.activity);
        suspendedActivityAndTasks = new SuspendedActivityAndTaskService(activity).retrieveAll().getQueryResult();

        // Runs last because it needs both `title` and `systemParameters`, which are assigned
        // above.
        hiddenHeader();
    }

    /**
     * The header is dropped when there is no title text or when tasks are shown as tabs; otherwise
     * the library's default header stays.
     */
    private void hiddenHeader() {
        if (TextUtils.isEmpty(title) || systemParameters.getTaskExhibitionType() == TasksExhibitionType.TAB) {
            super.setHasHeader(false);
        }
    }

    protected void setValuesToDetails(Task task, TextView taskSectionFirstDetail, TextView taskSectionSecondDetail, TextView taskSectionThirthDetail, TextView taskSectionFourthDetail) {
        setValuesFromActivityType(task, taskSectionFirstDetail, taskSectionSecondDetail, taskSectionThirthDetail, taskSectionFourthDetail);
    }

    protected void setValuesFromActivityType(Task task, TextView taskSectionFirstDetail, TextView taskSectionSecondDetail, TextView taskSectionThirthDetail, TextView taskSectionFourthDetail) {
        // The retriever holds the current task in shared state, so the operand parser resolves
        // each field expression against this task. It must be set before parsing.
        TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(task);

        if (taskSectionFirstDetail != null) {
            taskSectionFirstDetail.setText(operandParser.parseOperand(taskExhibitionField1, null).getValue().toString());
        }

        if (taskSectionSecondDetail != null) {
            taskSectionSecondDetail.setText(operandParser.parseOperand(taskExhibitionField2, null).getValue().toString());
        }

        if (taskSectionThirthDetail != null) {
            taskSectionThirthDetail.setText(operandParser.parseOperand(taskExhibitionField3, null).getValue().toString());
        }

        if (taskSectionFourthDetail != null) {
            taskSectionFourthDetail.setText(operandParser.parseOperand(taskExhibitionField4, null).getValue().toString());
        }

        // Runs after all four setText calls, so an expression that evaluates to empty text removes
        // its line from the card.
        hideOrShowTextView(taskSectionFirstDetail);
        hideOrShowTextView(taskSectionSecondDetail);
        hideOrShowTextView(taskSectionThirthDetail);
        hideOrShowTextView(taskSectionFourthDetail);

        // Clears the shared current task, so later expression evaluation doesn't resolve against
        // this task.
        TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(null);
    }

    /**
     * Saves the position first so it is stored before the validation action runs on this same
     * thread.
     */
    public void selectedTask(Task task, int index) {

        this.saveTaskListGlobalSelectedPosition(index);

        //select the task from adapter

        ActionValidationsBeforeSelectTask actionValidationsBeforeSelectTask = new ActionValidationsBeforeSelectTask(activity, activityType, 1, task);
        actionValidationsBeforeSelectTask.executeOnCurrentThread();

    }

    /**
     * Turns a section-local index into a position across the whole list by adding the item totals
     * of all earlier sections. Example: tag "2", index 3, section "1" with 4 items and section "0"
     * with 5 items gives 3+4+5 = 12, stored as 13.
     */
    private void saveTaskListGlobalSelectedPosition(int index) {

        try {

            int sectionTagId = Integer.parseInt(sectionTagIdentifier);

            if (sectionTagId > 0) {

                // add the item totals of every preceding section
                while (sectionTagId > 0) {
                    index = index + sectionAdapter.getSection(String.valueOf(sectionTagId - 1)).getSectionItemsTotal();
                    sectionTagId--;
                }
            }

            // Stores one more than the summed index, so any saved selection is at least 1.
            this.taskListState.setTaskListGlobalSelectedPosition(index + 1);

        } catch (Exception ex) {
            // A tag that does not parse as an integer, or any failure while looking up earlier
            // sections, is only printed, and no position is stored.
            ex.printStackTrace();
        }

    }

    /**
     * Views absent from the layout are skipped. Both visibility states are set because recycled
     * views may carry the other one.
     */
    protected void hideOrShowTextView(TextView textView) {

        if (textView != null) {

            if (TextUtils.isEmpty(textView.getText())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    public MultimediaLinksService getMultimediaLinksService() {
        return multimediaLinksService;
    }

    public CustomTheme getCustomTheme() {
        return customTheme;
    }

    public SystemParameters getSystemParameters() {
        return systemParameters;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    protected void setTaskAsIncompleteIfNecessary(Task task, ImageView taskStatus) {
        // Shows the incomplete icon when the task id matches the execution state's incomplete item
        // or any entry in the suspended list loaded at construction.
        if (this.executionState.getIncompleteItemTaskId() == task.getId() || verifiyIfExistsActivityAndTasksSuspended(task)) {

            taskStatus.setImageBitmap(BitmapStaticIcons.incompleteTaskIcon);
            taskStatus.setVisibility(View.VISIBLE);

        } else {
            taskStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan over the suspended entries, comparing task ids with `==`.
     */
    private boolean verifiyIfExistsActivityAndTasksSuspended(Task task) {

        for (SuspendedActivityAndTask suspendedActivityAndTask : suspendedActivityAndTasks)
            if (suspendedActivityAndTask.getTaskId() == task.getId()) {
                return true;
            }
        return false;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

        headerViewHolder.tvTitle.setText(title);
        headerViewHolder.tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
        headerViewHolder.line.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));

        headerViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the menu-wide override; otherwise the subclass count would copy the
                // global state back into `expanded` and undo this toggle.
                ExpandOrCollapseAllTasksModel.Companion.clearExpandOrCollapseByMenu();
                expanded = !expanded;
                headerViewHolder.imgArrow.setImageResource(
                        expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp
                );
                // A full refresh makes the adapter ask again for getContentItemsTotal, which
                // returns 0 when the section is collapsed.
                sectionAdapter.notifyDataSetChanged();
            }
        });

        // Also set at bind time, because header holders are rebound and must show the current
        // state.
        headerViewHolder.imgArrow.setImageResource(
                expanded ? R.drawable.ic_keyboard_arrow_up_black_18dp : R.drawable.ic_keyboard_arrow_down_black_18dp
        );
    }

    public void showOptionsMenuFromMapDataLocationTaskAndAnaliticalQuery(final View rootView, final Task task) {

        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View

                                               v) {
                final ActionShowMapDataLocationTaskAndAnaliticalQueryOption actionShowMapDataLocationTaskAndAnaliticalQueryOption = new ActionShowMapDataLocationTaskAndAnaliticalQueryOption(activity, task, getActivityType());
                actionShowMapDataLocationTaskAndAnaliticalQueryOption.execute();
                // Returning true consumes the long press, so the click listener does not fire
                // after the options action.
                return true;
            }
        });

    }

    /**
     * Thin wrapper over the private "taskListState" preferences file. It holds collapse flags
     * keyed by list title and the saved global selected position. Writes use commit, so they
     * finish before the call returns.
     */
    public static class TaskListState {

        private Context context;

        public TaskListState(Context context) {
            this.context = context;
        }

        private SharedPreferences getSharedPreferences() {
            return this.context.getSharedPreferences("taskListState", Context.MODE_PRIVATE);
        }

        private SharedPreferences.Editor getEditor() {
            return this.getSharedPreferences().edit();
        }

        /**
         * Collapsed lists are stored as a present key; expanding removes the key instead of
         * storing false.
         */
        private void setTaskListCollapsedOrExpandedState(String taskListTittle, boolean expanded) {

            SharedPreferences.Editor editor = this.getEditor();

            if (expanded)
                editor.remove(taskListTittle);
            else
                editor.putBoolean(taskListTittle, true);

            editor.commit();
        }

        /**
         * Checks only whether the key exists, which matches how the collapse flag is written.
         */
        public boolean mustCollapseTaskList(String taskListTittle) {

            SharedPreferences sharedPreferences = this.getSharedPreferences();

            return sharedPreferences.contains(taskListTittle);
        }

        /**
         * Despite the parameter name, it receives the one-based global position computed by the
         * section.
         */
        public void setTaskListGlobalSelectedPosition(int currentSection) {

            SharedPreferences.Editor editor = this.getEditor();
            editor.putInt("taskListGlobalSelectedPosition", currentSection);
            editor.commit();
        }

        public int getTaskListGlobalSelectedPosition() {

            SharedPreferences sharedPreferences = this.getSharedPreferences();
            // A result of 0 means nothing was saved, since saved positions are at least 1.
            return sharedPreferences.getInt("taskListGlobalSelectedPosition", 0);
        }

        /**
         * Clears every key in the file, both the collapse flags and the saved position.
         */
        public void removeTaskListState() {

            SharedPreferences.Editor editor = this.getEditor();
            editor.clear();
            editor.commit();
        }
    }

}
