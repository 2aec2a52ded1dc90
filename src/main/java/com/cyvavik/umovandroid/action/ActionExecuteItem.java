/*
 * Opens one item of a section for execution and, when allowed, chains ActionShowFields on its
 * first page going forward. doAction first checks that the item belongs to the section's item mix.
 * It then reloads the item, makes it current in TaskExecutionManager, stamps it and assigns a
 * grouping id for duplicate items. After that it gives way to the time-settings warning or to
 * another item left incomplete, and applies the section's completion mode. When all checks pass,
 * it marks the item pending and selects the execution mode. saveStateForRestore snapshots the
 * current item, index and execution state, which undoAction restores. setGroupingDuplicatedItemId
 * reads that snapshot, so saveStateForRestore must run before doAction when the section allows
 * duplicate items.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.ItemMixService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MasterGroupService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import java.util.Date;
import java.util.List;

public class ActionExecuteItem extends LinkedAction {

    /**
     * Replaced in loadItemFromDatabase by the section's default item or by the database copy, so
     * getItem returns the loaded object once doAction has run.
     */
    private Item item;
    private PhoneParametersService phoneParametersService;
    private ItemService itemService;
    private FieldHistoricalService fieldHistoricalService;
    private ExecutionStateService executionStateService;
    /**
     * Filled by saveStateForRestore. setGroupingDuplicatedItemId changes this same object and
     * persists it, so the state undoAction saves back already contains the new incomplete grouping
     * id.
     */
    private ExecutionState backupOfExecutionState;
    private ItemGroupService itemGroupService;
    private Item backupOfPreviousItem;
    /**
     * Set to -1 when the three-argument constructor is used.
     */
    private int itemIndex;
    private int backupOfPreviousItemIndex;
    private Section section;
    private boolean executeItemFromAnotherSection;
    /**
     * Zero means no grouping id was supplied; only a positive value is used by
     * setGroupingDuplicatedItemId.
     */
    private long groupingDuplicatedItemId;
    private FeatureToggle featureToggle;
    /**
     * Starts true and is cleared only when a different incomplete item blocks this one, so
     * undoAction then skips the section completion check.
     */
    private boolean mustVerifySectionIsCompletedOnRollback = true;
    private boolean mustBackToSectionsAndConference;

    public ActionExecuteItem(Activity activity, Item item, Section section) {
        this(activity, item, -1, section);
    }

    public ActionExecuteItem(Activity activity, Item item, int itemIndex, Section section) {
        super(activity, true);

        // Constraints on task and activity availability and on downtime are attached to this
        // action before any state is set.
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));

        this.item = item;
        this.itemIndex = itemIndex;
        this.phoneParametersService = new PhoneParametersService(activity);
        this.itemService = new ItemService(activity);
        this.fieldHistoricalService = new FieldHistoricalService(activity);
        this.executionStateService = new ExecutionStateService(activity);
        this.itemGroupService = new ItemGroupService(activity);
        this.section = section;
        featureToggle = new FeatureToggleService(getActivity()).getFeatureToggle();
    }

    public void setExecuteItemFromAnotherSection(boolean executeItemFromAnotherSection) {
        this.executeItemFromAnotherSection = executeItemFromAnotherSection;
    }

    public void setGroupingDuplicatedItemId(long groupingDuplicatedItemId) {
        this.groupingDuplicatedItemId = groupingDuplicatedItemId;
    }

    /**
     * For a section that uses a default item, the item passed in is discarded. Otherwise the item
     * is fetched by id, section and the current task's location, and the first row is used, which
     * requires at least one row.
     */
    private void loadItemFromDatabase() {
        if (section.isUsesDefaultItem()) {
            item = section.getDefaultItem();
        } else {
            DataResult dataResult = itemService.retrieveByIdAndSection(item.getId(), section, TaskExecutionManager.getInstance().getCurrentTask().getLocationId());
            item = (Item) dataResult.getQueryResult().get(0);
        }
        TaskExecutionManager.getInstance().setCurrentItem(item);
        // The item used for expressions is cleared after the new current item is set, so
        // expressions are not evaluated against the previous item.
        TaskExecutionManager.getInstance().clearCurrentItemForExpression();
    }

    public Item getItem() {
        return item;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    /**
     * Picks the grouping id in priority order: the id kept in the execution state when this item
     * is still incomplete, then an explicitly supplied positive id, then the current time in
     * milliseconds as a new id. The chosen id is stored as the incomplete grouping id and
     * persisted. Example: nothing incomplete and the field is 0 gives a fresh timestamp id.
     */
    private void setGroupingDuplicatedItemId() {
        if (section.isAllowDuplicateItems()) {
            if (itemService.isSectionAndItemIncompleted(item, backupOfExecutionState, section)) {
                item.setGroupingDuplicateItemId(backupOfExecutionState.getIncompleteGroupingDuplicateItemId());
            } else if (groupingDuplicatedItemId > 0L) {
                item.setGroupingDuplicateItemId(groupingDuplicatedItemId);
            } else {
                item.setGroupingDuplicateItemId(new Date().getTime());
            }

            backupOfExecutionState.setIncompleteGroupingDuplicateItemId(item.getGroupingDuplicateItemId());
            executionStateService.update(backupOfExecutionState);
        }
    }

    @Override
    public void doAction() {
        System.gc();
        FieldsPagesManager.releaseInstance();

        // Fails before any item state changes, so a rejected item leaves the current item and
        // execution state untouched.
        if (!verifyIfItemIsOnItemMix()) {
            getResult().setMessage(getActivity().getResources().getString(R.string.itemNotPresenteInItemMix));
            return;
        }

        loadItemFromDatabase();
        TaskExecutionManager.getInstance().setCurrentItemIndex(itemIndex);
        // The old UI records a timestamp of 0; the newer UI generates a real timestamp through
        // ItemService.
        if (featureToggle.isOldUIVersion()) {
            item.setDateTimeOnInsertOrUpdateItem(0);
        } else {
            item.setDateTimeOnInsertOrUpdateItem(new ItemService(getActivity()).generateTimeStamp());
        }
        setGroupingDuplicatedItemId();
        // This check comes after the grouping id has been persisted. When the phone must allow
        // automatic date, time and time zone settings, the warning action is chained and the item
        // is not opened.
        if(phoneParametersService.mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings()){
            getResult().setNextAction(new ActionShowAutomaticTimeZoneAndDateAndTimeMessage(getActivity()));
            return;
        }
        // Returns false after it has already set a confirmation message about the other incomplete
        // item.
        if (verifyPendingIncompletedItem()) {
            // When the completion mode refuses another item, a message is shown and the action is
            // undone, which restores the snapshot.
            if (canExecuteOneMoreItem()) {
                setMasterGroupAndItemGroupOnMemory();
                itemGroupService.removeItemGroupOfCompletedItemGroups(item, TaskExecutionManager.getInstance(), section);
                setCurrentItemAsPending();
                new SectionService(getActivity()).onItemIncompleted(item, TaskExecutionManager.getInstance(), section);

                TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

                // Mode 1 resumes an item that already has field historicals for this grouping id,
                // and mode 0 starts a fresh one.
                if (FieldHistoricalService.hasSomeHistoricalFromSectionAndItemByGroupingDuplicatedItem(section, item.getId(), item.getGroupingDuplicateItemId(), taskExecutionManager)) {
                    taskExecutionManager.setItemExecutionMode(1);
                } else {
                    taskExecutionManager.setItemExecutionMode(0);
                }

                // Opens the fields on page 1, moving forward, in this section.
                ActionShowFields actionShowFields = new ActionShowFields(getActivity(), 1, ActionShowFields.MODE_GOING_FORWARD, false, section);
                actionShowFields.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
                getResult().setNextAction(actionShowFields);
            } else {
                getResult().setMessage(LanguageService.getValue(getActivity(), "message.sectionOnlyOneItemFilled"));
                getResult().setUndo(true);
            }
        }
    }


    @Override
    public void undoAction() {
        // Puts back the item, index and execution state captured in saveStateForRestore.
        TaskExecutionManager.getInstance().setCurrentItem(backupOfPreviousItem);
        TaskExecutionManager.getInstance().setCurrentItemIndex(backupOfPreviousItemIndex);
        executionStateService.saveExecutionState(backupOfExecutionState);
        // The completion check runs against the current task, activity historical and this
        // section.
        if (mustVerifySectionIsCompletedOnRollback) {
            new SectionService(getActivity()).verifySectionIsCompleted(TaskExecutionManager.getInstance().getCurrentTask(), section, TaskExecutionManager.getInstance().getCurrentActivityHistorical(), TaskExecutionManager.getInstance());
        }
    }

    @Override
    public void saveStateForRestore() {
        backupOfPreviousItem = TaskExecutionManager.getInstance().getCurrentItem();
        backupOfPreviousItemIndex = TaskExecutionManager.getInstance().getCurrentItemIndex();
        backupOfExecutionState = executionStateService.getExecutionState();
    }

    /**
     * A section without a mix id accepts every item.
     */
    private boolean verifyIfItemIsOnItemMix() {
        if (section.hasMixId()) {
            ItemMixService itemMixService = new ItemMixService(getActivity());
            return itemMixService.itemContainsInItemMix(section.getMixId(), item.getId());
        }

        return true;
    }

    /**
     * Grouping 0, or a default-item section, clears both the master group and the item group.
     * Grouping 1 clears the master group but loads the item group. Any other grouping loads both,
     * with a null master group when the lookup returns no rows.
     */
    private void setMasterGroupAndItemGroupOnMemory() {
        if (section.getItemGrouping() != 0 && !section.isUsesDefaultItem()) {
            if (section.getItemGrouping() == 1) {
                TaskExecutionManager.getInstance().setCurrentMasterGroup(null);
            } else {
                List<MasterGroup> queryResult = new MasterGroupService(getActivity()).retrieve(new MasterGroup(item.getMasterGroupId())).getQueryResult();
                if (queryResult.isEmpty()) {
                    TaskExecutionManager.getInstance().setCurrentMasterGroup(null);
                } else {
                    TaskExecutionManager.getInstance().setCurrentMasterGroup(queryResult.get(0));
                }
            }

            ItemGroup itemGroup = itemGroupService.retrieveById(item.getItemGroupId());
            TaskExecutionManager.getInstance().setCurrentItemGroup(itemGroup);
        } else {
            TaskExecutionManager.getInstance().setCurrentMasterGroup(null);
            TaskExecutionManager.getInstance().setCurrentItemGroup(null);
        }
    }

    /**
     * Only completion mode 1 restricts execution. There, an item is refused when the section
     * already has current field historicals and this item has none. Example: mode 1, item A
     * already filled, opening item B with no forms returns false.
     */
    private boolean canExecuteOneMoreItem() {
        int itemCompletionMode = section.getItemCompletionMode();
        boolean thereAreFieldHistoricalsForCurrentSection;
        thereAreFieldHistoricalsForCurrentSection = FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(section.getId(), TaskExecutionManager.getInstance()) != null;

        boolean thereAreFormsForItem = fieldHistoricalService.hasFieldHistoricalsForSectionAndItemId(section, item.getId());

        return itemCompletionMode != 1
                || !thereAreFieldHistoricalsForCurrentSection
                || thereAreFormsForItem;
    }

    /**
     * Items opened from another section skip this check. Otherwise, when the execution state names
     * a different incomplete item that still exists, the user is asked about it and this item is
     * not opened. An id that no longer resolves to an item lets execution continue.
     */
    private boolean verifyPendingIncompletedItem() {
        if (executeItemFromAnotherSection) return true;

        ExecutionState executionState = executionStateService.getExecutionState();
        if (executionState.getIncompleteItemId() > 0 && executionState.getIncompleteItemId() != item.getId()) {
            Item itemContainer = new Item();
            itemContainer.setId(executionState.getIncompleteItemId());
            DataResult dataResult = itemService.retrieve(itemContainer);

            final Item incompleteItem = (Item) dataResult.getFirstElementFromQueryResult();
            if (incompleteItem != null) {
                getResult().setMessage(getMessageByIncompleteItemAndSelectIfNecessary(incompleteItem));
                mustVerifySectionIsCompletedOnRollback = false;
                return false;
            }
        }
        return true;
    }

    /**
     * The confirmation's yes answer chains a new ActionExecuteItem for the incomplete item in the
     * same section, using the -1 index and default flags; no undoes this action.
     */
    private ActionMessage getMessageByIncompleteItemAndSelectIfNecessary(final Item incompleteItem) {
        final ActionExecuteItem actionExecuteItem = this;
        return new ActionMessage("", getMessageWhenCanExecuteIncompleteItem(incompleteItem), ActionMessageType.CONFIRMATION,
                new ActionMessage.ActionMessageCallback() {

                    @Override
                    public void onMessageDismissed(boolean isPositiveAnswer) {
                        if (isPositiveAnswer) {
                            getResult().setNextAction(new ActionExecuteItem(getActivity(), incompleteItem, actionExecuteItem.section));
                        } else {
                            getResult().setUndo(true);
                        }
                    }
                });
    }

    private String getMessageWhenCanExecuteIncompleteItem(Item item) {
        StringBuilder messageBuilder = new StringBuilder(getActivity().getResources().getString(R.string.incompletedItemShouldFinishOrCancel) + "\n\n");

        messageBuilder.append(item.getDescription()).append("\n\n");
        messageBuilder.append(getActivity().getResources().getString(R.string.wantToRunIt));

        return messageBuilder.toString();
    }

    /**
     * Only the item group id is set on the container; it is used with the section and item to mark
     * all three incomplete for the current activity task and historical.
     */
    private void setCurrentItemAsPending() {
        ItemGroup itemGroupContainer = new ItemGroup();
        itemGroupContainer.setId(item.getItemGroupId());

        executionStateService.setSectionItemGroupAndItemAsIncomplete(TaskExecutionManager.getInstance().getCurrentActivityTask(), section, itemGroupContainer, item, TaskExecutionManager.getInstance().getCurrentActivityHistorical());
    }

    public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
        this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
    }

}
