package com.cyvavik.umovandroid.dao.customcriteria;

/**
 * A piece of SQL converted from an expression operand. fromCustomFieldFromCustomEntity marks a
 * custom field whose values are custom entity records (compared by object id), and
 * numericCustomField a custom field compared as a number (its value goes unquoted).
 */
public class SqlStatement {

	private boolean fromCustomFieldFromCustomEntity;
	private String statement;
	private boolean numericCustomField;

	public SqlStatement(boolean fromCustomFieldFromCustomEntity, String statement, boolean numericCustomField) {
		this.fromCustomFieldFromCustomEntity = fromCustomFieldFromCustomEntity;
		this.statement = statement;
		this.numericCustomField = numericCustomField;
	}

	public boolean isFromCustomFieldFromCustomEntity() {
		return fromCustomFieldFromCustomEntity;
	}

	public boolean isNumericCustomField() {
		return numericCustomField;
	}

	@Override
	public String toString() {
		return statement;
	}
}
