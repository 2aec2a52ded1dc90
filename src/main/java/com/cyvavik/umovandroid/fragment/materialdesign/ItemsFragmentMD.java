/*
 * Shows a task section's items in a list, grid or banner layout, with bars above for the current
 * master group and its item subgroups and a message strip for search and filter results. Group and
 * item state lives in the TaskExecutionManager singleton; this fragment reads it, updates the
 * header views, and starts actions that call back into loadMasterGroups, loadSubgroups and
 * loadItems. Items are loaded either at once, from a search or filter result, or step by step
 * through the ItemsLoadListener callbacks, which append to the list the adapters were built with.
 * The field setters for the list columns must run before loadItems, because the adapter takes
 * their values when it is built.
 */
package com.cyvavik.umovandroid.fragment.materialdesign;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionExecuteItemFragment;
import com.cyvavik.umovandroid.action.ActionExecuteItemsGroupMD;
import com.cyvavik.umovandroid.action.ActionExecuteMasterGroupMD;
import com.cyvavik.umovandroid.action.ActionManageCollectedItemsViewMode;
import com.cyvavik.umovandroid.action.ActionRestartAppAfterAndroidRestoreContext;
import com.cyvavik.umovandroid.action.ActionSelectItemGroupMD;
import com.cyvavik.umovandroid.action.ActionSelectMasterGroup;
import com.cyvavik.umovandroid.action.ActionShowMasterGroupsMD;
import com.cyvavik.umovandroid.action.ActionShowSubgroupsMD;
import com.cyvavik.umovandroid.adapter.materialdesign.ItemsAdapterForRecyclerViewMD;
import com.cyvavik.umovandroid.adapter.materialdesign.ItemsAdapterForViewPagerMD;
import com.cyvavik.umovandroid.component.materialdesign.SubgroupsHorizontalScrollView;
import com.cyvavik.umovandroid.listener.ItemsLoadListener;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MasterGroupService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ProcessingDialog;
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment inflates its layout with a null parent in onCreate, before any container exists, so
 * the lint warning for that is suppressed.
 */
@SuppressLint("InflateParams")
public class ItemsFragmentMD extends Fragment implements ItemsLoadListener{

    /**
     * Cast of the host activity, kept for calls back into its search and toolbar handling.
     */
    private ActivityItemsMD activity;

    private View rootView;
    private LinearLayout groupContainer, subgroupContainer, itemsSearchMessageContainer;
    private ImageView groupStatus, groupIcon, clearItemFilterButton, searchOrCollectedItemsImage, priorGroupButton, nextGroupButton;
    private TextView groupDescription, allSubgroupsButton, itemsFilterMessage, noItemMessage;
    private SubgroupsHorizontalScrollView subgroupsScrollView;
    /**
     * The list handed to both adapters when they are built; the async load path fills this same
     * object in place, so it must not be swapped for another list while a load is running.
     */
    private List<Item> items;
    private RecyclerView itemsRecyclerView;

    private ProcessingDialog processingDialog;
    private ItemsAdapterForRecyclerViewMD recyclerViewAdapter;
    private ItemsAdapterForViewPagerMD viewPagerAdapter;

    private CustomThemeService customThemeService;
    private SystemParameters systemParameters;
    private ItemService itemService;

    private Section section;

    /**
     * These two flags are set by the load methods and only read by showOrHideGroupsAndSubgroups,
     * which shows or hides the header bars from them.
     */
    private boolean
            masterGroupSelected = false,
            hasSubgroups = false,
            mustExecuteExpressionOnItemsList;

    /**
     * Columns shown on each item row; they are null until the setters below are called and are
     * passed to the recycler adapter each time one is built.
     */
    private Field
            readOnlySectionField,
            editableNumericTextField,
            editableLogicField;

    /**
     * Any non-null saved state counts as a restore by the system, and the app is restarted instead
     * of rebuilding the fragment; the views and services are set up only on a fresh create.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isActivityRestoredByAndroid(savedInstanceState)){
            restartApp();
        } else {
            this.activity = (ActivityItemsMD) getActivity();

            // The layout is inflated here, not in onCreateView, so the later load methods can use
            // the views as soon as the fragment exists.
            this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.items_fragment_material_design, null);
            this.groupContainer = (LinearLayout) rootView.findViewById(R.id.groupContainer);
            this.groupIcon = (ImageView) rootView.findViewById(R.id.groupIcon);
            this.groupStatus = (ImageView) rootView.findViewById(R.id.groupStatus);
            this.groupDescription = (TextView) rootView.findViewById(R.id.groupDescription);
            this.itemsSearchMessageContainer = (LinearLayout) rootView.findViewById(R.id.itemsSearchMessageContainer);
            this.clearItemFilterButton = (ImageView) itemsSearchMessageContainer.findViewById(R.id.clearItemFilter);
            this.searchOrCollectedItemsImage = (ImageView) rootView.findViewById(R.id.imageSearchOrCollectedItems);
            this.itemsFilterMessage = (TextView) rootView.findViewById(R.id.itemsFilterMessage);
            this.priorGroupButton = (ImageView) rootView.findViewById(R.id.priorGroup);
            this.nextGroupButton = (ImageView) rootView.findViewById(R.id.nextGroup);
            this.subgroupContainer = (LinearLayout) rootView.findViewById(R.id.subgroupContainer);
            this.subgroupsScrollView = (SubgroupsHorizontalScrollView) rootView.findViewById(R.id.uMovHorizontalScrollView);
            this.allSubgroupsButton = (TextView) rootView.findViewById(R.id.allSubgroups);
            this.itemsRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewItems);
            this.noItemMessage = (TextView) rootView.findViewById(R.id.noItemMessage);

            this.systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
            this.customThemeService = new CustomThemeService(getActivity());
            this.itemService = new ItemService(getActivity());

            // The section is captured once, and every later method reads its display and
            // collected-items settings from this copy.
            this.section = TaskExecutionManager.getInstance().getCurrentSection();

            createProcessingDialog();
        }
    }

    /**
     * Runs the restart action on the current thread and then closes the activity, so no
     * half-restored screen stays open.
     */
    private void restartApp() {
        Agent currentAgent = new AgentService(getActivity()).getCurrentAgent();
        new ActionRestartAppAfterAndroidRestoreContext(getActivity(), currentAgent).executeOnCurrentThread();
        getActivity().finish();
    }

    /**
     * A single dialog is built here and then shown and dismissed by the item load callbacks.
     */
    private void createProcessingDialog() {
        processingDialog = new ProcessingDialog(getActivity());
        processingDialog.setMode( (byte) 5 );
    }

    /**
     * Configures the activity for this section and registers this fragment for item searches, then
     * starts the action that drives the group and item loading, passing along whether the screen
     * was reached from master group navigation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity.configureWithSection(section);
        activity.setSectionFragmentForItemsAndTasksSearchManagerMD(this);

        setThereAreHistoricals();

        ActionExecuteItemFragment actionExecuteItemFragment = new ActionExecuteItemFragment(getActivity(), this);
        actionExecuteItemFragment.setActionFromMasterGroupNavigation( activity.getActionFromMasterGroupNavigation() );
        actionExecuteItemFragment.execute(true);

        return rootView;
    }

    /**
     * Both branches just pass the service result on to the activity.
     */
    private void setThereAreHistoricals() {
        boolean thereAreHistoricals = FieldHistoricalService.thereAreHistoricalsFromSection(section, TaskExecutionManager.getInstance());

        if(thereAreHistoricals){
            activity.setThereAreHistoricals(true);
        }else{
            activity.setThereAreHistoricals(false);
        }
    }

    /**
     * Replaces the whole item content with a text message and clears the section from the activity
     * toolbar.
     */
    public void showMessage(String message) {
        View content = rootView.findViewById(R.id.item_fragment_content);
        TextView customMessage = (TextView) rootView.findViewById(R.id.item_fragment_message);

        content.setVisibility(View.GONE);
        customMessage.setVisibility(View.VISIBLE);
        customMessage.setText(message);

        activity.configureWithSection(null);
    }

    /**
     * With no current master group the group bar is marked hidden; otherwise it fills the group
     * icon, status and description, and adds prior and next arrows only when the manager is in
     * master group list mode. The search strip is hidden first because this path leaves any
     * filtered view.
     */
    public void loadMasterGroups(boolean shouldExecuteActionToLoadMasterGroups) {
        itemsSearchMessageContainer.setVisibility(View.GONE);

        if(TaskExecutionManager.getInstance().getCurrentMasterGroup() == null){
            masterGroupSelected = false;
        }else{
            this.masterGroupSelected = true;
            if(TaskExecutionManager.getInstance().isUsingMasterGroupList()){
                if(hasPriorGroup()) {
                    enablePriorGroup();
                }else{
                    disablePriorGroup();
                }
                if(hasNextGroup()) {
                    enableNextGroup();
                }else{
                    disableNextGroup();
                }

                groupContainer.setOnClickListener(new ActionShowMasterGroupsMD(getActivity()));
            }else{
                disablePriorAndNextGroup();
            }

            // This local MasterGroup shares its name with the boolean field and hides it for the
            // rest of the block.
            MasterGroup masterGroupSelected = TaskExecutionManager.getInstance().getCurrentMasterGroup();

            MasterGroupService masterGroupService = new MasterGroupService(getContext());
            masterGroupService.manageStatusIcon(section, masterGroupSelected, new FieldHistoricalService(getContext()), groupStatus);

            MultimediaLinksService multimediaCoordinatorService = new MultimediaLinksService(getActivity());
            multimediaCoordinatorService.setImageByUrlOrDefaultImage(systemParameters.getUrlMasterGroupImageDefault(), masterGroupSelected.getUrlIconDownload(), groupIcon, false, 0, 0, 0);

            groupDescription.setText(masterGroupSelected.getDescription());
            groupDescription.setTextColor(ColorStateList.valueOf(customThemeService.getCustomTheme().getComponentsPrimaryColor()));
        }

        // Callers pass false when they only need the header refreshed and not the master group
        // action run again.
        if(shouldExecuteActionToLoadMasterGroups)
            new ActionExecuteMasterGroupMD(getActivity(), this).execute(true);
    }

    /**
     * The current groups are saved into the section first, so clearItemFilter can restore them
     * later. In group list mode every item group of the current master group is listed; otherwise
     * only the current item group is shown as a single entry, or the subgroup bar is marked hidden
     * when there is none.
     */
    public void loadSubgroups(boolean shouldExecuteActionToLoadSubgroups) {
        setLastMasterAndItemGroupSelected();

        if(TaskExecutionManager.getInstance().isUsingGroupList())
            loadSubgroupsHorizontalScrollView(TaskExecutionManager.getInstance().getCurrentItemGroupsFromCurrentMasterGroup());
        else{
            if(TaskExecutionManager.getInstance().getCurrentItemGroup() != null) {
                List<ItemGroup> subgroups = new ArrayList<>();
                subgroups.add(TaskExecutionManager.getInstance().getCurrentItemGroup());

                loadSubgroupsHorizontalScrollView(subgroups);
            }
            else this.hasSubgroups = false;
        }

        if(shouldExecuteActionToLoadSubgroups)
            new ActionExecuteItemsGroupMD(getActivity(), this).execute(true);
    }

    private void disablePriorAndNextGroup(){
        disablePriorGroup();
        disableNextGroup();
    }

    /**
     * A dimmed image alpha of 126 out of 255, with no click listener, marks the arrow as disabled.
     */
    private void disablePriorGroup(){
        priorGroupButton.setImageAlpha(126);
        priorGroupButton.setOnClickListener(null);
    }

    private void enablePriorGroup(){
        priorGroupButton.setImageAlpha(255);
        // The position and group are computed now, when the arrow is enabled, so they must be
        // refreshed whenever the current master group changes; loadMasterGroups does this on each
        // call.
        priorGroupButton.setOnClickListener(new ActionSelectMasterGroup(
                getActivity(), getGroupPositionFromList(false), getGroupFromList(false), true)
        );
    }

    private void disableNextGroup(){
        nextGroupButton.setImageAlpha(126);
        nextGroupButton.setOnClickListener(null);
    }

    private void enableNextGroup(){
        nextGroupButton.setImageAlpha(255);
        nextGroupButton.setOnClickListener(new ActionSelectMasterGroup(
                getActivity(), getGroupPositionFromList(true), getGroupFromList(true), true)
        );
    }

    /**
     * The list from getAllGroups must not be empty. Groups are compared by id, so a current group
     * whose id matches the first entry has no prior group.
     */
    private boolean hasPriorGroup(){
        MasterGroup masterGroupSelected = TaskExecutionManager.getInstance().getCurrentMasterGroup();

        MasterGroup firstMasterGroupFromList = TaskExecutionManager.getInstance().getAllGroups().get(0);

        return masterGroupSelected.getId() != firstMasterGroupFromList.getId();
    }

    private boolean hasNextGroup(){
        MasterGroup masterGroupSelected = TaskExecutionManager.getInstance().getCurrentMasterGroup();

        MasterGroup lastMasterGroupFromList = TaskExecutionManager.getInstance().getAllGroups().get(TaskExecutionManager.getInstance().getAllGroups().size() - 1);

        return masterGroupSelected.getId() != lastMasterGroupFromList.getId();
    }

    /**
     * Returns the index next to the current group, going by id. Example: ids [7, 9, 4] with
     * current 9 give 2 for next and 0 for prior. If no id matches, the result is 0.
     */
    private int getGroupPositionFromList(boolean isNext){
        MasterGroup masterGroupSelected = TaskExecutionManager.getInstance().getCurrentMasterGroup();
        List<MasterGroup> list = TaskExecutionManager.getInstance().getAllGroups();

        for(int i = 0; i < list.size(); i++){
            if(masterGroupSelected.getId() == list.get(i).getId()){
                if(isNext) return i + 1;
                else return i - 1;
            }
        }

        return 0;
    }

    /**
     * Relies on hasPriorGroup or hasNextGroup having been checked first; for the first or last
     * group, the step by one would go past the ends of the list.
     */
    private MasterGroup getGroupFromList(boolean isNext){
        MasterGroup masterGroupSelected = TaskExecutionManager.getInstance().getCurrentMasterGroup();
        List<MasterGroup> list = TaskExecutionManager.getInstance().getAllGroups();

        for(int i = 0; i < list.size(); i++){
            if(masterGroupSelected.getId() == list.get(i).getId()){
                if(isNext) return list.get(i + 1);
                else return list.get(i - 1);
            }
        }

        return null;
    }

    /**
     * The scroll view is cleared before the new list is set, so entries from an earlier master
     * group do not stay. Each entry gets its own select action, and the one whose id matches the
     * current item group is drawn as selected; this needs a non-null current item group.
     */
    private void loadSubgroupsHorizontalScrollView(List<ItemGroup> subgroupsList) {
        manageAllSubgroupsButton(subgroupsList);

        hasSubgroups = true;
        subgroupsScrollView.release();
        subgroupsScrollView.setList(subgroupsList);

        for (ItemGroup subgroup: subgroupsScrollView.getList()) {
            subgroupsScrollView.addViewOnUMovHorizontalScrollViewAndActionForEachView(new ActionSelectItemGroupMD(getActivity(), this, subgroup), subgroup.getId());
            subgroupsScrollView.setImageAndDescription(subgroup, TaskExecutionManager.getInstance().getCurrentItemGroup().getId() == subgroup.getId());
        }
    }

    /**
     * The show-all button appears only above three subgroups: four subgroups show it, three hide
     * it.
     */
    private void manageAllSubgroupsButton(List<ItemGroup> subgroupsList){
        if(subgroupsList.size() > 3) {
            allSubgroupsButton.setVisibility(View.VISIBLE);
            allSubgroupsButton.setOnClickListener(new ActionShowSubgroupsMD(getActivity(), subgroupsList));
        }else{
            allSubgroupsButton.setVisibility(View.GONE);
        }
    }

    public void showOrHideGroupsAndSubgroups(){
        if(masterGroupSelected) groupContainer.setVisibility(View.VISIBLE);
        else groupContainer.setVisibility(View.GONE);

        if(hasSubgroups)
            subgroupContainer.setVisibility(View.VISIBLE);
        else
            subgroupContainer.setVisibility(View.GONE);
    }

    public void showNoItemsMessage() {
        noItemMessage.setText(getActivity().getResources().getString(R.string.noItemsMaterialDesign));
        noItemMessage.setVisibility(View.VISIBLE);
    }

    public void hideNoItemsMessage(){
        noItemMessage.setVisibility(View.GONE);
    }

    /**
     * A search or filter result replaces the list directly and the no-items message is hidden.
     * Otherwise a fresh empty list is filled asynchronously for the current task. The search
     * option is offered on item rows unless the section runs items only through search.
     */
    public void loadItems(boolean startSearchOrCollectedItems, List<Item> items) {
        showOrHideGroupsAndSubgroups();

        boolean showSearchMenuOption = !section.isExecuteItemOnlyBySearch();

        if(startSearchOrCollectedItems) {
            hideNoItemsMessage();

            this.items = items;
            createItemsAdapterFromSearchOrCollected(showSearchMenuOption);
        }else{
            createItemsAdapterAndStartLoadItems(showSearchMenuOption, TaskExecutionManager.getInstance().getCurrentTask());
        }

        // In the async path this hands the manager the same list that the callbacks will fill
        // later, so the manager sees the items as they arrive.
        TaskExecutionManager.getInstance().setItems(this.items);
        showItemsAsListGridOrOnlyOneItem();
    }

    /**
     * Clears both header flags so the next showOrHideGroupsAndSubgroups hides the group and
     * subgroup bars while a result is shown.
     */
    private void hideMasterAndItemGroup(){
        masterGroupSelected = false;
        hasSubgroups = false;
    }

    /**
     * The manager's show mode picks the icon and text of the result strip, and whether field
     * historicals are offered. Modes 1, 3 and 5 recheck the section's historicals. Modes 2 and 4,
     * the collected and not-collected lists, turn them off. Mode 1 quotes the search text, and
     * mode 3 lists the selected tags.
     */
    public void loadResultFromItemsFilter(DataResult<Item> dataResult) {
        hideMasterAndItemGroup();

        switch (TaskExecutionManager.getInstance().getModeShowItems()){
            case 1:
                searchOrCollectedItemsImage.setImageResource(R.drawable.icon_search_gray);
                setThereAreHistoricals();
                itemsFilterMessage.setText(getActivity().getResources().getString(R.string.searchResultMessage) + " '" + TaskExecutionManager.getInstance().getValueToFindOnItemsSearch() + "'");
                break;
            case 2:
                searchOrCollectedItemsImage.setImageResource(R.drawable.icon_filter_gray);
                itemsFilterMessage.setText(LanguageService.getValue(getActivity(), "general.collectedItems"));
                activity.setThereAreHistoricals(false);
                break;
            case 3:
                searchOrCollectedItemsImage.setImageResource(R.drawable.icon_filter_gray);
                setThereAreHistoricals();
                itemsFilterMessage.setText(getActivity().getResources().getString(R.string.filterResultMessage) + getFormattedSelectedItemsTags());
                break;
            case 4:
                searchOrCollectedItemsImage.setImageResource(R.drawable.icon_filter_gray);
                itemsFilterMessage.setText(getActivity().getString(R.string.notCollectedItems));
                activity.setThereAreHistoricals(false);
                break;
            case 5:
                searchOrCollectedItemsImage.setImageResource(R.drawable.icon_filter_gray);
                setThereAreHistoricals();
                itemsFilterMessage.setText(getActivity().getResources().getString(R.string.featuredItems));
            default:
                break;
        }

        // The old adapter is detached before loadItems builds and attaches a new one for the
        // result.
        itemsRecyclerView.setAdapter(null);
        itemsSearchMessageContainer.setVisibility(View.VISIBLE);
        showOrHideClearItemFilter();
        loadItems(true, dataResult.getQueryResult());
    }

    /**
     * The clear button is hidden only when the section's collected-items mode is 2 and the
     * collected list is shown, because clearing in that state would just set mode 2 and show the
     * collected list again.
     */
    private void showOrHideClearItemFilter(){
        TaskExecutionManager manager = TaskExecutionManager.getInstance();

        if(section.getCollectedItemsMode() == 2 && manager.getModeShowItems() == 2){
            clearItemFilterButton.setVisibility(View.GONE);
        }else{
            clearItemFilterButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the selected tags in quotes after a leading space; tags a and b give " 'a', 'b'", and
     * an empty set gives " ".
     */
    private String getFormattedSelectedItemsTags(){
        StringBuilder builder = new StringBuilder(" ");

        Iterator<String> iterator = TaskExecutionManager.getInstance().getSelectedItemsTags().iterator();

        while(iterator.hasNext()) {
            String tag = iterator.next();
            if(iterator.hasNext())
                builder.append("'" + tag + "', ");
            else
                builder.append("'" + tag + "'");
        }

        return builder.toString();
    }

    public void setLastMasterAndItemGroupSelected(){
        section.setLastMasterGroupSelected( TaskExecutionManager.getInstance().getCurrentMasterGroup() );
        section.setLastItemGroupSelected( TaskExecutionManager.getInstance().getCurrentItemGroup() );
    }

    /**
     * Restores the groups that setLastMasterAndItemGroupSelected saved into the section before the
     * filter was applied.
     */
    private void loadLastMasterAndItemGroupSelected(){
        TaskExecutionManager.getInstance().setCurrentMasterGroup( section.getLastMasterGroupSelected() );
        TaskExecutionManager.getInstance().setCurrentItemGroup( section.getLastItemGroupSelected() );
    }

    public void closeAndClearMaterialDesignSearchLayout(){
        activity.closeAndClearMaterialDesignSearchLayout();
    }

    /**
     * Undoes the mode-specific search state first: mode 1 also clears the search text, and mode 3
     * also clears the selected tags. Mode 4 has no case and skips this step. Then, when the
     * section's collected-items mode is 2, the collected list is shown again; otherwise mode 0 is
     * set, the saved groups are restored and master group loading runs again.
     */
    public void clearItemFilter(){
        switch (TaskExecutionManager.getInstance().getModeShowItems()){
            case 1:
                TaskExecutionManager.getInstance().clearValueToFindOnItemsSearch();
                closeAndClearMaterialDesignSearchLayout();
                break;
            case 2:
                activity.closeMaterialDesignSearchLayout();
                break;
            case 3:
                activity.closeMaterialDesignSearchLayout();
                TaskExecutionManager.getInstance().setSelectedItemsTags(null);
                break;
            case 5:
                activity.closeMaterialDesignSearchLayout();
        }

        setThereAreHistoricals();

        itemsSearchMessageContainer.setVisibility(View.GONE);

        if(section.getCollectedItemsMode() == 2) {
            TaskExecutionManager.getInstance().setModeShowItems( 2 );
            new ActionManageCollectedItemsViewMode( getActivity(), this, ActionManageCollectedItemsViewMode.VIEW_MODE_COLLECTED_ITEMS).execute();
        }else {
            TaskExecutionManager.getInstance().setModeShowItems(0);
            loadLastMasterAndItemGroupSelected();
            loadMasterGroups(true);
        }
    }

    private void createItemsAdapterFromSearchOrCollected(boolean showSearchMenuOption){
        recyclerViewAdapter = new ItemsAdapterForRecyclerViewMD(getActivity(), items, section, showSearchMenuOption, this, null, readOnlySectionField, editableNumericTextField, editableLogicField, mustExecuteExpressionOnItemsList);
        viewPagerAdapter = new ItemsAdapterForViewPagerMD(getActivity().getSupportFragmentManager(), getActivity(), items, section, showSearchMenuOption, this);
    }

    /**
     * Both adapters are built over the new empty list before loading starts, so the load callbacks
     * that add to this list and notify the adapters find them already in place.
     */
    private void createItemsAdapterAndStartLoadItems(boolean showSearchMenuOption, Task task){
        ItemGroup itemGroupSelected = TaskExecutionManager.getInstance().getCurrentItemGroup();

        items = new ArrayList<>();
        recyclerViewAdapter = new ItemsAdapterForRecyclerViewMD(getActivity(), items, section, showSearchMenuOption, this, null, readOnlySectionField, editableNumericTextField, editableLogicField, mustExecuteExpressionOnItemsList);
        viewPagerAdapter = new ItemsAdapterForViewPagerMD(getActivity().getSupportFragmentManager(), getActivity(), items, section, showSearchMenuOption, this);

        this.itemService.startLoadOfItemsForList(this, section, itemGroupSelected, task, TaskExecutionManager.getInstance());
    }

    /**
     * View and dialog work in these callbacks is posted to the main looper, so the item service
     * may call them from a background thread.
     */
    @Override
    public void onItemsLoadBegin() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                processingDialog.show();
            }
        });
    }

    /**
     * Each batch is appended to the shared list and both adapters are told to refresh; the dialog
     * is dismissed after the first batch.
     */
    @Override
    public void onItemsLoaded(final List<Item> items) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ItemsFragmentMD.this.items.addAll( items );
                recyclerViewAdapter.notifyDataSetChanged();
                viewPagerAdapter.notifyDataSetChanged();
                processingDialog.dismiss();
            }
        });
    }

    /**
     * An empty result shows the no-items message and clears the section's saved incomplete
     * subgroup and item state; otherwise the list scrolls back to the last chosen item and the
     * historicals flag is refreshed.
     */
    @Override
    public void onItemsLoadFinished() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                processingDialog.dismiss();

                if(items.isEmpty()){
                    showNoItemsMessage();
                    new ExecutionStateService(getActivity()).clearIncompleteSectionSubgroupAndItemInformation();
                }else{
                    hideNoItemsMessage();

                    setLastSelectedIndex();
                    activity.setThereAreHistoricals(FieldHistoricalService.thereAreHistoricalsFromSection(section, TaskExecutionManager.getInstance()));
                }
            }
        });
    }

    private void setLastSelectedIndex(){
        int lastSelectedItemIndex = TaskExecutionManager.getInstance().getIndexOfLastSelectedItem();
        itemsRecyclerView.scrollToPosition(lastSelectedItemIndex);
    }

    /**
     * Does nothing while no adapter is attached, for example between the detach and reattach in
     * loadResultFromItemsFilter.
     */
    public void refreshItemsList(){
        if (itemsRecyclerView.getAdapter() != null)
            itemsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * The cast holds because only the recycler adapter is ever set on this view in this class.
     */
    public void removeValueExpressionFromCache(long valueExpressionId){
        if(itemsRecyclerView.getAdapter() != null)
            ((ItemsAdapterForRecyclerViewMD) itemsRecyclerView.getAdapter()).removeValueExpressionFromCache(valueExpressionId);
    }

    /**
     * Returns early when called before onCreate has run or before loadItems has built an adapter.
     * The layout manager is replaced on each call, and the adapter is attached last.
     */
    public void showItemsAsListGridOrOnlyOneItem(){
        if(itemsRecyclerView == null || recyclerViewAdapter == null)  return;

        showRecyclerViewAndHideViewPager();

        switch (section.getItemExhibitionType()){
            case LIST:
                itemsRecyclerView.setLayoutManager(new LinearLayoutManager(itemsRecyclerView.getContext()));
                recyclerViewAdapter.setShowAsGrid(false);
                recyclerViewAdapter.setShowAsBanner(false);
                break;
            case GRID:
                // Two columns in portrait and three otherwise.
                int spanCount = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);

                // Header items take the whole row
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Header rows fill the whole row; in landscape a header returns 3, while a
                        // normal item returns 1.
                        if(items.isEmpty()) return 1;
                        return items.get(position).isOnlyHeader() ? gridLayoutManager.getSpanCount() : 1;
                    }
                });

                itemsRecyclerView.setLayoutManager(gridLayoutManager);
                recyclerViewAdapter.setShowAsGrid(true);
                break;
            // Banner mode uses the plain vertical list layout and sets the adapter's banner flag.
            case MOBILECOMMERCE:
                itemsRecyclerView.setLayoutManager(new LinearLayoutManager(itemsRecyclerView.getContext()));
                recyclerViewAdapter.setShowAsGrid(false);
                recyclerViewAdapter.setShowAsBanner(true);
        }

        itemsRecyclerView.setAdapter(recyclerViewAdapter);
    }

    /**
     * Only makes the recycler view visible.
     */
    private void showRecyclerViewAndHideViewPager() {
        itemsRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * These setters take effect only on the next adapter build in loadItems, not on an adapter
     * already shown.
     */
    public void setReadOnlySectionFieldToShowOnListItems(Field sectionField){
        this.readOnlySectionField = sectionField;
    }

    public void setEditableNumericTextFieldToShowOnListItems(Field numericTextField){
        this.editableNumericTextField = numericTextField;
    }

    public void setEditableLogicFieldToShowOnListItems(Field logicField) {
        this.editableLogicField = logicField;
    }

    public void setMustExecuteExpressionOnItemsList(boolean mustExecuteExpressionOnItemsList) {
        this.mustExecuteExpressionOnItemsList = mustExecuteExpressionOnItemsList;
    }

    private boolean isActivityRestoredByAndroid(Bundle savedInstanceState) {
        return ((savedInstanceState != null));
    }
}
