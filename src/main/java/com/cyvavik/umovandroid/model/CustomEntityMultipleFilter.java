/*
 * Describes a lookup on a custom entity: which entity to read, which field to return, and up to
 * three field/value pairs for a where clause. The first pair has no presence check. Pairs two and
 * three count only when their field id is non-empty. Two helpers treat any field id other than
 * "alternativeId" or "description" as a custom field.
 */
package com.cyvavik.umovandroid.model;

import android.text.TextUtils;

public class CustomEntityMultipleFilter {
	
    private String customEntityId;
    private String fieldIdToBeReturned;
    
    /**
     * The field at index n pairs with the value at the same index.
     */
    private String whereClauseField1;
    private String whereClauseField2;
    private String whereClauseField3;
    
    private String whereClauseValue1;
    private String whereClauseValue2;
    private String whereClauseValue3;
    
    
    
	public String getCustomEntityId() {
		return customEntityId;
	}
	public void setCustomEntityId(String customEntityId) {
		this.customEntityId = customEntityId;
	}
	public String getFieldIdToBeReturned() {
		return fieldIdToBeReturned;
	}
	public void setFieldIdToBeReturned(String fieldIdToBeReturned) {
		this.fieldIdToBeReturned = fieldIdToBeReturned;
	}
	public String getWhereClauseField1() {
		return whereClauseField1;
	}
	public void setWhereClauseField1(String whereClauseField1) {
		this.whereClauseField1 = whereClauseField1;
	}
	public String getWhereClauseField2() {
		return whereClauseField2;
	}
	public void setWhereClauseField2(String whereClauseField2) {
		this.whereClauseField2 = whereClauseField2;
	}
	public String getWhereClauseField3() {
		return whereClauseField3;
	}
	public void setWhereClauseField3(String whereClauseField3) {
		this.whereClauseField3 = whereClauseField3;
	}
	public String getWhereClauseValue1() {
		return whereClauseValue1;
	}
	public void setWhereClauseValue1(String whereClauseValue1) {
		this.whereClauseValue1 = whereClauseValue1;
	}
	public String getWhereClauseValue2() {
		return whereClauseValue2;
	}
	public void setWhereClauseValue2(String whereClauseValue2) {
		this.whereClauseValue2 = whereClauseValue2;
	}
	public String getWhereClauseValue3() {
		return whereClauseValue3;
	}
	public void setWhereClauseValue3(String whereClauseValue3) {
		this.whereClauseValue3 = whereClauseValue3;
	}
	
	
	/**
	 * This throws a NullPointerException if fieldIdToBeReturned was never set. The comparison is
	 * case-sensitive: "description" gives false, while "Description" gives true.
	 */
	public boolean fieldIdToBeReturnedIsCustomField(){
		return !fieldIdToBeReturned.equals("alternativeId") &&
				!fieldIdToBeReturned.equals("description");
	}
	
	/**
	 * Applies the same rule to the id passed in, which must not be null.
	 */
	public boolean whereClauseFieldIsCustomField(String whereClauseFieldId){		
		return !whereClauseFieldId.equals("alternativeId") &&
				!whereClauseFieldId.equals("description");
	}
	
	/**
	 * TextUtils.isEmpty treats both null and "" as absent, so a value set without its field is
	 * ignored.
	 */
	public boolean hasWhereClause2(){
		return !TextUtils.isEmpty(whereClauseField2);
	}
	
	public boolean hasWhereClause3(){
		return !TextUtils.isEmpty(whereClauseField3);
	}
}
