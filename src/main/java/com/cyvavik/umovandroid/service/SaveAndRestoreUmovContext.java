/*
 * Saves the working state of a task execution manager, a fields pages manager and an expressions
 * controller into an Android Bundle, and rebuilds that state from the same Bundle after the
 * activity is recreated. Saving mostly writes ids, flags and scalar values under fixed keys with
 * "taskExecutionManager_", "fieldsPagesManager_" and "expressionsController_" prefixes. Restoring
 * reads those keys back and reloads full model objects by id through the service classes. restore
 * does its work at most once per task execution manager, guarded by that manager's app-restored
 * flag, and its steps run in a fixed order because later loaders read objects set by earlier ones.
 * Failures in save or restore are printed and written to a log file through
 * UMovTroublesOnExecutionLogService rather than thrown.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyvavik.umovandroid.androidservice.UMovForegroundService;
import com.cyvavik.umovandroid.androidservice.backgroundsyncdata.BackgroundSyncDataService;
import com.cyvavik.umovandroid.component.ComponentsFactory;
import com.cyvavik.umovandroid.component.TTAudioRecorder;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.model.ItemTag;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.ValueChangedType;
import com.cyvavik.umovandroid.model.saveAndRestoreContext.ComponentAnswerData;
import com.cyvavik.umovandroid.service.gps.GpsTrackingProviderFactory;
import com.cyvavik.umovandroid.sync.AutomaticSync;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;
import com.cyvavik.umovandroid.view.lib.ViewController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class does this: when an Android activity is shut down and
 * then restored, this class has code to save and restore all the application
 * objects context.
 */
public class SaveAndRestoreUmovContext {

    /**
     * The Bundle that every save method writes into and every restore method reads from. Both
     * sides must use identical key strings. A key that was never written reads back as a Bundle
     * default: 0 for longs and ints, false for booleans, and null for strings, arrays and
     * serializables.
     */
    private Bundle bundle;

    /**
     * Used to construct every service and to restart services on restore. restoreCurrentActivity
     * casts it to Activity, so it must be an Activity whenever restore is called.
     */
    private Context context;

    /**
     * Only stores the bundle and context; nothing is read or written until a save or restore
     * method is called.
     */
    public SaveAndRestoreUmovContext(Bundle bundle, Context context) {
        this.bundle = bundle;
        this.context = context;
    }

    /**
     * Writes state in a fixed order: expressions controller first, then fields pages manager, then
     * task execution manager. An exception stops the remaining steps, so the bundle can be left
     * partly filled. The exception is printed, logged together with the context's class name, and
     * not rethrown.
     */
    public void save(TaskExecutionManager taskExecutionManager, FieldsPagesManager fieldsPagesManager,
            ExpressionsController expressionsController) {

        try {
            saveExpressionsController(expressionsController);
            saveFieldsPagesManager(fieldsPagesManager);
            saveTaskExecutionManager(taskExecutionManager);
        } catch (Exception e) {
            e.printStackTrace();
            new UMovTroublesOnExecutionLogService(context).
                    saveExceptionOnLogFile(e, "Não foi possível SALVAR o contexto do Nexora a partir da Activity " +
                            context.getClass().getName());
        }

    }

    /**
     * If the manager is already flagged as restored, returns true without touching the bundle.
     * Otherwise it runs these steps in order: set the current activity, restore the expressions
     * controller, the fields pages manager and the task execution manager, restart services, and
     * load the static icons. Only after all of them succeed does it mark the manager as restored.
     * If any step throws, the earlier steps stay applied, the flag stays false, the error is
     * logged and false is returned. A later call therefore runs the whole sequence again.
     */
    public boolean restore(TaskExecutionManager taskExecutionManager,
                           FieldsPagesManager fieldsPagesManager,
                           ExpressionsController expressionsController) {

        if (taskExecutionManager.isAppRestored()) {
            return true;
        } else {

            try {
                restoreCurrentActivity();
                restoreExpressionsController(expressionsController, taskExecutionManager);
                restoreFieldsPagesManager(fieldsPagesManager);
                restoreTaskExecutionManager(taskExecutionManager, expressionsController, fieldsPagesManager);
                restoreServices();
                BitmapStaticIcons.loadBitmapIcons(context);
                // Set only after every step above has succeeded, so a failure anywhere leaves the
                // flag false and restore will retry.
                taskExecutionManager.setAppRestored(true);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                new UMovTroublesOnExecutionLogService(context).
                        saveExceptionOnLogFile(e, "Não foi possível RESTAURAR o contexto do Nexora a partir da Activity " +
                                context.getClass().getName());
            }

            return false;

        }

    }

    /**
     * Stores the launching intent's extras as a nested bundle. If the intent carries no extras, a
     * null bundle is stored and restoreActivityIntent later does nothing.
     */
    public void saveActivityIntent(Intent intent) {
        this.bundle.putBundle("intent_extras", intent.getExtras());
    }

    /**
     * Merges the saved extras onto the given intent with Intent.putExtras. Saved values replace
     * any extras already on the intent under the same keys.
     */
    public void restoreActivityIntent(Intent intent) {
        Bundle bundle = this.bundle.getBundle("intent_extras");
        if (bundle != null) {
            intent.putExtras(bundle);
        }
    }

    /**
     * Registers the context with ViewController as the current activity. If the context is not an
     * Activity the cast throws; restore catches that and returns false.
     */
    private void restoreCurrentActivity() {
        ViewController.setCurrentActivity((Activity)context);
    }

    /**
     * Runs after the model objects are restored. It resets automatic sync, lets the GPS tracking
     * provider manage tracking, calls the foreground service's empty-service management with
     * false, and lets the background sync data service manage itself, all for this context.
     */
    private void restoreServices() {
        AutomaticSync.getInstance().resetAutomaticSync(context);
        GpsTrackingProviderFactory.getInstance(context).manageGpsTracking();
        UMovForegroundService foregroundService = new UMovForegroundService();
        foregroundService.manageEmptyForegroundService(context, false);
        new BackgroundSyncDataService().manageService(context);
    }

    /**
     * Fills each piece of manager state only where the live value is still unset: null for objects
     * and lists, 0 for ints, false for booleans, and null or empty for strings. A live value
     * therefore always wins; a current page of 2 is kept, while a current page of 0 takes the
     * saved value. Order matters because several loaders read state set above them. Item loaders
     * need the current section, group loaders need the current task and section, the search result
     * needs its keywords, and components need the current activity fields.
     */
    public void restoreTaskExecutionManager(TaskExecutionManager taskExecutionManager, ExpressionsController
            expressionsController, FieldsPagesManager fieldsPagesManager) {

        // The agent is not read from the bundle; it is looked up again through the agent service.
        if (taskExecutionManager.getCurrentAgent() == null) {
            taskExecutionManager.setCurrentAgent(loadCurrentAgent());
        }
        if (taskExecutionManager.getCurrentTask() == null) {
            // Runs before the section and group lines, which read the current task's id and
            // location id.
            taskExecutionManager.setCurrentTask(loadCurrentTask());
        }
        if (taskExecutionManager.getCurrentActivityType() == null) {
            taskExecutionManager.setCurrentActivityType(loadCurrentActivityType());
        }
        if (taskExecutionManager.getCurrentActivityTask() == null) {
            taskExecutionManager.setCurrentActivityTask(loadCurrentActivityTask());
        }
        if (taskExecutionManager.getCurrentActivityHistorical() == null) {
            taskExecutionManager.setCurrentActivityHistorical(loadCurrentActivityHistorical());
        }
        if (taskExecutionManager.getCurrentSection() == null) {
            // The current section must be in place before the item, item-for-expression, group,
            // item-tag and component lines below, which all read it.
            taskExecutionManager.setCurrentSection(loadCurrentSection());
        }
        if (taskExecutionManager.getCurrentMasterGroup() == null) {
            taskExecutionManager.setCurrentMasterGroup(loadCurrentMasterGroup());
        }
        if (taskExecutionManager.getCurrentItemGroup() == null) {
            taskExecutionManager.setCurrentItemGroup(loadCurrentItemGroup());
        }
        if (taskExecutionManager.getCurrentItem() == null) {
            // Placed after the section line because loadCurrentItem reads the current section and
            // may return that section's default item.
            taskExecutionManager.setCurrentItem(loadCurrentItem(taskExecutionManager));
        }
        if (taskExecutionManager.getCurrentItemForExpression() == null) {
            taskExecutionManager.setCurrentItemForExpression(loadCurrentItemForExpression(taskExecutionManager));
        }
        if (taskExecutionManager.getCurrentActivityFields() == null) {
            // Must come before the components step at the end. That step finds each saved
            // component's field by searching this list.
            taskExecutionManager.setCurrentActivityFields(loadCurrentActivityFields(taskExecutionManager));
        }
        if (taskExecutionManager.getCurrentSections() == null) {
            taskExecutionManager.setCurrentSections(loadCurrentSections(taskExecutionManager));
        }
        if (taskExecutionManager.getAllGroups() == null) {
            // Reads the current task and section set above. If either is null the loader's catch
            // turns the resulting exception into a null list.
            taskExecutionManager.setAllGroups(loadAllGroups(taskExecutionManager));
        }
        if (taskExecutionManager.getCurrentItemGroups() == null) {
            taskExecutionManager.setCurrentItemGroups(loadCurrentItemGroups(taskExecutionManager));
        }
        if (taskExecutionManager.getCurrentItemGroupsFromCurrentMasterGroup() == null) {
            // Filters the current item groups by the current master group, so it must stay after
            // both of those lines.
            taskExecutionManager.setCurrentItemGroupsByCurrentMasterGroup(loadCurrentItemGroupsByCurrentMasterGroup(taskExecutionManager));
        }
        if (TextUtils.isEmpty(taskExecutionManager.getValueToFindOnItemsSearch())) {
            // An absent key gives null. TextUtils.isEmpty(null) is true, so the same check passes
            // again on a later retry.
            taskExecutionManager.setValueToFindOnItemsSearch(this.bundle.getString("taskExecutionManager_valueToFindOnItemsSearch"));
        }
        if (taskExecutionManager.getCurrentItemsSearchResult() == null) {
            // Re-runs the item search using the keywords restored on the previous step, so the two
            // lines must stay in this order.
            taskExecutionManager.setCurrentItemsSearchResult(loadCurrentItemsSearchResult(taskExecutionManager));
        }
        // A live 0 cannot be told apart from an unset page, so it is replaced. For example, a live
        // 0 with a saved 3 becomes 3; a missing key also reads as 0.
        if (taskExecutionManager.getCurrentPage() == 0) {
            taskExecutionManager.setCurrentPage(this.bundle.getInt("taskExecutionManager_currentPage"));
        }
        // Only a false live flag is overwritten. A true live flag stays true even if the saved
        // value is false.
        if (!taskExecutionManager.isUsingSectionList()) {
            taskExecutionManager.setUsingSectionList(this.bundle.getBoolean("taskExecutionManager_usingSectionList"));
        }
        if (!taskExecutionManager.isUsingGroupList()) {
            taskExecutionManager.setUsingGroupList(this.bundle.getBoolean("taskExecutionManager_usingGroupList"));
        }
        if (!taskExecutionManager.isUsingItemList()) {
            taskExecutionManager.setUsingItemList(this.bundle.getBoolean("taskExecutionManager_usingItemList"));
        }
        if (!taskExecutionManager.isUsingMasterGroupList()) {
            taskExecutionManager.setUsingMasterGroupList(this.bundle.getBoolean("taskExecutionManager_usingMasterGroupList"));
        }
        if (taskExecutionManager.getIndexOfLastSelectedItem() == 0) {
            taskExecutionManager.setIndexOfLastSelectedItem(this.bundle.getInt("taskExecutionManager_indexOfLastSelectedItem"));
        }
        if (taskExecutionManager.getIndexOfLastSelectedItemGroup() == 0) {
            taskExecutionManager.setIndexOfLastSelectedItemGroup(this.bundle.getInt("taskExecutionManager_indexOfLastSelectedItemGroup"));
        }
        if (taskExecutionManager.getIndexOfLastSelectedMasterGroup() == 0) {
            taskExecutionManager.setIndexOfLastSelectedMasterGroup(this.bundle.getInt("taskExecutionManager_indexOfLastSelectedMasterGroup"));
        }
        // The tasks-search text, the GPS-check flag and the tasks display mode are static on
        // TaskExecutionManager. Restoring them here changes the value seen by every instance.
        if (TextUtils.isEmpty(TaskExecutionManager.getValueToFindOnTasksSearch())) {
            TaskExecutionManager.setValueToFindOnTasksSearch(this.bundle.getString("taskExecutionManager_valueToFindOnTasksSearch"));
        }
        if (taskExecutionManager.getWhereTheSearchComes() == 0) {
            taskExecutionManager.setWhereTheSearchComes(this.bundle.getInt("taskExecutionManager_whereTheSearchComes"));
        }
        if (taskExecutionManager.getMobileParameters() == null) {
            // loadMobileParameters has no try block. An exception from it propagates to restore's
            // handler, which logs it and returns false.
            taskExecutionManager.setMobileParameters(loadMobileParameters());
        }
        if (!TaskExecutionManager.isCheckGPSOnMenuAlreadyDone()) {
            TaskExecutionManager.setCheckGPSOnMenuAlreadyDone(this.bundle.getBoolean("taskExecutionManager_checkGPSOnMenuAlreadyDone"));
        }
        if (taskExecutionManager.getCurrentItemIndex() == 0) {
            taskExecutionManager.setCurrentItemIndex(this.bundle.getInt("taskExecutionManager_currentItemIndex"));
        }
        if (TextUtils.isEmpty(taskExecutionManager.getCurrentPhotoTip())) {
            taskExecutionManager.setCurrentPhotoTip(this.bundle.getString("taskExecutionManager_currentPhotoTip"));
        }
        if (taskExecutionManager.getSectionBeforeSelectItemOfAnotherSectionBySectionFieldType() == null) {
            // Read back as a serialized Section object, not reloaded by id. When the key is
            // absent, getSerializable returns null and the live value stays null.
            taskExecutionManager.setSectionBeforeSelectItemOfAnotherSectionBySectionFieldType
                    ((Section)this.bundle.getSerializable("taskExecutionManager_sectionBeforeSelectItemOfAnotherSectionBySectionFieldType"));
        }
        if (taskExecutionManager.getModeShowItems() == 0) {
            taskExecutionManager.setModeShowItems(this.bundle.getInt("taskExecutionManager_modeShowItems"));
        }
        if (TaskExecutionManager.getModeShowTasks() == 0) {
            TaskExecutionManager.setModeShowTasks(this.bundle.getInt("taskExecutionManager_modeShowTasks"));
        }
        if (taskExecutionManager.getItemsTags() == null) {
            // Returns null unless tags were saved and a current section exists.
            taskExecutionManager.setItemsTags(loadItemsTags(taskExecutionManager));
        }
        if (taskExecutionManager.getItemExecutionMode() == 0) {
            taskExecutionManager.setItemExecutionMode(this.bundle.getInt("taskExecutionManager_itemExecutionMode"));
        }
        // Selected tags are restored when the live set is empty, not only when it is null.
        if (taskExecutionManager.getSelectedItemsTags() == null || taskExecutionManager.getSelectedItemsTags().isEmpty()) {
            restoreSelectedItemsTagsOnTaskExecutionManager(taskExecutionManager);
        }
        if (taskExecutionManager.getCurrentComponents() == null) {
            // Components are rebuilt only when none exist. Each rebuilt component receives this
            // expressions controller and fields pages manager, both already restored by restore
            // before this method runs.
            restoreCurrentComponentsAndAnswersOnTaskExecutionManager(taskExecutionManager, expressionsController, fieldsPagesManager);
        }
        if (taskExecutionManager.getCurrentFieldHistoricals() == null) {
            // Only runs if historicals existed at save time. The service loads them straight into
            // the manager rather than returning them.
            restoreCurrentFieldHistoricals(taskExecutionManager);
        }
    }

    /**
     * Any failure in the agent service results in null instead of an exception.
     */
    private Agent loadCurrentAgent() {
        try {
            return new AgentService(context).getCurrentAgent();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A saved id of 0 means there was no current task, or the key is absent; either way the result
     * is null. For a positive id, the task is reloaded together with its local data. The
     * allActivitiesConfiguredToKeepOnMobile flag is then reapplied from the bundle, because
     * reloading by id does not recover it. Any exception yields null.
     */
    private Task loadCurrentTask() {

        try {
            long taskId = this.bundle.getLong("taskExecutionManager_currentTask");

            if (taskId > 0) {
                Task task = new TaskService(context).retrieveTaskWithLocal(taskId);
                if (task != null) {
                    task.setAllActivitiesConfiguredToKeepOnMobile(this.bundle.getBoolean("taskExecutionManager_currentTask_allActivitiesConfiguredToKeepOnMobile"));
                }
                return task;
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Same pattern as the task loader. A positive id is reloaded through ActivityTaskService, and
     * two values saved with it are put back: the finalized-from-finisher-section flag and the
     * default static image. An id of 0 or a failed lookup yields null.
     */
    private ActivityTask loadCurrentActivityTask() {

        try {
            long activityTaskId = this.bundle.getLong("taskExecutionManager_currentActivityTask");

            if (activityTaskId > 0) {
                ActivityTask activityTask = new ActivityTaskService(context).retrieveById(activityTaskId);
                if (activityTask != null) {
                    activityTask.setFinalizedFromActivityFinisherSection(this.bundle.getBoolean("taskExecutionManager_currentActivityTask_finalizedFromActivityFinisherSection"));
                    activityTask.setStaticImageDefault(this.bundle.getString("taskExecutionManager_currentActivityTask_staticImageDefault"));
                }
                return activityTask;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }


    }

    /**
     * Reloads the historical record by its saved id and reapplies the selected-to-be-deleted flag.
     * If the lookup returns null, the setter throws and the catch turns that into a null result.
     */
    private ActivityHistorical loadCurrentActivityHistorical() {

        try {
            long activityHistoricalId = this.bundle.getLong("taskExecutionManager_currentActivityHistorical");

            if (activityHistoricalId > 0) {
                ActivityHistorical activityHistorical = new ActivityHistoricalService(context).retrieveById(activityHistoricalId);
                activityHistorical.setSelectedToBeDeleted(this.bundle.getBoolean("taskExecutionManager_currentActivityHistorical_selectedToBeDeleted"));

                return activityHistorical;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Reloads the activity type by saved id. Zero, an absent key or a failed lookup all give null.
     */
    private ActivityType loadCurrentActivityType() {
        try {
            ActivityTypeService activityTypeService = new ActivityTypeService(context);
            long activityTypeId = this.bundle.getLong("taskExecutionManager_currentActivityType");

            if (activityTypeId > 0) {
                return activityTypeService.retrieveById(activityTypeId);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reloads the section by id, then reapplies the values saved alongside it: two booleans and
     * the last selected master group and item group. Each of those groups is fetched by its own
     * saved id only when that id is positive. A saved 0 means none was selected and leaves the
     * freshly loaded section's own value in place.
     */
    private Section loadCurrentSection() {
        try {
            long sectionId = this.bundle.getLong("taskExecutionManager_currentSection");

            if (sectionId > 0) {
                Section section = new SectionService(context).retrieveById(sectionId);
                section.setActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(this.bundle.getBoolean
                        ("taskExecutionManager_currentSection_activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted"));
                long lastMasterGroupSelectedId =
                        this.bundle.getLong("taskExecutionManager_currentSection_lastMasterGroupSelected");
                if (lastMasterGroupSelectedId > 0) {
                    section.setLastMasterGroupSelected(new MasterGroupService(context).retrieveById(lastMasterGroupSelectedId));
                }
                long lastItemGroupSelectedId =
                        this.bundle.getLong("taskExecutionManager_currentSection_lastItemGroupSelected");
                if (lastItemGroupSelectedId > 0) {
                    section.setLastItemGroupSelected(new ItemGroupService(context).retrieveById(lastItemGroupSelectedId));
                }
                section.setShowSomeFieldsPage(this.bundle.getBoolean("taskExecutionManager_currentSection_showSomeFieldsPage"));
                return section;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Reloads the master group by saved id. Zero or a failure gives null.
     */
    private MasterGroup loadCurrentMasterGroup() {
        try {
            long masterGroupId = this.bundle.getLong("taskExecutionManager_currentMasterGroup");

            if (masterGroupId > 0) {
                return new MasterGroupService(context).retrieveById(masterGroupId);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reloads the item group by id and puts back its saved item count, which is kept in the bundle
     * separately from the id.
     */
    private ItemGroup loadCurrentItemGroup() {
        try {
            long itemGroupId = this.bundle.getLong("taskExecutionManager_currentItemGroup");

            if (itemGroupId > 0) {
                ItemGroup itemGroup = new ItemGroupService(context).retrieveById(itemGroupId);
                itemGroup.setCountItems(this.bundle.getInt("taskExecutionManager_currentItemGroup_countItems"));
                return itemGroup;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Needs the current section; if it is null, the access throws and the catch returns null. The
     * section service first checks whether the section uses a default item. If it does, the
     * section's default item is used and the saved id only serves as the "there was an item"
     * signal. Otherwise the item is reloaded by id. Seven saved properties are then written onto
     * whichever object was chosen, so a default item is changed in place.
     */
    private Item loadCurrentItem(TaskExecutionManager taskExecutionManager) {
        try {
            long itemId = this.bundle.getLong("taskExecutionManager_currentItem");

            if (itemId > 0) {
                Section currentSection = taskExecutionManager.getCurrentSection();
                SectionService sectionService = new SectionService(context);
                sectionService.checkSectionUsingDefaultItem(currentSection);
                Item item;
                if (currentSection.isUsesDefaultItem()) {
                    item = currentSection.getDefaultItem();
                } else {
                    item = new ItemService(context).retrieveById(itemId);
                }
                item.setDelete(this.bundle.getBoolean("taskExecutionManager_currentItem_delete"));
                item.setOnlyHeader(this.bundle.getBoolean("taskExecutionManager_currentItem_onlyHeader"));
                item.setMasterGroupDescription(this.bundle.getString("taskExecutionManager_currentItem_masterGroupDescription"));
                item.setItemGroupDescription(this.bundle.getString("taskExecutionManager_currentItem_itemGroupDescription"));
                item.setAdditionalInfo(this.bundle.getString("taskExecutionManager_currentItem_additionalInfo"));
                item.setDateTimeOnInsertOrUpdateItem(this.bundle.getLong("taskExecutionManager_currentItem_dateTimeOnInsertOrUpdateItem"));
                item.setGroupingDuplicateItemId(this.bundle.getLong("taskExecutionManager_currentItem_groupingDuplicateItemId"));
                return item;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Compares the saved id with the default item id from the system parameters. On a match it
     * returns the current section's default item object; for example, saved 42 and default 42
     * return that default item. Otherwise it reloads the item by id. Zero gives null, as does any
     * exception, including a null current section.
     */
    private Item loadCurrentItemForExpression(TaskExecutionManager taskExecutionManager) {
        try {
            long itemId = this.bundle.getLong("taskExecutionManager_currentItemForExpression");

            if (itemId > 0) {
                SystemParametersService systemParametersService = new SystemParametersService(context);
                long idCurrentDefaultItemOnCurrentSection = systemParametersService.getSystemParameters().getDefaultItemId();
                if (itemId == idCurrentDefaultItemOnCurrentSection) {
                    return taskExecutionManager.getCurrentSection().getDefaultItem();
                } else {
                    return new ItemService(context).retrieveById(itemId);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The bundle only records whether a list existed. The list itself is rebuilt from the current
     * activity task, so its contents reflect the data stored now rather than a copy of the saved
     * list.
     */
    private List<Field> loadCurrentActivityFields(TaskExecutionManager taskExecutionManager) {
        try {
            boolean existsInformation = this.bundle.getBoolean("taskExecutionManager_currentActivityFields");
            if (existsInformation) {
                ActivityTask activityTask = taskExecutionManager.getCurrentActivityTask();
                return new FieldService(context).loadCurrentActivityFields(activityTask).getQueryResult();
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Like the fields loader: a saved presence flag triggers reloading the sections of the current
     * activity task. Otherwise, or on failure, it returns null.
     */
    private List<Section> loadCurrentSections(TaskExecutionManager taskExecutionManager) {
        try {
            boolean existsInformation = this.bundle.getBoolean("taskExecutionManager_currentSections");
            if (existsInformation) {
                ActivityTask activityTask = taskExecutionManager.getCurrentActivityTask();
                return new SectionService(context).retrieveSectionsFromActivity(activityTask).getQueryResult();
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the item groups of the current section for the current task's id and location id. It
     * then collapses them into master groups that carry item counts. It needs the current task and
     * section; a missing one throws and yields null.
     */
    private List<MasterGroup> loadAllGroups(TaskExecutionManager taskExecutionManager) {
        try {
            boolean existsInformation = this.bundle.getBoolean("taskExecutionManager_allGroups");
            if (existsInformation) {
                List<ItemGroup> itemGroups = new ItemGroupService(context).
                        retrieveItemGroupsFromSectionTaskLocal(taskExecutionManager.getCurrentSection(),
                                taskExecutionManager.getCurrentTask().getId(), taskExecutionManager.getCurrentTask().getLocationId()).getQueryResult();
                return new MasterGroupService(context).retrieveMasterGroupsWithCountItems(itemGroups);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Does no new query. It filters the already restored current item groups down to those of the
     * current master group.
     */
    private List<ItemGroup> loadCurrentItemGroupsByCurrentMasterGroup(TaskExecutionManager taskExecutionManager) {
        try {
            boolean existsInformation = this.bundle.getBoolean("taskExecutionManager_currentItemGroupsFromCurrentMasterGroup");
            if (existsInformation) {
                return new ItemGroupService(context).getItemGroupsByMasterGroup
                        (taskExecutionManager.getCurrentItemGroups(), taskExecutionManager.getCurrentMasterGroup());
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same query as loadAllGroups but returns the item groups themselves, without grouping them
     * into master groups.
     */
    private List<ItemGroup> loadCurrentItemGroups(TaskExecutionManager taskExecutionManager) {
        try {
            boolean existsInformation = this.bundle.getBoolean("taskExecutionManager_currentItemGroups");
            if (existsInformation) {
                return new ItemGroupService(context).
                        retrieveItemGroupsFromSectionTaskLocal(taskExecutionManager.getCurrentSection(),
                                taskExecutionManager.getCurrentTask().getId(), taskExecutionManager.getCurrentTask().getLocationId()).getQueryResult();
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rebuilds an item query with the query type fixed in code and the restored search keywords.
     * The search is scoped by the current task, section, master group and item group. The restored
     * search value must already be set, which the order in restoreTaskExecutionManager guarantees.
     */
    private List<Item> loadCurrentItemsSearchResult(TaskExecutionManager taskExecutionManager) {
        try {
            boolean existsInformation = this.bundle.getBoolean("taskExecutionManager_currentItemsSearchResult");
            if (existsInformation) {
                ItemQuery itemQuery = new ItemQuery();
                itemQuery.setQueryType(1);
                itemQuery.setSearchKeywords(taskExecutionManager.getValueToFindOnItemsSearch());
                return new ItemService(context).searchItems(itemQuery,
                        taskExecutionManager.getCurrentTask(),
                        taskExecutionManager.getCurrentSection(),
                        taskExecutionManager.getCurrentMasterGroup(),
                        taskExecutionManager.getCurrentItemGroup(),
                        taskExecutionManager).getQueryResult();
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Always loaded from the service, with no bundle key involved. Exceptions are not caught here.
     */
    private MobileParameters loadMobileParameters() {
        return new MobileParametersService(context).getMobileParameters();
    }

    /**
     * Returns null when no tags were saved or when there is no current section. Exceptions from
     * the service are not caught here and reach restore's handler.
     */
    private List<ItemTag> loadItemsTags(TaskExecutionManager taskExecutionManager) {
        boolean existsInformation = this.bundle.getBoolean("taskExecutionManager_itemsTags");
        if (existsInformation && taskExecutionManager.getCurrentSection() != null) {
            return new ItemsTagsService(context).retrieveItemsTagsFromSectionItems(taskExecutionManager.
                    getCurrentSection()).getQueryResult();
        } else {
            return null;
        }
    }

    /**
     * Tags are stored as an ArrayList and turned back into a HashSet. If the key is absent, the
     * live set is left as it is.
     */
    private void restoreSelectedItemsTagsOnTaskExecutionManager(TaskExecutionManager taskExecutionManager) {
        if (bundle.containsKey("taskExecutionManager_selectedItemsTags")) {
            ArrayList<String> list = (ArrayList<String>)bundle.getSerializable("taskExecutionManager_selectedItemsTags");
            Set<String> set = new HashSet<>(list);
            taskExecutionManager.setSelectedItemsTags(set);
        }
    }

    /**
     * Rebuilds components from the saved parcelable array. The parcelled objects are not used
     * directly. For each one, the matching field is looked up in the current activity fields and a
     * fresh component is built by the factory. That component is wired to the fields pages manager
     * and the expressions controller, copies its properties from the parcelled one, and then gets
     * its saved answer. If no array was saved, current components are set to null.
     */
    private void restoreCurrentComponentsAndAnswersOnTaskExecutionManager(TaskExecutionManager taskExecutionManager,
                                                                          ExpressionsController expressionsController,
                                                                          FieldsPagesManager fieldsPagesManager) {
        // Components and their answers are stored under separate keys, so they are read back
        // separately here.
        Parcelable[] components = bundle.getParcelableArray("taskExecutionManager_currentComponentsData");
        ArrayList<ComponentAnswerData> componentAnswerData = (ArrayList)bundle.getSerializable("taskExecutionManager_currentComponentsAnswersData");
        List<TTComponent> ttComponents = null;
        if (components != null) {
            ttComponents = new ArrayList<>(components.length);
            TTComponent ttComponent;
            for (Parcelable component : components) {
                ttComponent = (TTComponent)component;
                Field field = getField(taskExecutionManager, ttComponent.getField().getId());
                // The field comes from getField. When no field matches the saved id, getField
                // returns null, and null is what the factory receives.
                ttComponent = ComponentsFactory.getInstance().makeComponent(field, context, taskExecutionManager);
                ttComponent.setValueChangedByUserOrExpressionValue(fieldsPagesManager);
                ttComponent.setExpressionsController(expressionsController);
                // Copies properties only after the fresh component is created and wired, so values
                // copied from the saved component are set on the new instance last.
                ttComponent.copyPropertiesFromRestauredComponent((TTComponent)component);
                restoreComponentAnswer(componentAnswerData, ttComponent);
                ttComponents.add(ttComponent);
            }
        }

        taskExecutionManager.setCurrentComponents(ttComponents);
    }

    /**
     * Matches saved answers to the component by section field id. Every matching entry is applied
     * in list order, so if two entries share an id, the later one wins. An exception while
     * applying one answer is ignored, so the remaining entries are still tried. An audio recorder
     * component also switches its recorder or player layout after its answer is set.
     */
    private void restoreComponentAnswer(ArrayList<ComponentAnswerData> componentAnswerData, TTComponent ttComponent) {
        if (componentAnswerData != null) {
            for (ComponentAnswerData caData : componentAnswerData) {
                if (ttComponent.getSectionField().getId() == caData.getFieldId()) {
                    try {
                        ttComponent.setAnswer(caData.getAnswer(),
                                caData.getExternalValue(),
                                caData.getListValue());
                        if (ttComponent instanceof TTAudioRecorder) {
                            ((TTAudioRecorder)ttComponent).showRecorderOrPlayerLayout();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Linear search of the current activity fields by id. It returns null when nothing matches,
     * and throws if the fields list itself is null.
     */
    private Field getField(TaskExecutionManager taskExecutionManager, long fieldId) {
        for (Field field : taskExecutionManager.getCurrentActivityFields()) {
            if (field.getId() == fieldId) {
                return field;
            }
        }
        return null;
    }

    /**
     * Reads the presence flag written at save time and loads historicals only when it is true.
     */
    private void restoreCurrentFieldHistoricals(TaskExecutionManager taskExecutionManager) {
        boolean existsInformation = this.bundle.getBoolean("taskExecutionManager_thereAreCurrentFieldHistoricals");
        if (existsInformation) {
            FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(context);
            fieldHistoricalService.loadCurrentActivityFieldsHistorical(taskExecutionManager);
        }
    }

    /**
     * Stores the value-changed marker as a serializable, the last visible page, the
     * manual-page-feed flag and the skipped pages.
     */
    public void saveFieldsPagesManager(FieldsPagesManager fieldsPagesManager) {
        this.bundle.putSerializable("fieldsPagesManager_valueChanged", fieldsPagesManager.getValueChanged());
        this.bundle.putInt("fieldsPagesManager_lastVisiblePage", fieldsPagesManager.getLastVisiblePage());
        this.bundle.putBoolean("fieldsPagesManager_manualPageFeedOccurred", fieldsPagesManager.isManualPageFeedOccurred());
        saveSkippedPagesFromFieldsPagesManager(fieldsPagesManager);
    }

    /**
     * Only the ids of the controller's current fields are stored; restoring depends on the task
     * execution manager to resolve them again.
     */
    public void saveExpressionsController(ExpressionsController expressionsController) {
        this.bundle.putLongArray("expressionsController_currentFieldsId", expressionsController.getCurrentFieldsIds());
    }

    /**
     * Passes the saved ids and the task execution manager to the controller. restore calls this
     * before the task execution manager itself is restored. If the key is absent, the controller
     * is left unchanged.
     */
    public void restoreExpressionsController(ExpressionsController expressionsController, TaskExecutionManager taskExecutionManager) {
        long[] fieldIds = this.bundle.getLongArray("expressionsController_currentFieldsId");
        if (fieldIds != null) {
            expressionsController.setCurrentEditableFieldsIds(fieldIds, taskExecutionManager);
        }
    }

    /**
     * Unlike the task execution manager restore, these setters overwrite live values
     * unconditionally. Missing keys therefore reset them to null, 0 and false.
     */
    public void restoreFieldsPagesManager(FieldsPagesManager fieldsPagesManager) {
        fieldsPagesManager.setValueChanged((ValueChangedType)this.bundle.getSerializable("fieldsPagesManager_valueChanged"));
        fieldsPagesManager.setLastVisiblePage(this.bundle.getInt("fieldsPagesManager_lastVisiblePage"));
        fieldsPagesManager.setManualPageFeedOccurred(this.bundle.getBoolean("fieldsPagesManager_manualPageFeedOccurred"));
        restoreSkippedPagesOnFieldsPagesManager(fieldsPagesManager);
    }

    /**
     * Skipped pages come back as a HashSet built from the saved ArrayList. When the key is absent,
     * the manager keeps whatever set it already has.
     */
    private void restoreSkippedPagesOnFieldsPagesManager(FieldsPagesManager fieldsPagesManager) {
        if (bundle.containsKey("fieldsPagesManager_skippedPages")) {
            ArrayList<Integer> list = (ArrayList<Integer>)bundle.getSerializable("fieldsPagesManager_skippedPages");
            Set<Integer> set = new HashSet<>(list);
            fieldsPagesManager.setSkippedPages(set);
        }
    }

    /**
     * Copies the skipped page set into an ArrayList before storing it. A null set writes no key,
     * so the restore side leaves the manager's set untouched. Any exception here is ignored.
     */
    private void saveSkippedPagesFromFieldsPagesManager (FieldsPagesManager fieldsPagesManager) {
        try {
            Set <Integer> skippedPages = fieldsPagesManager.getSkippedPages();
            if (skippedPages != null) {
                ArrayList<Integer> list = new ArrayList<>();
                for (Integer page : skippedPages) {
                    list.add(page);
                }
                bundle.putSerializable("fieldsPagesManager_skippedPages", list);
            }
        } catch (Exception e) {
        }
    }

    /**
     * For each model object, stores its id, or 0 when it is null, plus the extra values that
     * reloading by id would not recover. For lists, only a presence boolean is stored, and restore
     * reloads them from services. For example, with no current item: the item id is 0, delete and
     * onlyHeader are false, the three descriptions are null, and both longs are 0.
     */
    public void saveTaskExecutionManager(TaskExecutionManager taskExecutionManager) {
        // Zero is the "none" marker; every id loader on the restore side treats only ids greater
        // than 0 as present.
        this.bundle.putLong("taskExecutionManager_currentTask", taskExecutionManager.getCurrentTask() == null ? 0L : taskExecutionManager.getCurrentTask().getId());
        this.bundle.putBoolean("taskExecutionManager_currentTask_allActivitiesConfiguredToKeepOnMobile", taskExecutionManager.getCurrentTask() != null && taskExecutionManager.getCurrentTask().isAllActivitiesConfiguredToKeepOnMobile());
        this.bundle.putLong("taskExecutionManager_currentActivityTask", taskExecutionManager.getCurrentActivityTask() == null ? 0L : taskExecutionManager.getCurrentActivityTask().getId());
        this.bundle.putBoolean("taskExecutionManager_currentActivityTask_finalizedFromActivityFinisherSection", taskExecutionManager.getCurrentActivityTask() != null && taskExecutionManager.getCurrentActivityTask().isFinalizedFromActivityFinisherSection());
        this.bundle.putString("taskExecutionManager_currentActivityTask_staticImageDefault", taskExecutionManager.getCurrentActivityTask() == null ? null : taskExecutionManager.getCurrentActivityTask().getStaticImageDefault());
        this.bundle.putLong("taskExecutionManager_currentActivityHistorical", taskExecutionManager.getCurrentActivityHistorical() == null ? 0L : taskExecutionManager.getCurrentActivityHistorical().getId());
        this.bundle.putBoolean("taskExecutionManager_currentActivityHistorical_selectedToBeDeleted", taskExecutionManager.getCurrentActivityHistorical() != null && taskExecutionManager.getCurrentActivityHistorical().isSelectedToBeDeleted());
        this.bundle.putLong("taskExecutionManager_currentSection", taskExecutionManager.getCurrentSection() == null ? 0L : taskExecutionManager.getCurrentSection().getId());
        this.bundle.putBoolean("taskExecutionManager_currentSection_activityFinisherSectionWithoutAllOthersMandatorySectionsExecuted", taskExecutionManager.getCurrentSection() != null && taskExecutionManager.getCurrentSection().isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted());
        // Written as 0 both when there is no current section and when the section has no last
        // selected master group; restore cannot tell these apart and needs neither.
        this.bundle.putLong("taskExecutionManager_currentSection_lastMasterGroupSelected", taskExecutionManager.getCurrentSection() == null || taskExecutionManager.getCurrentSection().getLastMasterGroupSelected() == null ? 0L : taskExecutionManager.getCurrentSection().getLastMasterGroupSelected().getId());
        this.bundle.putLong("taskExecutionManager_currentSection_lastItemGroupSelected", taskExecutionManager.getCurrentSection() == null || taskExecutionManager.getCurrentSection().getLastItemGroupSelected() == null ? 0L : taskExecutionManager.getCurrentSection().getLastItemGroupSelected().getId());
        this.bundle.putBoolean("taskExecutionManager_currentSection_showSomeFieldsPage", taskExecutionManager.getCurrentSection() != null && taskExecutionManager.getCurrentSection().isShowSomeFieldsPage());
        this.bundle.putLong("taskExecutionManager_currentMasterGroup", taskExecutionManager.getCurrentMasterGroup() == null ? 0L : taskExecutionManager.getCurrentMasterGroup().getId());
        this.bundle.putLong("taskExecutionManager_currentItemGroup", taskExecutionManager.getCurrentItemGroup() == null ? 0L : taskExecutionManager.getCurrentItemGroup().getId());
        this.bundle.putInt("taskExecutionManager_currentItemGroup_countItems", taskExecutionManager.getCurrentItemGroup() == null ? 0 : taskExecutionManager.getCurrentItemGroup().getCountItems());
        this.bundle.putLong("taskExecutionManager_currentItem", taskExecutionManager.getCurrentItem() == null ? 0L : taskExecutionManager.getCurrentItem().getId());
        this.bundle.putBoolean("taskExecutionManager_currentItem_delete", taskExecutionManager.getCurrentItem() != null && taskExecutionManager.getCurrentItem().isDelete());
        this.bundle.putBoolean("taskExecutionManager_currentItem_onlyHeader", taskExecutionManager.getCurrentItem() != null && taskExecutionManager.getCurrentItem().isOnlyHeader());
        this.bundle.putString("taskExecutionManager_currentItem_masterGroupDescription", taskExecutionManager.getCurrentItem() == null ? null : taskExecutionManager.getCurrentItem().getMasterGroupDescription());
        this.bundle.putString("taskExecutionManager_currentItem_itemGroupDescription", taskExecutionManager.getCurrentItem() == null ? null : taskExecutionManager.getCurrentItem().getItemGroupDescription());
        this.bundle.putString("taskExecutionManager_currentItem_additionalInfo", taskExecutionManager.getCurrentItem() == null ? null : taskExecutionManager.getCurrentItem().getAdditionalInfo());
        this.bundle.putLong("taskExecutionManager_currentItem_dateTimeOnInsertOrUpdateItem", taskExecutionManager.getCurrentItem() == null ? 0L : taskExecutionManager.getCurrentItem().getDateTimeOnInsertOrUpdateItem());
        this.bundle.putLong("taskExecutionManager_currentItem_groupingDuplicateItemId", taskExecutionManager.getCurrentItem() == null ? 0L : taskExecutionManager.getCurrentItem().getGroupingDuplicateItemId());
        this.bundle.putLong("taskExecutionManager_currentItemForExpression", taskExecutionManager.getCurrentItemForExpression() == null ? 0L : taskExecutionManager.getCurrentItemForExpression().getId());
        // This group of booleans only signals that a list existed. The matching loaders rebuild
        // each list from current data and never from a saved copy.
        this.bundle.putBoolean("taskExecutionManager_currentActivityFields", taskExecutionManager.getCurrentActivityFields() != null);
        this.bundle.putBoolean("taskExecutionManager_currentSections", taskExecutionManager.getCurrentSections() != null);
        this.bundle.putBoolean("taskExecutionManager_allGroups", taskExecutionManager.getAllGroups() != null);
        this.bundle.putBoolean("taskExecutionManager_currentItemGroups", taskExecutionManager.getCurrentItemGroups() != null);
        this.bundle.putBoolean("taskExecutionManager_currentItemGroupsFromCurrentMasterGroup", taskExecutionManager.getCurrentItemGroupsFromCurrentMasterGroup() != null);
        this.bundle.putString("taskExecutionManager_valueToFindOnItemsSearch", taskExecutionManager.getValueToFindOnItemsSearch());
        // Only the presence of a search result is saved. Restore re-runs the search with the
        // keywords saved just above.
        this.bundle.putBoolean("taskExecutionManager_currentItemsSearchResult", taskExecutionManager.getCurrentItemsSearchResult() != null);
        this.bundle.putInt("taskExecutionManager_currentPage", taskExecutionManager.getCurrentPage());
        this.bundle.putBoolean("taskExecutionManager_usingSectionList", taskExecutionManager.isUsingSectionList());
        this.bundle.putBoolean("taskExecutionManager_usingGroupList", taskExecutionManager.isUsingGroupList());
        this.bundle.putBoolean("taskExecutionManager_usingItemList", taskExecutionManager.isUsingItemList());
        this.bundle.putBoolean("taskExecutionManager_usingMasterGroupList", taskExecutionManager.isUsingMasterGroupList());
        this.bundle.putInt("taskExecutionManager_indexOfLastSelectedItem", taskExecutionManager.getIndexOfLastSelectedItem());
        this.bundle.putInt("taskExecutionManager_indexOfLastSelectedItemGroup", taskExecutionManager.getIndexOfLastSelectedItemGroup());
        this.bundle.putInt("taskExecutionManager_indexOfLastSelectedMasterGroup", taskExecutionManager.getIndexOfLastSelectedMasterGroup());
        this.bundle.putString("taskExecutionManager_valueToFindOnTasksSearch", TaskExecutionManager.getValueToFindOnTasksSearch());
        this.bundle.putInt("taskExecutionManager_whereTheSearchComes", taskExecutionManager.getWhereTheSearchComes());
        // Written from the static accessor, so the value saved is shared across all
        // TaskExecutionManager instances.
        this.bundle.putBoolean("taskExecutionManager_checkGPSOnMenuAlreadyDone", TaskExecutionManager.isCheckGPSOnMenuAlreadyDone());
        this.bundle.putInt("taskExecutionManager_currentItemIndex", taskExecutionManager.getCurrentItemIndex());
        this.bundle.putString("taskExecutionManager_currentPhotoTip", taskExecutionManager.getCurrentPhotoTip());
        this.bundle.putInt("taskExecutionManager_modeShowItems", taskExecutionManager.getModeShowItems());
        this.bundle.putInt("taskExecutionManager_modeShowTasks", TaskExecutionManager.getModeShowTasks());
        this.bundle.putBoolean("taskExecutionManager_itemsTags", taskExecutionManager.getItemsTags() != null);
        // The presence flag for historicals uses its own key name, which
        // restoreCurrentFieldHistoricals reads.
        this.bundle.putBoolean("taskExecutionManager_thereAreCurrentFieldHistoricals", taskExecutionManager.getCurrentFieldHistoricals() !=
        null);
        this.bundle.putInt("taskExecutionManager_itemExecutionMode", taskExecutionManager.getItemExecutionMode());
        // Saved near the end but restored third in restoreTaskExecutionManager. The order of puts
        // into a bundle has no effect on reading.
        this.bundle.putLong("taskExecutionManager_currentActivityType", taskExecutionManager.getCurrentActivityType() != null ?
        taskExecutionManager.getCurrentActivityType().getId() : 0);

        // Components, their answers and the selected tags are saved by helpers after the scalar
        // values.
        saveCurrentComponentsData(taskExecutionManager);
        saveCurrentComponentsAnswersData(taskExecutionManager);
        saveSelectedItemsTagsFromTaskExecutionManager(taskExecutionManager);
    }

    /**
     * Copies the component list into an array so it can be put as a parcelable array. When there
     * are no components, null is stored, and restore then sets current components back to null. An
     * exception skips the put, so the key reads as null on restore.
     */
    private void saveCurrentComponentsData(TaskExecutionManager taskExecutionManager) {
        try {
            TTComponent[] components = null;
            if (taskExecutionManager.getCurrentComponents() != null) {
                List<TTComponent> ttComponents = taskExecutionManager.getCurrentComponents();
                components = new TTComponent[ttComponents.size()];
                for (int i = 0; i <  ttComponents.size();i++) {
                    components[i] = ttComponents.get(i);
                }
            }
            bundle.putParcelableArray("taskExecutionManager_currentComponentsData", components);
        } catch (Exception e) {
        }
    }

    /**
     * Collects an answer record for each component whose answer is non-empty, keyed by the
     * component's section field id. A list is always stored, even when it is empty, so
     * restoreComponentAnswer may iterate an empty list.
     */
    private void saveCurrentComponentsAnswersData(TaskExecutionManager taskExecutionManager) {
        ArrayList<ComponentAnswerData> componentAnswerData = new ArrayList<>();
        if (taskExecutionManager.getCurrentComponents() != null) {
            ComponentAnswerData caData;
            for (TTComponent ttComponent : taskExecutionManager.getCurrentComponents()) {
                if (!TextUtils.isEmpty(ttComponent.getAnswer())) {
                    caData = new ComponentAnswerData();
                    caData.setFieldId(ttComponent.getSectionField().getId());
                    caData.setAnswer(ttComponent.getAnswer());
                    caData.setExternalValue(ttComponent.getAnswerExternalValue());
                    try {
                        // The list value is cast to an ArrayList of SimpleModel. If the cast or
                        // getter throws, an empty list is stored instead, so the record is still
                        // saved.
                        caData.setListValue((ArrayList<com.cyvavik.umovandroid.lib.vo.SimpleModel>)ttComponent.getAnswerListValue());
                    } catch (Exception e) {
                        caData.setListValue(new ArrayList<com.cyvavik.umovandroid.lib.vo.SimpleModel>());
                    }
                    componentAnswerData.add(caData);
                }
            }
        }
        this.bundle.putSerializable("taskExecutionManager_currentComponentsAnswersData", componentAnswerData);
    }

    /**
     * Converts the tag set to an ArrayList for storage. A null set writes no key, which makes
     * restore leave the manager's tags untouched.
     */
    private void saveSelectedItemsTagsFromTaskExecutionManager(TaskExecutionManager taskExecutionManager) {
        Set<String> set = taskExecutionManager.getSelectedItemsTags();
        if (set != null) {
            ArrayList<String> list = new ArrayList<>();
            for (String tag : set) {
                list.add(tag);
            }
            bundle.putSerializable("taskExecutionManager_selectedItemsTags", list);
        }
    }

}
