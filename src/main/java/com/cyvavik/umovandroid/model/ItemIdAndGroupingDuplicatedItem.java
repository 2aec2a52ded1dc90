/*
 * Plain holder that pairs an item id with a long grouping value for duplicated items; both start
 * at zero and are set separately.
 */
package com.cyvavik.umovandroid.model;

public class ItemIdAndGroupingDuplicatedItem {

	private long itemId;
	private long groupingDuplicatedItem;

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public long getGroupingDuplicatedItem() {
		return groupingDuplicatedItem;
	}

	public void setGroupingDuplicatedItem(long groupingDuplicatedItem) {
		this.groupingDuplicatedItem = groupingDuplicatedItem;
	}

}
