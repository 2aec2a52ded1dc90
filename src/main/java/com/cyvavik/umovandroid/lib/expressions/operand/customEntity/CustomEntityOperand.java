/*
 * Reads a value from a custom entity entry for a formula, in one of two modes chosen by whether
 * fieldIdForRelationship is set. With it set, the answer of that field is passed to the entry
 * manipulator together with the entity and field ids to read customFieldIdToReturn. If that
 * returned field is itself a custom-entity relationship, the entry id read is replaced by that
 * entry's alternative id. Without it, the value comes from the manipulator's current entry, and
 * only if that entry belongs to customEntityId. Only the second mode converts to a SQL clause, and
 * only the first can report a referenced field id.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.customEntity;

import com.cyvavik.umovandroid.expressions.CustomEntityEntryManipulator;
import com.cyvavik.umovandroid.expressions.CustomEntityManipulatorImpl;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomFieldService;

import java.util.Arrays;
import java.util.List;

/**
 * Operand that reads a field value from a custom entity entry.
 */
@FormulaOperandToken("C")
public class CustomEntityOperand extends Operand {

	@FormulaOperandArg(0)
	private String customEntityId;

	@FormulaOperandArg(1)
	private String customFieldId;

	@FormulaOperandArg(2)
	private String customFieldIdToReturn;

	/**
	 * Null selects the current-entry mode; any non-null value selects the relationship mode.
	 */
	@FormulaOperandArg(3)
	private String fieldIdForRelationship;

	private CustomEntityEntryManipulator customEntityEntryManipulator;

	private CustomEntityManipulatorImpl customEntityManipulator;

	@Override
	public ExpressionValue calculateValue() {
		ExpressionValue value = null;
		if (isCustomEntityOperandWithRelationship()) {
			String returnedValue = getCustomEntityEntryManipulator().getValueOfFieldOfEntry(customFieldIdToReturn, customEntityId, customFieldId,
					getRelationshipAnswer());

			// A null result becomes an empty string.
			value = new ExpressionValue(returnedValue != null ? returnedValue : "");

			if (isCustomFieldWithCustomEntityDataSourceId()) {
				try {
					// The value read is parsed as an entry id; a non-numeric id or a missing entry
					// throws and is swallowed, keeping the raw value.
					final String customEntityEntryId = value.toString();
					CustomEntityEntry entry = new CustomEntityEntryService(getContext()).retrieveById(Long.parseLong(customEntityEntryId));
					final String alternativeId = entry.getAlternativeId();
					value = new ExpressionValue(alternativeId != null ? alternativeId : "");
				} catch (Exception e) {
				}
			}
		} else {
			CustomEntityEntry currentEntry = getCustomEntityEntryManipulator().getCurrent();

			// Entity ids are compared as strings, so "12" matches an entry of entity 12 but "012"
			// does not.
			if ((currentEntry != null) && customEntityId.equals(String.valueOf(currentEntry.getCustomEntityId()))) {
				String returnedValue = new CustomEntityEntryService(getContext()).getEntryValueToFieldIdentifier(customFieldId, currentEntry);
				value = new ExpressionValue(returnedValue != null ? returnedValue : "");
			} else {
				// No current entry, or one from another entity, yields a null-backed value rather
				// than the empty string used elsewhere.
				value = new ExpressionValue((String) null);
			}
		}

		return value;
	}

	private boolean isCustomFieldWithCustomEntityDataSourceId() {

		try {
			// A non-numeric customFieldIdToReturn, or any service failure, counts as not a
			// relationship.
			final long customFieldId = Long.parseLong(customFieldIdToReturn);
			return new CustomFieldService(getContext()).isCustomFieldWithCustomEntityRelationship(customFieldId);
		} catch (Exception e) {
			return false;
		}
	}

	private boolean isCustomEntityOperandWithRelationship() {
		return fieldIdForRelationship != null;
	}

	/**
	 * Any failure reading the related answer is treated as an empty answer.
	 */
	private String getRelationshipAnswer() {
		try {
			return getAnswerFieldIdRelationship(fieldIdForRelationship);
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		if (isCustomEntityOperandWithRelationship()) {
			// Ids starting with "$" report no field; otherwise the id is parsed as a single long,
			// so "45" gives [45] and non-numeric text throws NumberFormatException.
			if (fieldIdForRelationship.startsWith("$")) {
				return null;
			}

			return Arrays.asList(Long.parseLong(fieldIdForRelationship));
		}
		return null;
	}

	@Override
	public String getOperandDescription() {
		return getValue().getDescription();
	}

	public String getCustomEntityId() {
		return customEntityId;
	}

	public void setCustomEntityId(String customEntityId) {
		this.customEntityId = customEntityId;
	}

	public String getCustomFieldId() {
		return customFieldId;
	}

	public void setCustomFieldId(String customFieldId) {
		this.customFieldId = customFieldId;
	}

	public String getCustomFieldIdToReturn() {
		return customFieldIdToReturn;
	}

	public void setCustomFieldIdToReturn(String customFieldIdToReturn) {
		this.customFieldIdToReturn = customFieldIdToReturn;
	}

	public void setCustomEntityManipulator(CustomEntityManipulatorImpl customEntityManipulator) {
		this.customEntityManipulator = customEntityManipulator;
	}

	public CustomEntityEntryManipulator getCustomEntityEntryManipulator() {
		if (customEntityEntryManipulator == null) {
			customEntityEntryManipulator = new CustomEntityEntryManipulator(getContext(), getTaskExecutionManager());
		}
		return customEntityEntryManipulator;
	}

	public void setCustomEntityEntryManipulator(CustomEntityEntryManipulator customEntityEntryManipulator) {
		this.customEntityEntryManipulator = customEntityEntryManipulator;
	}

	@Override
	public boolean canBeConvertedToSQLClause(boolean withPagePrefix) {
		// Relationship mode needs the related answer, so only the current-entry mode converts.
		return !isCustomEntityOperandWithRelationship();
	}

	@Override
	public String convertToSQLClause(boolean withPagePrefix) {
		CustomEntityEntryService entryService = new CustomEntityEntryService(getContext());
		// "description" and "alternativeId" map to entry-level clauses for the entity; any other
		// value is parsed as a custom field central id and throws if it is non-numeric.
		if (customFieldId.equals("description")) {
			return entryService.convertEntryDescriptionToSQLClauseWithCustomEntityId(Long.valueOf(customEntityId), withPagePrefix);
		} else if (customFieldId.equals("alternativeId")) {
			return entryService.convertEntryAlternativeIdToSQLClauseWithCustomEntityId(Long.valueOf(customEntityId), withPagePrefix);
		} else {
			return entryService.convertEntryCustomFieldToSQLClause(
					new CustomFieldService(getContext()).retrieveByCentralId(Long.valueOf(customFieldId)), withPagePrefix);
		}
	}

	/**
	 * True only when customFieldId parses as a long, so "description" gives false.
	 */
	public boolean fieldIsCustomField() {
		try {
			Long.parseLong(customFieldId);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
