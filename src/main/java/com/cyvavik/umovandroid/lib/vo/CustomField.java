/*
 * Plain holder for one custom field's definition and its current answer. The only logic is
 * hasDataFromCustomEntity, which reads customEntityId. No setter checks its input. The enum fields
 * start at fixed defaults instead of null, and the two option Vectors start empty.
 */
package com.cyvavik.umovandroid.lib.vo;

import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldFunctionType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.type.CustomFieldSubType;

import java.util.Vector;

/**
 * An additional (custom) field of an entity (person, location, item, task, custom entity ...).
 * When it is a list, identifiers and values hold the options by index; value holds a single
 * answer.
 */
public class CustomField {
	private long centralId;
	private String alternativeId;
	private String description;
	private String type;
	/**
	 * Starts at NO_SUBTYPE, so this getter does not return null unless a setter passes null.
	 */
	private CustomFieldSubType subType = CustomFieldSubType.NO_SUBTYPE;
	/**
	 * Starts at UNKNOW until the owner entity type is set.
	 */
	private CustomFieldEntityType ownerEntityType = CustomFieldEntityType.UNKNOW;
	/**
	 * Any value above 0 makes hasDataFromCustomEntity true; 0, the default, and negative values
	 * mean no custom entity.
	 */
	private long customEntityId;
	private long customEntityDataSourceId;
	private int displayOrder;
	private String internalListField;
	private String externalListField;
	private String defaultValue;
	private int size;
	private boolean allowedToView;
	private boolean mandatory;
	private boolean structural;
	/**
	 * Both function fields start at UNKNOW, so callers can compare them without a null check
	 * unless null was set.
	 */
	private CustomFieldStructuralFunctionType structuralFunction = CustomFieldStructuralFunctionType.UNKNOW;
	private CustomFieldFunctionType function = CustomFieldFunctionType.UNKNOW;
	private boolean active;
	private boolean editable;
	private boolean showAsSearchCriteria;
	/**
	 * Kept apart from the option Vectors; setting it changes neither of them.
	 */
	private String value;
	/**
	 * Both Vectors start empty, not null. Nothing here keeps their sizes equal, so the index
	 * pairing between identifiers and values depends on the code that fills them.
	 */
	private Vector identifiers = new Vector();
	private Vector values = new Vector();

	/**
	 * The field's options come from the entries of a custom entity.
	 */
	public boolean hasDataFromCustomEntity() {
		// Example: a customEntityId of 12 gives true; 0 or -1 gives false.
		return customEntityId > 0;
	}

	public long getCentralId() {
		return centralId;
	}

	public void setCentralId(long centralId) {
		this.centralId = centralId;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public CustomFieldSubType getSubType() {
		return subType;
	}

	public void setSubType(CustomFieldSubType subType) {
		this.subType = subType;
	}

	public CustomFieldEntityType getOwnerEntityType() {
		return ownerEntityType;
	}

	public void setOwnerEntityType(CustomFieldEntityType ownerEntityType) {
		this.ownerEntityType = ownerEntityType;
	}

	public long getCustomEntityId() {
		return customEntityId;
	}

	public void setCustomEntityId(long customEntityId) {
		this.customEntityId = customEntityId;
	}

	public long getCustomEntityDataSourceId() {
		return customEntityDataSourceId;
	}

	public void setCustomEntityDataSourceId(long customEntityDataSourceId) {
		this.customEntityDataSourceId = customEntityDataSourceId;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getInternalListField() {
		return internalListField;
	}

	public void setInternalListField(String internalListField) {
		this.internalListField = internalListField;
	}

	public String getExternalListField() {
		return externalListField;
	}

	public void setExternalListField(String externalListField) {
		this.externalListField = externalListField;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getSize() {
		return size;
	}

	/**
	 * No range check: a zero or negative size is stored as given.
	 */
	public void setSize(int size) {
		this.size = size;
	}

	public boolean isAllowedToView() {
		return allowedToView;
	}

	public void setAllowedToView(boolean allowedToView) {
		this.allowedToView = allowedToView;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isStructural() {
		return structural;
	}

	public void setStructural(boolean structural) {
		this.structural = structural;
	}

	public CustomFieldStructuralFunctionType getStructuralFunction() {
		return structuralFunction;
	}

	public void setStructuralFunction(CustomFieldStructuralFunctionType structuralFunction) {
		this.structuralFunction = structuralFunction;
	}

	public CustomFieldFunctionType getFunction() {
		return function;
	}

	public void setFunction(CustomFieldFunctionType function) {
		this.function = function;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isShowAsSearchCriteria() {
		return showAsSearchCriteria;
	}

	public void setShowAsSearchCriteria(boolean showAsSearchCriteria) {
		this.showAsSearchCriteria = showAsSearchCriteria;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the held Vector itself, so adding or removing options through it changes this field.
	 */
	public Vector getIdentifiers() {
		return identifiers;
	}

	/**
	 * Stores the passed Vector as is; passing null makes getIdentifiers return null.
	 */
	public void setIdentifiers(Vector identifiers) {
		this.identifiers = identifiers;
	}

	/**
	 * As with identifiers, the live Vector is returned, not a copy.
	 */
	public Vector getValues() {
		return values;
	}

	/**
	 * Stores the passed Vector as is; a null is kept and returned later.
	 */
	public void setValues(Vector values) {
		this.values = values;
	}
}
