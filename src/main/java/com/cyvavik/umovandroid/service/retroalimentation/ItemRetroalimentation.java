/*
 * Writes history answers onto the current item: the "ite_tags" property updates its tags and
 * registers new tags, and custom field values target the item's own id. The item is saved once at
 * the end hook, only if a property was updated.
 */
package com.cyvavik.umovandroid.service.retroalimentation;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.ItemsTagsService;

import java.util.ArrayList;
import java.util.List;

public class ItemRetroalimentation extends EntityRetroalimentation {

    private ItemService itemService;

    private ItemsTagsService itemsTagsService;

    public ItemRetroalimentation(Context context) {
        super(context);
        this.itemService = new ItemService(context);
        this.itemsTagsService = new ItemsTagsService(context);
    }

    @Override
    public void updateProperty(String propertyName, long fromSectionFieldId, ActivityHistorical activityHistorical, boolean mustDeleteToFieldValueWhenFromSectionFieldIsNull) {

        // Looks up the source field for the current item with grouping-duplicate id 0, through the
        // base class.
        RetroalimentationPropertyStatus retroalimentationPropertyStatus = getValueToUpdateProperty(activityHistorical, getCurrentItem().getId(), fromSectionFieldId, mustDeleteToFieldValueWhenFromSectionFieldIsNull);

        if (retroalimentationPropertyStatus.isMustDoPropertyRetroalimentation()) {

            switch (propertyName) {
                case "ite_tags":

                    // The value is wrapped in commas, so "a,b" is stored as ",a,b,".
                    getCurrentItem().setTags("," + retroalimentationPropertyStatus.getValue() + ",");

                    // Após a retroalimentação, verificar se a nova tag do item não existe no banco. Se não existe, deve ser cadastrada.

                    boolean isNewTagRegistered = this.itemsTagsService.isNewTagForItem(getCurrentItem().getId(), retroalimentationPropertyStatus.getValue());

                    // Tags are added and reloaded for the current section only when the service
                    // reports the value as new for this item.
                    if (isNewTagRegistered) {
                        this.itemsTagsService.addItemsTags(getCurrentItem());
                        this.itemsTagsService.loadItemsTags(getTaskExecutionManager(), getTaskExecutionManager().getCurrentSection());
                    }

                    break;
            }

            // Set even when the property name matches no case, so the end hook still saves the
            // item.
            setSomePropertyWasUpdated(true);

        }

    }

    @Override
    public void onRetroalimentationFieldsStart() {
    }

    @Override
    public void onRetroalimentationFieldsEnd() {

        if (isSomePropertyWasUpdated()) {
            this.itemService.update(getCurrentItem());
        }

    }

    @Override
    public List<RecordIdAndItemId> getRecordIds(ActivityHistorical activityHistorical) {

        // Returns exactly one entry, using the current item's id as both the record id and the
        // item id, plus its grouping-duplicate id.
        List<RecordIdAndItemId> recordIds = new ArrayList<>();

        RecordIdAndItemId recordIdAndItemId = new RecordIdAndItemId();
        recordIdAndItemId.setRecordId(getCurrentItem().getId());
        recordIdAndItemId.setItemId(getCurrentItem().getId());
        recordIdAndItemId.setGroupingDuplicateItemId(getCurrentItem().getGroupingDuplicateItemId());
        recordIds.add(recordIdAndItemId);

        return recordIds;
    }

}
