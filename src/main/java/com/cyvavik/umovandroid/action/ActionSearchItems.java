/*
 * Runs an item search against the current task and section, then hands the results to
 * ActionShowFilteredItems or shows a localized not-found message. The query comes from the caller,
 * or, in the single-argument constructor, from the search value stored on TaskExecutionManager
 * plus the search option from the mobile parameters. run() reads the current task, section, master
 * group and item group from the TaskExecutionManager singleton and drops group filters according
 * to the screen the search came from. The starting screen sets how far the search scope widens.
 * Follow-up UI work (focus, clearing the search box) is posted to the activity's handler rather
 * than done inline.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SoundPlayerService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.SearchUtils;
import com.cyvavik.umovandroid.view.ISearchItemsRequestFocus;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

/**
 * Perform a search of items
 */
public class ActionSearchItems extends ActionBehavior {
    private SystemParameters systemParameters;

    /**
     * Holds one of the SEARCH_COMES_FROM_* constants and decides which group filters run() drops
     * from the search.
     */
    private int whereTheSearchComesFrom;

    private ItemQuery itemQuery;

    public ActionSearchItems(Activity activity) {
        super(activity, true);
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));

        // The starting screen is read from the session rather than passed in, so this constructor
        // relies on TaskExecutionManager already holding it.
        this.whereTheSearchComesFrom = TaskExecutionManager.getInstance().getWhereTheSearchComes();

        SystemParametersService systemParametersService = new SystemParametersService(activity);
        systemParameters = systemParametersService.getSystemParameters();

        // Build the query from the stored search value, using the search option of the mobile parameters
        ItemQuery itemQueryEquals = new ItemQuery();
        itemQueryEquals.setSearchKeywords(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch());
        MobileParametersService mobileParametersService = new MobileParametersService(activity);
        // The matching mode follows the device's mobile parameters rather than the caller, unlike
        // the four-argument constructor, which takes a prebuilt query.
        itemQueryEquals.setQueryType(mobileParametersService.getMobileParameters().getOptionSearchItems());
        this.itemQuery = itemQueryEquals;
    }

    /**
     * This constructor takes the query and starting screen directly and does not load system
     * parameters, so systemParameters stays null here.
     */
    public ActionSearchItems(Activity activity, boolean dispatchMessage, ItemQuery itemQuery, int whereTheSearchComesFrom) {
        super(activity, dispatchMessage);
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));

        this.whereTheSearchComesFrom = whereTheSearchComesFrom;
        this.itemQuery = itemQuery;
    }

    @Override
    public void run() {
        TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

        // When the search comes from the master groups or item groups screen we reset the values of the session
        if (whereTheSearchComesFrom == ActionSearchItems.SEARCH_COMES_FROM_MASTER_GROUPS) {
            taskExecutionManager.setCurrentMasterGroup(null);
            taskExecutionManager.setCurrentItemGroup(null);
        } else if (whereTheSearchComesFrom == ActionSearchItems.SEARCH_COMES_FROM_ITEM_GROUPS) {
            taskExecutionManager.setCurrentItemGroup(null);
        }

        ItemService itemService = new ItemService(getActivity());

        Task currentTask = taskExecutionManager.getCurrentTask();
        Section currentSection = taskExecutionManager.getCurrentSection();
        MasterGroup currentMasterGroup = taskExecutionManager.getCurrentMasterGroup();
        ItemGroup currentItemGroup = taskExecutionManager.getCurrentItemGroup();

        // The group filters are scoped by the starting screen. ITEM_SELECTION, and ITEMS (which
        // has no case), keep both groups. MASTER_GROUPS falls through and clears both. ITEM_GROUPS
        // clears only the item group. For example, a value of 1 leaves both groups null, so the
        // search covers the whole section.
        switch (whereTheSearchComesFrom) {
            case ActionSearchItems.SEARCH_COMES_FROM_ITEM_SELECTION:
                break;

            case ActionSearchItems.SEARCH_COMES_FROM_MASTER_GROUPS:
                currentMasterGroup = null;
                // it will continue to the next one to clear the currentItemGroup too

            case ActionSearchItems.SEARCH_COMES_FROM_ITEM_GROUPS:
                currentItemGroup = null;
                break;
        }

        // Search keywords containing an apostrophe are rejected
        if (itemQuery.getSearchKeywords().contains("'")) {
            showSearchNotFoundItems("messages.invalidCharacters");
            return;
        }

        // The manager itself is passed along with the current context objects, so the service can
        // read further session state.
        DataResult<Item> items = itemService.searchItems(itemQuery, currentTask, currentSection, currentMasterGroup, currentItemGroup, taskExecutionManager);

        // Verify if the item searched was exactly equal to the item found
        boolean foundItemExactlyAsSearched = SearchUtils.filterItemsByIdEquals(items, itemQuery);

        // There are three outcomes. A successful, non-empty result clears the search and shows the
        // items. A successful, empty result shows the message.itemNotFound key. A failed result
        // passes the service's own message to LanguageService as the key to look up.
        if (items.isOk()) {
            if (!items.getQueryResult().isEmpty()) {
                // Limpamos a busca
                clearSearch(currentSection.isExecuteItemOnlyBySearch());
                executeProxyAction(new ActionShowFilteredItems(getActivity(), itemQuery.getSearchKeywords(), items,
                        whereTheSearchComesFrom, foundItemExactlyAsSearched));
            } else {
                showSearchNotFoundItems("message.itemNotFound");
            }
        } else {
            showSearchNotFoundItems(items.getMessage());
        }
    }

    /**
     * The runnable is posted to the activity handler. It does nothing when the activity does not
     * implement ISearchItemsRequestFocus.
     */
    private void clearSearch(final boolean clearEditText) {
        ((TTActivityBase) getActivity()).getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof ISearchItemsRequestFocus) {
                    ISearchItemsRequestFocus activity = (ISearchItemsRequestFocus) getActivity();
                    activity.doRequestFocus();
                    if (clearEditText) {
                        activity.clearEditTextSearchItems();
                    }
                }
            }
        });
    }

    /**
     * Show a message to the user saying that no items were found, it might play a beep
     */
    private void showSearchNotFoundItems(String message) {
        // The key is localized before display. The attached action, created with dispatch false,
        // runs after the message and restores focus. It clears the search box only if the section,
        // read at that moment, asks to clean criteria after an item is not found.
        showMessage(LanguageService.getValue(this.getActivity(), message), new ActionBehavior(getActivity(), false) {
            @Override
            public void run() {
                ((TTActivityBase) getActivity()).getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Section section = TaskExecutionManager.getInstance().getCurrentSection();

                        if (getActivity() instanceof ISearchItemsRequestFocus) {
                            ISearchItemsRequestFocus activity = (ISearchItemsRequestFocus) getActivity();
                            activity.doRequestFocus();
                            if (section.isMustCleanSearchCriteriaAfterItemNotLocalized()) {
                                activity.clearEditTextSearchItems();
                            }
                        }
                    }
                });
            }
        });
        // The beep is triggered right after showMessage is called, without waiting for the user to
        // dismiss the message.
        TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
        Section section = taskExecutionManager.getCurrentSection();
        if (section.isPlayBeepOnItemsSearchWhenItemNotFound()) {
            new SoundPlayerService(this.getActivity(), R.raw.beep).playSound();
        }
    }

    /**
     * Indicates the search comes from the item selection
     */
    public static final int SEARCH_COMES_FROM_ITEM_SELECTION = 0;

    /**
     * Indicates the search comes from the screen where exists the list of master groups
     */
    public static final int SEARCH_COMES_FROM_MASTER_GROUPS = 1;

    /**
     * Indicates the search comes from the screen where exists the list of item groups
     */
    public static final int SEARCH_COMES_FROM_ITEM_GROUPS = 2;

    /**
     * Indicates the search comes from the screen where exists the list of items
     */
    public static final int SEARCH_COMES_FROM_ITEMS = 3;
}
