/*
 * Holds a section, two order-by strings and a flag named for item grouping by subgroup or group
 * retrieved only by item tags. One order-by string is for use with grouping and one without. The
 * class has no logic; choosing between the two strings is left to callers.
 */
package com.cyvavik.umovandroid.model;

public class CustomSelectCriteriaItemClauseOrderByModel {

	private Section section;
	/**
	 * Stays false until it is set.
	 */
	private boolean itemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags;
	private String orderByWithGrouping;
	private String orderByWithoutGrouping;

	public Section getSection() {
		return section;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	public boolean isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags() {
		return itemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags;
	}

	public void setItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags(
			boolean itemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags) {
		this.itemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags = itemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags;
	}

	public String getOrderByWithGrouping() {
		return orderByWithGrouping;
	}

	public void setOrderByWithGrouping(String orderByWithGrouping) {
		this.orderByWithGrouping = orderByWithGrouping;
	}


	public String getOrderByWithoutGrouping() {
		return orderByWithoutGrouping;
	}

	public void setOrderByWithoutGrouping(String orderByWithoutGrouping) {
		this.orderByWithoutGrouping = orderByWithoutGrouping;
	}
}
