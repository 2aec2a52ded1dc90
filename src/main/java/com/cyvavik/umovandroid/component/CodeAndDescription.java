/*
 * Holds one list option (identifier, description, object id, order-column value and grid row
 * values) and orders it against another option using rules read from its Field. compareTo picks
 * the sort key: the grid order column when the field names one, otherwise the identifier when the
 * dataset column order is 0, and the description otherwise. getOrder compares the two keys as
 * numbers when both parse as doubles, and otherwise as text with a pt-BR collator.
 */
package com.cyvavik.umovandroid.component;

import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Field;

import java.text.Collator;
import java.util.List;
import java.util.Locale;

public class CodeAndDescription implements Comparable<CodeAndDescription> {

	private String identifier;
	private String value;
	private String objectId;
	private List<String> gridRowValues;
	private String orderColumnValue;
	private Field field;
	private Locale locale = new Locale("pt", "BR");
	
	public CodeAndDescription(Field field, String identifier, String value, String objectId, String orderColumnValue, List<String> gridRowValues) {
		this.field = field;
		this.identifier = identifier;
		this.value = value;
		this.objectId = objectId;
		this.orderColumnValue = orderColumnValue;
		this.gridRowValues = gridRowValues;
	}

	@Override
	public int compareTo(CodeAndDescription another) {
		if (TextUtils.isEmpty(field.getFieldOrdinationOnGrid())) {
			if (field.getDatasetColumnOrderOnListField() == 0) 
				//Order by identifier
				return getOrder(this.identifier, another.getIdentifier());
			//Order by description
			return getOrder(this.value, another.getValue());
		} else {
			//Order by the grid's order column
			return getOrder(this.orderColumnValue, another.orderColumnValue);
		}
	}

	/**
	 * Returns true only when both strings parse as doubles, and false on any exception, including
	 * a null argument. For example, "10" and "9" give true, so 9 sorts before 10, while "10" and
	 * "abc" fall back to text order.
	 */
	private boolean orderLikeNumeric(String one, String two) {
		try {
			Double.parseDouble(one);
			Double.parseDouble(two);
			return true;
		} catch (Exception e) {
			return false;
		}		
	}
	
	/**
	 * With "9" and "10", the numeric branch gives a negative result, where text collation would
	 * put "10" first.
	 */
	private int getOrder(String one, String two) {
		if (orderLikeNumeric(one, two)) {
			return Double.compare(Double.valueOf(one), Double.valueOf(two));
		} else {
			return Collator.getInstance(locale).compare(one, two);
		}
	}

	public String getIdentifier() {
		return identifier;
	}
	
	public String getValue() {
		return value;
	}

	public String getObjectId() {
		return objectId;
	}
	
	public String getOrderColumnValue() {
		return orderColumnValue;
	}
	
	public List<String> getGridRowValues() {
		return gridRowValues;
	}
	
}
