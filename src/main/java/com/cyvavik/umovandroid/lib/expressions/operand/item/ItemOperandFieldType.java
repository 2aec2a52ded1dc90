package com.cyvavik.umovandroid.lib.expressions.operand.item;

/**
 * Item attributes an item operand can read: the identifier used in formulas ("$I{identifier}")
 * and the column of the ITEM table. Any other identifier is a custom field id (CUSTOMFIELD).
 */
public enum ItemOperandFieldType {

	CUSTOM_FIELD1("1", "customField1"),
	CUSTOM_FIELD2("2", "customField2"),
	CUSTOM_FIELD3("3", "customField3"),
	CUSTOM_FIELD4("4", "customField4"),
	CUSTOM_FIELD5("5", "customField5"),
	CUSTOM_FIELD6("6", "customField6"),
	CUSTOM_FIELD7("7", "customField7"),
	CUSTOM_FIELD8("8", "customField8"),
	CUSTOM_FIELD9("9", "customField9"),
	CUSTOM_FIELD10("10", "customField10"),
	DESCRIPTION("description", "description"),
	ALTERNATIVEID("alternativeId", "alternativeId"),
	CUSTOMFIELD("", "customFieldsUniqueField");

	private String identifier;
	private String databaseTableColumn;

	private ItemOperandFieldType(String identifier, String databaseTableColumn) {
		this.identifier = identifier;
		this.databaseTableColumn = databaseTableColumn;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getDatabaseTableColumn() {
		return databaseTableColumn;
	}
}
