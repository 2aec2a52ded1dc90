/*
 * Search parameters for items: keyword text and a query type that starts at 2.
 */
package com.cyvavik.umovandroid.model;

public class ItemQuery {
	
	private String searchKeywords = "";
	private int queryType = 2;
	
	public String getSearchKeywords() {
		return searchKeywords;
	}
	public void setSearchKeywords(String searchKeywords) {
		// Null becomes an empty string and other input is trimmed, so "  pump " is stored as
		// "pump" and the keywords are never null.
		this.searchKeywords = (searchKeywords != null ? searchKeywords.trim() : "");
	}
	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}
}
