/*
 * Holds the target record id together with the item id and grouping-duplicate item id that are
 * used to find that record's field-history answers. All three default to 0 until set.
 */
package com.cyvavik.umovandroid.service.retroalimentation;

public class RecordIdAndItemId {

    private long recordId;

    private long itemId;

    private long groupingDuplicateItemId;

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getGroupingDuplicateItemId() {
        return groupingDuplicateItemId;
    }

    public void setGroupingDuplicateItemId(long groupingDuplicateItemId) {
        this.groupingDuplicateItemId = groupingDuplicateItemId;
    }
}
