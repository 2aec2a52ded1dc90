/*
 * Describes one location field for viewing and editing: visibility flags, mandatory and numeric
 * flags, label, maximum length, display index and the current value with its description.
 * Instances sort by exhibition index through compareTo. When the field offers a list of
 * LocationFieldValue choices, the selected-index methods convert between a list position and the
 * stored value id and description, and keep both strings in step.
 */
package com.cyvavik.umovandroid.model;

import java.io.Serializable;
import java.util.List;

public class LocationField implements Serializable, Comparable<LocationField> {

	private static final long serialVersionUID = 1L;

	private int fieldId;
	private boolean showOnView;
	private boolean showOnEdit;
	private boolean mandatory;
	private String value = "";
	private String valueDescription = "";
	private int exhibitionIndex = 0;
	private boolean numeric = false;
	private String label = "";
	private int maxLength = 0;
	private List<LocationFieldValue> valuesList = null;

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setShowOnView(boolean showOnView) {
		this.showOnView = showOnView;
	}

	public boolean isShowOnView() {
		return showOnView;
	}

	public void setShowOnEdit(boolean showOnEdit) {
		this.showOnEdit = showOnEdit;
	}

	public boolean isShowOnEdit() {
		return showOnEdit;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setNumeric(boolean numeric) {
		this.numeric = numeric;
	}

	public boolean isNumeric() {
		return numeric;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setExhibitionIndex(int exhibitionIndex) {
		this.exhibitionIndex = exhibitionIndex;
	}

	public int getExhibitionIndex() {
		return exhibitionIndex;
	}

	public void setValuesList(List<LocationFieldValue> valuesList) {
		this.valuesList = valuesList;
	}

	public List<LocationFieldValue> getValuesList() {
		return valuesList;
	}

	public void setValueDescription(String valueDescription) {
		this.valueDescription = valueDescription;
	}

	public String getValueDescription() {
		return valueDescription;
	}

	/**
	 * Orders ascending by exhibitionIndex, so index 1 comes before 3 and equal indexes compare as
	 * 0. Explicit comparison cannot overflow the way a subtraction could.
	 */
	public int compareTo(LocationField another) {
		if (getExhibitionIndex() < another.getExhibitionIndex()) {
			return -1;
		} else if (getExhibitionIndex() > another.getExhibitionIndex()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Searches linearly for the first choice whose value id equals value and returns its position.
	 * It returns 0 when the list is null or nothing matches, so a missing value looks the same as
	 * the first choice.
	 */
	public int getValueSelectedIndex() {
		if (valuesList != null) {
			for (int i = 0; i < valuesList.size(); i++) {
				if (valuesList.get(i).getValueId().equals(value)) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Copies the chosen entry's id and description into value and valueDescription. A null list,
	 * or an index at or past the size, clears both to empty strings. With 3 entries, index 2
	 * selects the last one while index 3 clears.
	 */
	public void setValueSelectedIndex(int selectedIndex) {
		if (valuesList != null && selectedIndex < valuesList.size()) {
			value = valuesList.get(selectedIndex).getValueId();
			valueDescription = valuesList.get(selectedIndex).getValueDescription();
		} else {
			value = "";
			valueDescription = "";
		}
	}

}
