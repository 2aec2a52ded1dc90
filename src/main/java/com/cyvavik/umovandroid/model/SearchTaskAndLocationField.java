/*
 * Describes one field offered when searching tasks and locations: its id and description, whether
 * it is custom or selected, and a custom field origin code. Helper methods classify the field by
 * comparing the origin code or the id against fixed values.
 */
package com.cyvavik.umovandroid.model;

public class SearchTaskAndLocationField {

	private String fieldId;
	private String fieldDescription;
	private boolean customField;
	private boolean selected;
	/** 1 - Campo do tipo customizado e origem da tarefa, 2 - Campo do tipo customizado e origem da localidade */
	private int customFieldOrigin;
	
	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
	
	public String getFieldDescription() {
		return fieldDescription;
	}
	
	public void setFieldDescription(String fieldDescription) {
		this.fieldDescription = fieldDescription;
	}
	
	public boolean isCustomField() {
		return customField;
	}
	
	public void setCustomField(boolean customField) {
		this.customField = customField;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * True only for origin 1; origin 0, the default when setCustomFieldOrigin never runs, matches
	 * neither this nor the location check.
	 */
	public boolean isCustomFieldWithOriginFromTask(){
		return customFieldOrigin == 1;
	}
	
	public boolean isCustomFieldWithOriginFromLocation(){
		return customFieldOrigin == 2;
	}
	
	/**
	 * Compares the id exactly with four fixed keys, so "task.searchableObservationColumn" gives
	 * true. A null fieldId throws NullPointerException here, so set it first.
	 */
	public boolean isStaticField(){
		boolean eAlternativeId = fieldId.equals("task.searchableLocationAlternativeIdColumn");
		boolean eDescription = fieldId.equals("task.searchableLocationDescriptionColumn");
		boolean eAddress = fieldId.equals("task.searchableLocationAddressColumn");
		boolean eObservation = fieldId.equals("task.searchableObservationColumn");
		
		return (eAlternativeId || eDescription || eAddress || eObservation); //Verifica se é algum dos campos estáticos
	}
	
	public void setCustomFieldOrigin(int customFieldOrigin) {
		this.customFieldOrigin = customFieldOrigin;
	}
	
}
