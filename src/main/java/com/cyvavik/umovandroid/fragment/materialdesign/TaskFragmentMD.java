/*
 * Shows the task list for one tab of the tasks activity, as either expandable sections or a list
 * or grid. onCreate inflates the layout once, reads system parameters and feature toggles, and
 * wires pull-to-refresh to a manual sync. It then hands itself to ActionCreateTaskFragment; the
 * task list arrives later through setTasks, and showTasks draws it. showTasks reads the shared
 * display mode in TaskExecutionManager (0 normal, 1 search) and picks the empty, search or result
 * views. It then builds a sectioned adapter when the LaRepublica interface toggle is on, or a
 * TasksAdapterMD otherwise. It also registers a local task-finished receiver that reloads the
 * tasks, and onStop removes that receiver.
 */
package com.cyvavik.umovandroid.fragment.materialdesign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionCreateTaskFragment;
import com.cyvavik.umovandroid.action.ActionManualSync;
import com.cyvavik.umovandroid.action.ActionRestartAppAfterAndroidRestoreContext;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.adapter.materialdesign.TasksAdapterMD;
import com.cyvavik.umovandroid.fragment.ITaskFragmentBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.type.TaskExhibitionFieldType;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;
import com.cyvavik.umovandroid.util.ExpandOrCollapseAllTasksModel;
import com.cyvavik.umovandroid.util.TaskExhibitionFieldUtils;
import com.cyvavik.umovandroid.view.larepublica.expanableTaskSection.ExpandableSectionTaskFactory;
import com.cyvavik.umovandroid.view.larepublica.expanableTaskSection.ExpandableTaskSection;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import java.util.ArrayList;
import java.util.List;

public class TaskFragmentMD extends Fragment implements ITaskFragmentBehavior, FragmentInterface {

    /**
     * Set by setTasks and must be set before showTasks, onPrepareOptionsMenu or the grouping
     * helpers run. Entries marked isOnlyHeader start a group, and the non-header tasks after a
     * header belong to that group until the next header.
     */
    private List<Task> tasks;

    /**
     * Inflated in onCreate and returned unchanged by onCreateView; when the fragment is rebuilt
     * from saved state this stays null, because that path restarts the app instead of inflating.
     */
    private View view;
    private TextView noTasksMessage;

    private RecyclerView tasksRecyclerView;
    private LinearLayout tasksSearchContainer;
    private TextView tasksSearchMessage;

    private TasksAdapterMD tasksAdapter;

    private int tabIndex;
    private FeatureToggle featureToggle;
    private ActivityTasksMD activityTasks;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SystemParameters systemParameters;
    private ActivityType activityType;
    private BroadcastReceiver finishTaskReceiver;
    /**
     * When true, showTasks scrolls to the current task and clicks its row; clearTasksSearch resets
     * it to false.
     */
    private boolean showActivitiesTasksForSelectedTask;
    /**
     * Created only on the expandable-section path, so it stays null under the MD adapter; the
     * expand and collapse handlers check for that.
     */
    private io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter sectionAdapter;
    private String tabDescription = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any non-null saved state counts as the system rebuilding the screen. Instead of
        // rebuilding this fragment, the app is restarted for the current agent and the host
        // activity is finished.
        if (isActivityRestoredByAndroid(savedInstanceState)) {
            restartApp();
        } else {
            this.setHasOptionsMenu(true);
            this.systemParameters = new SystemParametersService(this.getContext()).getSystemParameters();

            view = LayoutInflater.from(this.getContext()).inflate(R.layout.tasks_fragment_material_design, null);
            this.tasksRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewTasks);
            this.noTasksMessage = (TextView) view.findViewById(R.id.noTasksOnFragment);
            this.tasksSearchContainer = (LinearLayout) view.findViewById(R.id.tasksSearchMessageContainer);
            this.tasksSearchMessage = (TextView) view.findViewById(R.id.tasksSearchMessage);
            this.featureToggle = new FeatureToggleService().getFeatureToggle();

            this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
            this.swipeRefreshLayout.setColorSchemeColors(new CustomThemeService(this.getActivity()).getCustomTheme().getComponentsPrimaryColor());
            // Raises the pull distance needed to start a refresh to 500 pixels, so short drags
            // while scrolling don't start a sync.
            this.swipeRefreshLayout.setDistanceToTriggerSync(500);
            this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new ActionManualSync(TaskFragmentMD.this.getActivity(), true).execute(true);
                }
            });
            // activityType here is whatever setActivityType set before onCreate, or null, which
            // stands for all activity types. This runs through executeOnCurrentThread, while
            // clearTasksSearch uses execute.
            new ActionCreateTaskFragment(this.getActivity(), this, this.activityType).executeOnCurrentThread();
        }

    }

    /**
     * The current agent is read before the activity finishes, because the restart action needs it.
     */
    private void restartApp() {
        Agent currentAgent = new AgentService(getActivity()).getCurrentAgent();
        new ActionRestartAppAfterAndroidRestoreContext(this.getActivity(), currentAgent).executeOnCurrentThread();
        this.getActivity().finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The receiver registered by showTasks is removed whenever the fragment stops, and the
        // field is cleared, so the next showTasks registers a fresh one.
        unregisterToFinishTaskEventBroadcastReceiver();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Groups are counted from the header-only tasks. The expand-all and collapse-all items,
        // found by position 2 and 3 in the menu, are shown only when there are two or more groups.
        // Their titles are tinted gray_5.
        List<String> listTasksGroupingsHeaders = createListGrouperFromTasksGroupingField();

        menu.getItem(2).setVisible(listTasksGroupingsHeaders.size() > 1);
        menu.getItem(2).setTitle(getTextByExpandOrCollapseAll(R.string.expandAll));
        menu.getItem(3).setVisible(listTasksGroupingsHeaders.size() > 1);
        menu.getItem(3).setTitle(getTextByExpandOrCollapseAll(R.string.collapseAll));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menuExpandAllTasks:
                // Sets the shared expand or collapse state, then notifies the section adapter so
                // that every section rebinds with it. On the MD path the adapter is null, so only
                // the shared state changes.
                ExpandOrCollapseAllTasksModel.Companion.expandedOrCollapseAllTasks(true);
                if (sectionAdapter != null) {
                    sectionAdapter.notifyDataSetChanged();
                }
                return true;

            case R.id.menuCollapseAllTasks:
                ExpandOrCollapseAllTasksModel.Companion.expandedOrCollapseAllTasks(false);
                if (sectionAdapter != null) {
                    sectionAdapter.notifyDataSetChanged();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setActivityTasks(ActivityTasksMD activityTasks) {
        this.activityTasks = activityTasks;
    }

    /**
     * Prefers the activity passed to setActivityTasks and falls back to the host activity, which
     * then has to be an ActivityTasksMD or the cast throws.
     */
    private ActivityTasksMD getActivityTasks() {
        if (this.activityTasks == null) {
            return (ActivityTasksMD) this.getActivity();
        }

        return this.activityTasks;
    }


    private void setActivityTypeDescriptionOnActivityTasks() {
        if (this.activityType != null) {
            getActivityTasks().setActivityTypeDescription(activityType.getDescription());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the visible tab registers itself with the activity as the fragment that search acts
        // on. It also pushes its activity type description to the activity when a type is set.
        if (isVisibleToUser) {
            this.getActivityTasks().setTaskFragmentForItemsAndTasksSearchManagerMD(this);
            this.setActivityTypeDescriptionOnActivityTasks();

        }
    }

    /**
     * A selected activity type's list or grid setting overrides the global system parameter.
     */
    public ViewTaskOnListOrGridType getViewTaskOnListOrGridType() {
        if (this.activityType == null) {
            return this.systemParameters.getViewTypeTaskOnListOrGrid();
        }

        return this.activityType.getViewTypeTaskOnListOrGrid();
    }

    /**
     * Closes the search UI, clears the stored search term and sets the mode back to 0 (normal). It
     * also hides the search banner and drops the auto-open flag, so the reload that follows does
     * not click a task again.
     */
    public void clearTasksSearch() {
        this.closeAndClearSearch();
        TaskExecutionManager.clearValueToFindOnTasksSearch();
        TaskExecutionManager.setModeShowTasks(0);
        this.tasksSearchContainer.setVisibility(View.GONE);
        this.showActivitiesTasksForSelectedTask = false;

        new ActionCreateTaskFragment(this.getActivity(), this, this.activityType).execute();
    }

    private void showActivitiesTasksForSelectedTask() {
        // Applies only to the MD interface. It scrolls first so that the selected row gets laid
        // out, then posts to the main looper so that the lookup runs after that layout pass. It
        // then finds the row's holder by item id and performs a click on it.
        if (this.showActivitiesTasksForSelectedTask && !this.featureToggle.isEnableLaRepublicaInterface()) {
            this.tasksRecyclerView.scrollToPosition(getSelectedTaskPositionAtList());

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    int selectedTaskPosition = getSelectedTaskPositionAtList();
                    long id = tasksRecyclerView.getAdapter().getItemId(selectedTaskPosition);
                    TasksAdapterMD.ViewHolderTask holder = (TasksAdapterMD.ViewHolderTask) tasksRecyclerView.findViewHolderForItemId(id);
                    holder.itemView.performClick();
                }
            });

        }
    }

    /**
     * Searches the list for the id of TaskExecutionManager's current task; if no task matches, it
     * returns 0, the first row.
     */
    private int getSelectedTaskPositionAtList() {
        int positionSelectedTask = 0;

        for (int i = 0; i < this.tasks.size(); i++) {
            if (this.tasks.get(i).getId() == TaskExecutionManager.getInstance().getCurrentTask().getId()) {
                positionSelectedTask = i;
                break;
            }
        }

        return positionSelectedTask;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    public ActivityType getActivityType() {
        return this.activityType;
    }

    /**
     * Wraps the string resource in a span that colors its whole length, from 0 to its length, with
     * gray_5.
     */
    private SpannableString getTextByExpandOrCollapseAll(int value) {
        SpannableString textColor = new SpannableString(this.getContext().getResources().getString(value));
        textColor.setSpan(new ForegroundColorSpan(this.getContext().getResources().getColor(R.color.gray_5)), 0, textColor.length(), 0);
        return textColor;
    }


    @Override
    public String getTabDescription() {
        return this.tabDescription;
    }

    public void setTabDescription(String description) {
        this.tabDescription = description;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setShowActivitiesTasksForSelectedTask(boolean showActivitiesTasksForSelectedTask) {
        this.showActivitiesTasksForSelectedTask = showActivitiesTasksForSelectedTask;
    }

    @Override
    public void closeAndClearSearch() {
        this.getActivityTasks().closeAndClearMaterialDesignSearchLayout();
    }

    @Override
    public void setTasks(List<Task> newTasks) {
        this.tasks = newTasks;
    }

    @Override
    public void showTasks() {
        // Empty list: the recycler view is always hidden. Mode 0 shows the no-tasks text and hides
        // both the refresh layout and the search banner, so pull-to-refresh is also gone until
        // tasks appear. Mode 1 keeps the refresh layout and shows the no-results text followed by
        // the search term in quotes. Any other mode leaves the other views as they were.
        if (tasks.isEmpty()) {
            this.tasksRecyclerView.setVisibility(View.GONE);

            switch (TaskExecutionManager.getModeShowTasks()) {
                case 0:
                    this.noTasksMessage.setVisibility(View.VISIBLE);
                    this.noTasksMessage.setText(LanguageService.getValue(this.getActivity(), "screen.tasks.no.tasks"));
                    this.swipeRefreshLayout.setVisibility(View.GONE);
                    this.tasksSearchContainer.setVisibility(View.GONE);
                    break;

                case 1:
                    this.tasksSearchContainer.setVisibility(View.VISIBLE);
                    this.tasksSearchMessage.setText(this.getActivity().getResources().getString(R.string.noSearchResults) + " '" + TaskExecutionManager.getValueToFindOnTasksSearch() + "'");
                    this.noTasksMessage.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        } else {
            // Non-empty list: the refresh layout is always shown. Mode 1 shows the result message
            // with the term, for example the message followed by 'abc' for a search on abc. Mode 0
            // hides the banner.
            this.noTasksMessage.setVisibility(View.GONE);
            this.swipeRefreshLayout.setVisibility(View.VISIBLE);

            switch (TaskExecutionManager.getModeShowTasks()) {
                case 0:
                    this.tasksSearchContainer.setVisibility(View.GONE);
                    break;

                case 1:
                    this.tasksSearchContainer.setVisibility(View.VISIBLE);
                    this.tasksSearchMessage.setText(this.getActivity().getResources().getString(R.string.searchResultMessage) + " '" + TaskExecutionManager.getValueToFindOnTasksSearch() + "'");
                    break;

                default:
                    break;
            }

            this.tasksRecyclerView.setVisibility(View.VISIBLE);
            this.tasksRecyclerView.setHasFixedSize(true);
            // A cache size of 0 keeps no off-screen row views, so rows that scroll back into view
            // are always rebound through the adapter.
            this.tasksRecyclerView.setItemViewCacheSize(0);

            setAdapter();

            showActivitiesTasksForSelectedTask();
        }

        // Recriando o Broadcast Receiver
        registerToFinishTaskEventBroadcastReceiver();
    }

    /**
     * Runs on every showTasks and builds a new adapter each time, replacing the one the recycler
     * view had.
     */
    protected void setAdapter() {
        // Com a interface da Lá Republica habilitada, usa o adapter de seções expansíveis.
        if (this.featureToggle.isEnableLaRepublicaInterface()) {
            configureAdapterLR();
        } else {
            configureAdapterMD();
        }
    }

    private void configureAdapterLR() {
        this.sectionAdapter = new io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter();

        // Search mode gives one section with id "0", an empty header and all tasks. The view type
        // comes from getViewTypeWhenModeSearch, and the four exhibition fields are worked out from
        // the task list by TaskExhibitionFieldUtils.
        if (TaskExecutionManager.getModeShowTasks() == 1) {
            boolean showEndDateInCreateTask = this.systemParameters.isShowEndDateInCreateTask();
            TaskViewType taskViewType = getViewTypeWhenModeSearch();
            String field1 = TaskExhibitionFieldUtils.getTaskExhibitionField(this.getContext(), this.getActivityType(), this.systemParameters, this.tasks, TaskExhibitionFieldType.TASK_EXHIBITION_ONE);
            String field2 = TaskExhibitionFieldUtils.getTaskExhibitionField(this.getContext(), this.getActivityType(), this.systemParameters, this.tasks, TaskExhibitionFieldType.TASK_EXHIBITION_TWO);
            String field3 = TaskExhibitionFieldUtils.getTaskExhibitionField(this.getContext(), this.getActivityType(), this.systemParameters, this.tasks, TaskExhibitionFieldType.TASK_EXHIBITION_THREE);
            String field4 = TaskExhibitionFieldUtils.getTaskExhibitionField(this.getContext(), this.getActivityType(), this.systemParameters, this.tasks, TaskExhibitionFieldType.TASK_EXHIBITION_FOUR);
            String sectionId = String.valueOf(0);

            this.sectionAdapter.addSection(new ExpandableSectionTaskFactory(sectionId, getActivity(), this.getActivityType(), this.tasks, this.sectionAdapter, "", taskViewType, showEndDateInCreateTask, field1, field2, field3, field4).makeSection());

        } else {
            if (this.activityType == null) {
                // Exibindo todas as tarefas de todos os tipos de atividades.
                if (this.systemParameters.isShowActivityType()) {
                    // Se configurado para exibir o tipo de atividade, vamos exibi-las agrupadas por tipo de atividades.
                    int sectionId = -1;
                    // sectionId starts at -1 and is raised before use, so the first added section
                    // gets "0". Types with no tasks are skipped without using an id. For example,
                    // types A with 3 tasks, B with 0 and C with 2 give sections "0" and "1", and
                    // the untyped tasks get "2". Each type's tasks come from TaskService, not from
                    // the tasks field.
                    List<ActivityType> listActivitiesTypes = new ActivityTypeService(this.getActivity()).getActivitiesTypes();

                    for (ActivityType type : listActivitiesTypes) {
                        List<Task> tasks = filterTasksByActivityType(type);

                        if (tasks.size() > 0) {
                            // The header may get a task count appended; see
                            // getTaskHeaderDescriptionText.
                            String headerTitle = getTaskHeaderDescriptionText(type.getDescription(), type, tasks);
                            TaskViewType taskViewType = type.getTaskViewType();
                            boolean showEndDateInCreateTask = type.isShowHeaderDataLocationAndTask();
                            String field1 = type.getTaskExhibitionField1();
                            String field2 = type.getTaskExhibitionField2();
                            String field3 = type.getTaskExhibitionField3();
                            String field4 = type.getTaskExhibitionField4();

                            sectionId = sectionId + 1;
                            String id = String.valueOf(sectionId);
                            this.sectionAdapter.addSection(id, new ExpandableSectionTaskFactory(id, getActivity(), type, tasks, this.sectionAdapter, headerTitle, taskViewType, showEndDateInCreateTask, field1, field2, field3, field4).makeSection());
                        }
                    }

                    // Sem um tipo de atividade associado.
                    List<Task> tasksWithoutType = new TaskService(this.getActivity()).getListTaskWithoutActivityType();

                    // Tasks without a type are also fetched from TaskService. They form a last
                    // section only when there are some, with the title from a string resource and
                    // the global system parameter display settings.
                    if (tasksWithoutType.size() > 0) {
                        TaskViewType taskViewType = this.systemParameters.getViewTaskTypeLR();
                        boolean showEndDateInCreateTask = this.systemParameters.isShowEndDateInCreateTask();
                        String field1 = this.systemParameters.getTaskExhibitionField1();
                        String field2 = this.systemParameters.getTaskExhibitionField2();
                        String field3 = this.systemParameters.getTaskExhibitionField3();
                        String field4 = this.systemParameters.getTaskExhibitionField4();

                        sectionId = sectionId + 1;
                        String id = String.valueOf(sectionId);
                        this.sectionAdapter.addSection(id, new ExpandableSectionTaskFactory(id, getActivity(), null, tasksWithoutType, this.sectionAdapter, this.getString(R.string.activityTaskGroupTitlekWithoutType), taskViewType, showEndDateInCreateTask, field1, field2, field3, field4).makeSection());
                    }
                } else {
                    TaskViewType taskViewType = this.systemParameters.getViewTaskTypeLR();
                    boolean showEndDateInCreateTask = this.systemParameters.isShowEndDateInCreateTask();
                    String field1 = this.systemParameters.getTaskExhibitionField1();
                    String field2 = this.systemParameters.getTaskExhibitionField2();
                    String field3 = this.systemParameters.getTaskExhibitionField3();
                    String field4 = this.systemParameters.getTaskExhibitionField4();
                    // Groups come from the header-only entries, in list order. Each group that has
                    // tasks gets the next id, and the id goes up only after a section is added, so
                    // skipped groups leave no gaps. With no header entries at all, one section
                    // with id "0", an empty title and every task is shown.
                    List<String> listGroupings = createListGrouperFromTasksGroupingField();
                    int sectionId = 0;

                    if (listGroupings.size() > 0) {
                        for (String groupName : listGroupings) {
                            List<Task> tasksToGroupFilter = getFilteredTasksToGrouper(groupName);
                            if (tasksToGroupFilter.size() > 0) {
                                String id = String.valueOf(sectionId);
                                ExpandableSectionTaskFactory itemFactory = new ExpandableSectionTaskFactory(id, getActivity(), null, tasksToGroupFilter, sectionAdapter, groupName, taskViewType, showEndDateInCreateTask, field1, field2, field3, field4);

                                sectionAdapter.addSection(itemFactory.makeSection());
                                ++sectionId;
                            }
                        }
                    } else {
                        String id = String.valueOf(sectionId);
                        this.sectionAdapter.addSection(new ExpandableSectionTaskFactory(id, getActivity(), null, this.tasks, this.sectionAdapter, "", taskViewType, showEndDateInCreateTask, field1, field2, field3, field4).makeSection());
                    }
                }
            } else {
                // Exibindo todas as atividades do Tipo de Atividade selecionado no menu.
                String headerTitle = this.activityType.getDescription();
                // A type chosen in the menu gives one section with id "0", titled by the type
                // description, holding all tasks and using that type's display settings.
                TaskViewType taskViewType = this.activityType.getTaskViewType();
                boolean showEndDateInCreateTask = this.activityType.isShowHeaderDataLocationAndTask();
                String field1 = this.activityType.getTaskExhibitionField1();
                String field2 = this.activityType.getTaskExhibitionField2();
                String field3 = this.activityType.getTaskExhibitionField3();
                String field4 = this.activityType.getTaskExhibitionField4();
                String id = String.valueOf(0);

                this.sectionAdapter.addSection(new ExpandableSectionTaskFactory(id, getActivity(), this.activityType, this.tasks, this.sectionAdapter, headerTitle, taskViewType, showEndDateInCreateTask, field1, field2, field3, field4).makeSection());
            }
        }

        // Sections always use a vertical linear layout, whatever the list or grid setting says.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        this.tasksRecyclerView.setLayoutManager(linearLayoutManager);
        this.tasksRecyclerView.setAdapter(this.sectionAdapter);


        // Only in LIST exhibition, scrolls to the selected position saved in TaskListState. Any
        // exception here is discarded, and the list keeps its default position.
        try {
            if (systemParameters.getTaskExhibitionType() == TasksExhibitionType.LIST) {
                ExpandableTaskSection.TaskListState taskListState = new ExpandableTaskSection.TaskListState(getActivity());
                int taskListGlobalSelectedPosition = taskListState.getTaskListGlobalSelectedPosition();
                this.tasksRecyclerView.scrollToPosition(taskListGlobalSelectedPosition);
            }
        } catch (Exception e) {}
    }

    /**
     * The type's view type is used only when a type is set and the parameters show activity types;
     * in every other case the global LR view type is used.
     */
    public TaskViewType getViewTypeWhenModeSearch() {
        if (this.getActivityType() != null) {
            if (this.systemParameters.isShowActivityType()) {
                return this.getActivityType().getTaskViewType();
            }
        }

        return this.systemParameters.getViewTaskTypeLR();
    }

    /**
     * With the count flag on, for example, a header of Visits for 4 tasks becomes "Visits (4)";
     * otherwise the title is returned as given.
     */
    public String getTaskHeaderDescriptionText(String headerTitle, ActivityType activityType, List<Task> tasks) {
        if (activityType.isShowCountTasksByActivityType()) {
            headerTitle = headerTitle + " (" + tasks.size() + ")";
        }

        return headerTitle;
    }

    /**
     * Finds a header whose grouping field matches the name, ignoring case, then collects the
     * following tasks and returns as soon as it reaches the next header. With [H:a, t1, t2, H:b,
     * t3], "A" gives [t1, t2] and "b" gives [t3]. When two headers share a name, every call
     * returns the first one's tasks. An unmatched name gives an empty list.
     */
    public List<Task> getFilteredTasksToGrouper(String groupName) {
        List<Task> taskGroupFilter = new ArrayList<>();

        for (int i = 0; i < this.tasks.size(); i++) {
            Task task = this.tasks.get(i);
            if (task.isOnlyHeader() && task.getGroupingField().equalsIgnoreCase(groupName)) {
                for (int j = i + 1; j < this.tasks.size(); j++) {
                    Task taskChild = this.tasks.get(j);
                    if (taskChild.isOnlyHeader()) {
                        return taskGroupFilter;
                    } else {
                        taskGroupFilter.add(taskChild);
                    }
                }
            }
        }
        return taskGroupFilter;
    }

    /**
     * One name per header entry, in list order, with duplicates kept; the menu uses this count to
     * decide whether to show the expand and collapse items.
     */
    public List<String> createListGrouperFromTasksGroupingField() {
        List<String> tasksGroupNames = new ArrayList<>();

        for (Task task : this.tasks) {
            if (task.isOnlyHeader()) {
                tasksGroupNames.add(task.getGroupingField());
            }
        }

        return tasksGroupNames;
    }


    private void configureAdapterMD() {
        this.tasksAdapter = new TasksAdapterMD(this.getActivity(), this.tasks, this.activityType, this.tasksRecyclerView);

        // Layout code 0 gives a plain list and 1 a grid. Code 2 is also a linear list, but with
        // task view type 2. Any other code sets neither a layout manager nor a view type.
        switch (ViewTaskOnListOrGridType.getListOrGridLayout(getViewTaskOnListOrGridType())) {
            case 0:
                this.tasksRecyclerView.setLayoutManager(new LinearLayoutManager(this.tasksRecyclerView.getContext()));
                this.tasksAdapter.setTaskViewType(0);
                break;

            case 1:
                // The grid has 2 columns in portrait and 3 in any other orientation.
                int spanCount;
                switch (this.getActivity().getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        spanCount = 2;
                        break;

                    default:
                        spanCount = 3;
                        break;
                }

                final GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), spanCount);
                // Cabeçalhos de agrupamento ocupam a linha inteira da grade.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    // A header-only task spans the full row, for example 3 columns in landscape,
                    // and other tasks take 1 column. The position is used directly as an index
                    // into tasks, which ties the adapter's positions to that list.
                    @Override
                    public int getSpanSize(int position) {
                        Task task = tasks.get(position);
                        return task.isOnlyHeader() ? gridLayoutManager.getSpanCount() : 1;
                    }
                });

                this.tasksRecyclerView.setLayoutManager(gridLayoutManager);
                this.tasksAdapter.setTaskViewType(1);
                break;

            case 2:
                this.tasksRecyclerView.setLayoutManager(new LinearLayoutManager(this.tasksRecyclerView.getContext()));
                this.tasksAdapter.setTaskViewType(2);
                break;
        }

        this.tasksRecyclerView.setAdapter(this.tasksAdapter);
    }

    private List<Task> filterTasksByActivityType(ActivityType type) {
        // Asks TaskService for this type's tasks instead of filtering the tasks field.
        return new TaskService(this.getContext()).getTasksToShowOnActivityTasks(type);
    }

    @Override
    public int getFragmentType() {
        return 0;
    }

    /**
     * The null check keeps repeated showTasks calls from registering twice. The receiver listens
     * on the local broadcast manager for the task-finished action, and on each event it reruns
     * ActionShowTasks forward on the tasks activity.
     */
    private void registerToFinishTaskEventBroadcastReceiver() {
        if (finishTaskReceiver == null) {
            finishTaskReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    new ActionShowTasks(getActivityTasks(), true, ActionShowTasks.FLOW_FORWARD).execute();
                }
            };

            LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(finishTaskReceiver, new IntentFilter("com.cyvavik.umovandroid.model.Task.TaskFinishedBroadcastNotificationAction"));
        }
    }

    private void unregisterToFinishTaskEventBroadcastReceiver() {
        // Clearing the field after unregistering lets the next showTasks register a new receiver.
        if (finishTaskReceiver != null) {
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(finishTaskReceiver);
            finishTaskReceiver = null;
        }
    }

    private boolean isActivityRestoredByAndroid(Bundle savedInstanceState) {
        return (savedInstanceState != null);
    }

}
