/*
 * Attaches item counts to master groups and item groups for the current section. The counts come
 * from a database cursor. When the section's mixId is above zero, ItemMixService supplies it;
 * otherwise ItemService does, scoped to the current task and its location.
 * getCountItemsFromMasterGroupOrItemGroup turns each cursor row into a count record. The two
 * WithCountItems methods match those records to the given groups by id, set countItems on each
 * match and return only the groups that had a count.
 */
package com.cyvavik.umovandroid.service

import android.content.Context
import android.database.Cursor
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.CountItemsFromMasterGroupOrItemGroup
import com.cyvavik.umovandroid.model.ItemGroup
import com.cyvavik.umovandroid.model.MasterGroup
import com.cyvavik.umovandroid.model.Section

class CountItemsFromMasterGroupOrItemGroupService(context: Context, private var currentSection: Section) {

    private var itemService: ItemService = ItemService(context)
    private var itemMixService: ItemMixService = ItemMixService(context)

    private fun isCountByItemMix(): Boolean {
        return (this.currentSection.mixId > 0)
    }

    /**
     * Keeps only the groups of masterGroup that also have a count row, in the order of
     * allItemsGroup. Groups with no row are dropped, not given zero, and the ItemGroup objects
     * passed in are changed in place.
     */
    fun getItemGroupListWithCountItems(
        allItemsGroup: List<ItemGroup>, masterGroup: MasterGroup
    ): List<ItemGroup> {

        val itemGroupList: MutableList<ItemGroup> = ArrayList<ItemGroup>()
        val countItemsFromItemGroupList = this.countItemsFromItemGroup(this.isCountByItemMix())

        for (itemGroup in allItemsGroup) {

            if (itemGroup.masterGroupId == masterGroup.id) {

                for (countItemsFromItemGroup in countItemsFromItemGroupList) {

                    // The contains check adds a group only once. When several rows share its id,
                    // the first row's counter is kept.
                    if (itemGroup.id == countItemsFromItemGroup.groupId && !itemGroupList.contains(
                            itemGroup
                        )
                    ) {
                        itemGroup.countItems = countItemsFromItemGroup.itemsCounter
                        itemGroupList.add(itemGroup)
                    }
                }
            }
        }

        return itemGroupList
    }

    /**
     * Uses the same matching on masterGroupId without any parent filter; a master group with no
     * count row is left out.
     */
    fun getMasterGroupListWithCountItems(allMasterGroups: List<MasterGroup>): List<MasterGroup> {

        val masterGroupList: MutableList<MasterGroup> = ArrayList<MasterGroup>()
        val countItemsFromItemGroupList = countItemsFromMasterGroup(this.isCountByItemMix())

        for (masterGroup in allMasterGroups) {

            for (countItemsFromItemGroup in countItemsFromItemGroupList) {

                if (masterGroup.id == countItemsFromItemGroup.masterGroupId && !masterGroupList.contains(
                        masterGroup
                    )
                ) {
                    masterGroup.countItems = countItemsFromItemGroup.itemsCounter
                    masterGroupList.add(masterGroup)
                }
            }
        }
        return masterGroupList
    }

    fun countItemsFromItemGroup(countByItemMix: Boolean): List<CountItemsFromMasterGroupOrItemGroup> {

        val countItemsFromMasterGroupOrItemGroup: List<CountItemsFromMasterGroupOrItemGroup>

        if (countByItemMix) {

            countItemsFromMasterGroupOrItemGroup = getCountItemsFromMasterGroupOrItemGroup(
                itemMixService.countFromItemGroup(currentSection.mixId)
            )

        } else {

            // Needs a current task in TaskExecutionManager; its id and locationId narrow the
            // count.
            countItemsFromMasterGroupOrItemGroup = getCountItemsFromMasterGroupOrItemGroup(
                itemService.countItemsFromItemGroup(
                    currentSection, TaskExecutionManager.getInstance().currentTask.id,
                    TaskExecutionManager.getInstance().currentTask.locationId
                )
            )
        }
        return countItemsFromMasterGroupOrItemGroup
    }

    fun countItemsFromMasterGroup(countByItemMix: Boolean): List<CountItemsFromMasterGroupOrItemGroup> {

        val countItemsFromMasterGroupOrItemGroup: List<CountItemsFromMasterGroupOrItemGroup>

        if (countByItemMix) {
            countItemsFromMasterGroupOrItemGroup = getCountItemsFromMasterGroupOrItemGroup(
                itemMixService.countFromMasterGroup(currentSection.mixId)
            )
        } else {
            countItemsFromMasterGroupOrItemGroup = getCountItemsFromMasterGroupOrItemGroup(
                itemService.countItemsFromMasterGroup(
                    currentSection, TaskExecutionManager.getInstance().currentTask.id,
                    TaskExecutionManager.getInstance().currentTask.locationId
                )
            )
        }
        return countItemsFromMasterGroupOrItemGroup
    }

    /**
     * Expects the count at column 0, the group id at 1 and the master group id at 2. For example,
     * the row (5, 12, 3) gives itemsCounter 5, groupId 12 and masterGroupId 3. A null or empty
     * cursor gives an empty list.
     */
    fun getCountItemsFromMasterGroupOrItemGroup(cursor: Cursor?): List<CountItemsFromMasterGroupOrItemGroup> {

        val countItemsFromMasterGroupOrItemGroupList = ArrayList<CountItemsFromMasterGroupOrItemGroup>()

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                do {

                    val countItemsFromMasterGroupOrItemGroup = CountItemsFromMasterGroupOrItemGroup()
                    countItemsFromMasterGroupOrItemGroup.itemsCounter = cursor.getInt(0)
                    countItemsFromMasterGroupOrItemGroup.groupId = cursor.getLong(1)
                    countItemsFromMasterGroupOrItemGroup.masterGroupId = cursor.getLong(2)

                    countItemsFromMasterGroupOrItemGroupList.add(countItemsFromMasterGroupOrItemGroup)

                } while (cursor.moveToNext())
            }

            // The cursor is closed here, so callers must not reuse it; errors from closing are
            // ignored.
            try {
                cursor.close()
            } catch (ignore: Exception) {
            }

        }
        return countItemsFromMasterGroupOrItemGroupList
    }
}
