/*
 * Answers item group questions for a section during task execution: which groups to list, which
 * belong to a master group, and whether a group counts as completed. Completion is decided by
 * comparing the item count from ItemService with the completed count from FieldHistoricalService.
 * The result is stored in the current ActivityHistorical, which is persisted through
 * ActivityHistoricalService after each change. A feature toggle, read once in the constructor,
 * picks between a plain master group filter and one that also counts items. manageStatusIcon turns
 * a group's state into the status icon shown for it.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cyvavik.umovandroid.dao.ItemGroupDAO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ItemGroupService extends CrudService<ItemGroup> {

    private ItemGroupDAO dao;
    /**
     * Read once when the service is built, so later toggle changes are not seen by this instance.
     */
    private FeatureToggle featureToggle;

    public ItemGroupService(Context context) {
        super(new ItemGroupDAO(context));
        dao = (ItemGroupDAO)getDAO();
        this.featureToggle = new FeatureToggleService(context).getFeatureToggle();
    }

    public DataResult<ItemGroup> retrieveItemGroupsFromSectionTaskLocal(Section section, long taskId, long localItemGroupsId){
        // Only the query rows are kept: the wrapper always reports success with an empty message,
        // whatever the DAO result said.
        return new DataResult<>(true,"", retrieveItemGroupsBySectionTaskAndLocalItemGroupsIds(section, taskId, localItemGroupsId).getQueryResult());
    }

    public DataResult<ItemGroup> retrieveItemGroupsBySectionTaskAndLocalItemGroupsIds(Section section, long taskId, long localItemGroupsId){
        // The section's own type flag decides whether items are also filtered by task and
        // location.
        return dao.retrieveItemGroupsBySectionAndLocalItemGroupsIds(section, taskId, localItemGroupsId,
                section.isTypeFilterItemsByTaskAndLocation());
    }

    /**
     * Does nothing unless the section requires the check when all items are filled and a group is
     * given. Example: 5 items counted for the group and 5 completed marks the group as completed
     * in the activity historical and saves it, while 4 completed leaves it unchanged. A group with
     * 0 items and 0 completed also matches.
     */
    public void verifyItemGroupIsCompleted(Task task, ActivityHistorical activityHistorical, Section section, ItemGroup currentItemGroup, TaskExecutionManager manager) {
        if(section.mustCheckGroupAndSubgroupWhenAllItemsHasFilled() && currentItemGroup!=null) {
            ItemService itemService = getServiceProvider().getService(ItemService.class);
            FieldHistoricalService fieldHistoricalService = getServiceProvider().getService(FieldHistoricalService.class);
            int countItemsFromSection = itemService.countItensFromSectionWithOrWithoutMixAndGroupFilteredByItemsTask(section,
                    currentItemGroup, task.getId(), task.getLocationId());
            int countCompletedItemsFromSectionAndItemGroup = fieldHistoricalService.getCountCompletedItemsBySectionAndItemGroup(section.getId(), currentItemGroup.getId(), manager);
            if(countItemsFromSection == countCompletedItemsFromSectionAndItemGroup) {
                activityHistorical.addCompletedItemGroup(section.getId(), currentItemGroup.getMasterGroupId(), currentItemGroup.getId());
                ActivityHistoricalService activityHistoricalService = getServiceProvider().getService(ActivityHistoricalService.class);
                activityHistoricalService.update(activityHistorical);
            }
        }
    }

    /**
     * Runs the single-group check for each group in the set; each matching group triggers its own
     * update of the activity historical.
     */
    public void verifyItemGroupIsCompleted(Task task, ActivityHistorical activityHistorical, Section section, Set<ItemGroup> itemGroupsCompletedToRemove, TaskExecutionManager manager) {
        for (ItemGroup currentItemGroup : itemGroupsCompletedToRemove){
            verifyItemGroupIsCompleted(task, activityHistorical, section, currentItemGroup, manager);
        }
    }

    /**
     * Removes a completion mark using the section, master group and item group of the given item,
     * then saves the manager's current activity historical.
     */
    public void removeItemGroupOfCompletedItemGroups(Item currentItem, TaskExecutionManager manager, Section currentSection) {
        ActivityHistorical activityHistorical = manager.getCurrentActivityHistorical();
        activityHistorical.removeCompletedItemGroup(currentSection.getId(), currentItem.getMasterGroupId(), currentItem.getItemGroupId());
        new ActivityHistoricalService(getContext()).update(activityHistorical);
    }

    public DataResult<ItemGroup> retrieveItemGroupBySection(Section section) {
        return dao.retrieveItemGroupsFromSection(section);
    }

    public DataResult<ItemGroup> deleteItemGroupWithNotInById(List<Long> listIds){
        return dao.deleteItemGroupWithNotInById(listIds);
    }

    /**
     * Keeps one id per returned row in DAO order, so groups that share a master group give
     * repeated ids; an empty result gives an empty list.
     */
    public List<Long> retrieveMasterGroupId(List<Long> ids) {
        DataResult<ItemGroup> retrieveMasterGroupId = dao.retrieveMasterGroupId(ids);

        List<Long> masterGroupIds = new ArrayList<>();

        for (ItemGroup itemGroup : retrieveMasterGroupId.getQueryResult()) {
            masterGroupIds.add(itemGroup.getMasterGroupId());
        }

        return masterGroupIds;
    }


    public List<ItemGroup> getItemGroupsByMasterGroup(List<ItemGroup> allItemGroups, MasterGroup masterGroup) {
        // A null master group means no grouping, and the same input list is returned, not a copy.
        if(masterGroup==null){
            return allItemGroups;
        } else {
            return getItemGroupListByMasterGroup(allItemGroups, masterGroup);
        }
    }

    public List<ItemGroup> getItemGroupListByMasterGroup(List<ItemGroup> allItemGroups, MasterGroup masterGroup) {
        // When counting is disabled, only the id filter runs; otherwise the counting service uses
        // the current section from the TaskExecutionManager singleton.
        if(featureToggle.isDisableCountItemsWhenGroupingMasterAndItemGroup()){
            return getItemGroupListWithoutCountItems(allItemGroups, masterGroup);
        } else {
            CountItemsFromMasterGroupOrItemGroupService countItemsFromMasterGroupOrItemGroupService = new CountItemsFromMasterGroupOrItemGroupService(getContext(), TaskExecutionManager.getInstance().getCurrentSection());
            return countItemsFromMasterGroupOrItemGroupService.getItemGroupListWithCountItems(allItemGroups, masterGroup);
        }
    }

    /**
     * Keeps the input order and returns an empty list when no group matches.
     */
    private List<ItemGroup> getItemGroupListWithoutCountItems(List<ItemGroup> allItemGroups, MasterGroup masterGroup) {
        List<ItemGroup> itemGroups = new ArrayList<>();
        for(ItemGroup itemGroup : allItemGroups){
            if(itemGroup.getMasterGroupId() == masterGroup.getId()){
                itemGroups.add(itemGroup) ;
            }
        }
        return itemGroups;
    }

    public HashSet<Long> retrieveAllIds() {
        return dao.retrieveAllIds("id");
    }

    /**
     * Each branch sets visibility, so the view never keeps a state left by an earlier group.
     * Completion takes priority. The gray icon appears only for sections that accept a partial
     * fill, and only when the group has at least one field historical.
     */
    public void manageStatusIcon(Section currentSection, ItemGroup itemGroup, FieldHistoricalService fieldHistoricalService, ImageView statusImageView) {
        if(itemGroup.isComplete()) {
            statusImageView.setVisibility(View.VISIBLE);
            statusImageView.setImageBitmap(BitmapStaticIcons.completedIcon);

        } else if(currentSection.mustCheckGroupAndSubgroupWhenAtLeastOneItemHasFilled()) {
            boolean hasFields = fieldHistoricalService.hasAtLeastOneFieldHistoricalByItemGroup(itemGroup.getId());
            if(hasFields) {
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageBitmap(BitmapStaticIcons.completedGrayIcon);
            } else {
                statusImageView.setVisibility(View.GONE);
            }
        } else {
            statusImageView.setVisibility(View.GONE);
        }
    }
}
