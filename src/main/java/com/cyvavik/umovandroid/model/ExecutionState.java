/*
 * A serializable record of ids that point to an incomplete item: its item, subgroup, section,
 * activity and task ids. It also holds a grouping duplicate item id and an activity historical id.
 * Each field is a long that is 0 until set, and each accessor only reads or writes its field.
 */
package com.cyvavik.umovandroid.model;

import java.io.Serializable;

public class ExecutionState implements Serializable {

	/**
	 * A fixed serialVersionUID lets Java serialization read saved instances again as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 2983323903204765667L;

	/**
	 * An id that was never set reads as 0; the class gives that value no special meaning.
	 */
	private long incompleteItemId;
	private long incompleteItemSubgroupId;
	private long incompleteItemSectionId;
	private long incompleteItemActivityId;
	private long incompleteItemTaskId;
	private long incompleteGroupingDuplicateItemId;
	private long incompleteActivityHistoricalId;

	public long getIncompleteItemId() {
		return incompleteItemId;
	}

	public void setIncompleteItemId(long incompleteItemId) {
		this.incompleteItemId = incompleteItemId;
	}

	public long getIncompleteItemSubgroupId() {
		return incompleteItemSubgroupId;
	}

	public void setIncompleteItemSubgroupId(long incompleteItemSubgroupId) {
		this.incompleteItemSubgroupId = incompleteItemSubgroupId;
	}

	public long getIncompleteItemSectionId() {
		return incompleteItemSectionId;
	}

	public void setIncompleteItemSectionId(long incompleteItemSectionId) {
		this.incompleteItemSectionId = incompleteItemSectionId;
	}

	public long getIncompleteItemActivityId() {
		return incompleteItemActivityId;
	}

	public void setIncompleteItemActivityId(long incompleteItemActivityId) {
		this.incompleteItemActivityId = incompleteItemActivityId;
	}

	public long getIncompleteItemTaskId() {
		return incompleteItemTaskId;
	}

	public void setIncompleteItemTaskId(long incompleteItemTaskId) {
		this.incompleteItemTaskId = incompleteItemTaskId;
	}

	public long getIncompleteGroupingDuplicateItemId() {
		return incompleteGroupingDuplicateItemId;
	}

	public void setIncompleteGroupingDuplicateItemId(long incompleteGroupingDuplicateItemId) {
		this.incompleteGroupingDuplicateItemId = incompleteGroupingDuplicateItemId;
	}

	public long getIncompleteActivityHistoricalId() {
		return incompleteActivityHistoricalId;
	}

	public void setIncompleteActivityHistoricalId(long incompleteActivityHistoricalId) {
		this.incompleteActivityHistoricalId = incompleteActivityHistoricalId;
	}
}
