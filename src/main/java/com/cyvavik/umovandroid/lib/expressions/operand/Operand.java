/*
 * Base class for expression operands. Subclasses supply calculateValue, a description and the
 * field ids they read; this class caches the computed ExpressionValue, gathers field ids through
 * nested operands, and builds localized validation and invalid-operand messages. Context and
 * TaskExecutionManager are set from outside and must be in place before messages are built or
 * field values are read, since LanguageService, OperandParser and the ActivityFieldManipulator are
 * created from them. It also offers helpers that parse a bracketed substring suffix on an
 * attribute id and apply it to a value.
 */
package com.cyvavik.umovandroid.lib.expressions.operand;

import android.content.Context;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.expressions.ActivityFieldManipulator;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.language.LanguageExpressionsRetriever;
import com.cyvavik.umovandroid.lib.util.CustomFieldManager;
import com.cyvavik.umovandroid.lib.vo.ExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.ArrayList;
import java.util.List;

public abstract class Operand {
	private ExpressionValue value;
	/**
	 * Guards the cached value; setWasCalculated(false) makes the next getValue recompute.
	 */
	private boolean wasCalculated = false;
	private ExpressionVO ownerExpression;
	private Context context;
	private ActivityFieldManipulator activityFieldManipulator;
	private TaskExecutionManager taskExecutionManager;
	private List<Operand> nestedOperands = new ArrayList<Operand>();
	
	protected String text = "";
	
	public Operand() {
	}

	@Override
	public String toString() {
		return this.getOperandDescription();
	}
	
	/**
	 * By default no SQL form exists; a subclass that can produce one overrides this method and
	 * convertToSQLClause together.
	 */
	public boolean canBeConvertedToSQLClause(boolean answerFieldAlias) {
		return false;
	}

	public String convertToSQLClause(boolean answerFieldAlias) {
		return null;
	}

	public abstract String getOperandDescription();

	public ExpressionVO getOwnerExpression() {
		return ownerExpression;
	}

	public void setOwnerExpression(ExpressionVO ownerExpression) {
		this.ownerExpression = ownerExpression;
	}

	public abstract ExpressionValue calculateValue();

	/**
	 * Final, so every subclass shares the caching: calculateValue runs once, and even a null
	 * result is cached because the flag is checked, not the value.
	 */
	public final ExpressionValue getValue() {
		if (!wasCalculated()) {
			this.value = calculateValue();
			setWasCalculated(true);
		}
		return value;
	}

	public void setWasCalculated(boolean wasCalculated) {
		this.wasCalculated = wasCalculated;
	}
	
	public boolean wasCalculated() {
		return this.wasCalculated;
	}
	
	public abstract List<Long> getReferencedFieldIds();
	
	/**
	 * Walks nested operands recursively, so ids from every depth are collected; duplicates are
	 * kept, and null lists from getReferencedFieldIds are skipped.
	 */
	public List<Long> getReferencedFieldIdsIncludingNestedOperands() {
		List<Long> fieldIds = new ArrayList<Long>();
		
		List<Long> ids = getReferencedFieldIds();
		if (ids != null) {
			fieldIds.addAll(ids);
		}
		
		for (Operand operand : nestedOperands) {
			ids = operand.getReferencedFieldIdsIncludingNestedOperands();
			if (ids != null) {
				fieldIds.addAll(ids);
			}
		}
		
		return fieldIds;
	}

	/**
	 * The result reads: this operand's description, a newline, the localized rule, a colon and a
	 * newline, then the compared operand's description. An operator other than the six comparisons
	 * and "contains" leaves the rule text empty. The "contains" case reads a string resource
	 * straight from the context field.
	 */
	public String createValidationBlockMessage(String validationOperator, Operand comparedOperand) {
		String message = ""; 
		if (validationOperator.equals("eq")) {
			message = LanguageService.getValue(getContext(), "expressions.operand.mustBeEqualTo");
		} else if (validationOperator.equals("neq")) {
			message = LanguageService.getValue(getContext(), "expressions.operand.mustBeDifferentFrom");
		} else if (validationOperator.equals("gr")) {
			message = LanguageService.getValue(getContext(), "expressions.operand.mustBeGreaterThan");
		} else if (validationOperator.equals("le")) {
			message = LanguageService.getValue(getContext(), "expressions.operand.mustBeLessThan");
		} else if (validationOperator.equals("greq")) {
			message = LanguageService.getValue(getContext(), "expressions.operand.mustBeGreaterOrEqualTo");
		} else if (validationOperator.equals("leeq")) {
			message = LanguageService.getValue(getContext(), "expressions.operand.mustBeLessOrEqualTo");
		} else if (validationOperator.equals("contains")) {
			message = context.getString(R.string.formula_contains_operator_imperative_message);
		}

		return new StringBuffer().append(this.getOperandDescription()).append('\n').append(message).append(":\n").append(comparedOperand.getOperandDescription()).toString();
	}

	/**
	 * Same layout as the block message, but with the negative phrasing of each rule.
	 */
	public String createValidationWarningMessage(String validationOperator, Operand comparedOperand) {
		String message = ""; 
		if (validationOperator.equals("eq")) {
			message = LanguageService.getValue(getContext(), "expressions.operand.notEqualTo");
		} else if (validationOperator.equals("neq")) {
			message = LanguageService.getValue(getContext(), "expressions.operand.notDifferentFrom");
		} else if (validationOperator.equals("gr")) {
			message = LanguageService.getValue(getContext(), "expressions.operand.notGreaterThan");
		} else if (validationOperator.equals("le")) {
			message = LanguageService.getValue(getContext(), "expressions.operand.notLessThan");
		} else if (validationOperator.equals("greq")) {
			message = LanguageService.getValue(getContext(), "expressions.operand.notGreaterOrEqualTo");
		} else if (validationOperator.equals("leeq")) {
			message = LanguageService.getValue(getContext(), "expressions.operand.notLessOrEqualTo");
		} else if (validationOperator.equals("contains")) {
			message = context.getString(R.string.formula_contains_operator_negative_message);
		}

		return new StringBuffer().append(this.getOperandDescription()).append('\n').append(message).append(":\n").append(comparedOperand.getOperandDescription()).toString();
	}

	public String createInvalidOperandMessage() {
		return getMessage("expressions.operand.invalidOperandLabel", null) + " " + this.toString();
	}

	public String getAnswerFieldIdRelationship(String fieldId) throws FieldManipulationException {
		// Entity custom field ids are parsed and evaluated as their own operand under the same
		// owner expression; any other id must be numeric, or Long.parseLong throws
		// NumberFormatException.
		if (CustomFieldManager.isEntityCustomField(fieldId)) {
			OperandParser operandParser = new OperandParser(getContext(), getTaskExecutionManager());
			Operand operand = operandParser.parseOperand(fieldId, this.getOwnerExpression());
			ExpressionValue expressionValue = operand.getValue();
			return expressionValue.toString();
		}

		long id = Long.parseLong(fieldId);
		return getActivityFieldManipulator().getFieldValue(id, false).toString();
	}

	/**
	 * Splits an id such as "123[2;5]" into {"123","2","5"}, "123[2]" into {"123","2",null} and
	 * "123" into {"123",null,null}; a null id gives null.
	 */
	protected String[] getAttributeIdStartAndEndSubstringIndexes(String attributeId) {
		if (attributeId != null) {
			String[] substringParams = new String[3];
			int openArray = attributeId.indexOf("[");
			if (openArray == -1) {
				substringParams[0] = attributeId;
			} else {
				int dotCommaPosition = attributeId.indexOf(";");
				int closeArray = attributeId.indexOf("]");

				substringParams[0] = attributeId.substring(0,openArray);

				if (dotCommaPosition == -1) {
					// With no closing bracket, the whole id is stored as the start, so "123[2"
					// puts "123[2" at index 1.
					substringParams[1] = closeArray != -1? attributeId.substring(openArray+1,closeArray) : attributeId;
				} else {
					substringParams[1] = attributeId.substring(openArray+1,dotCommaPosition);
					substringParams[2] = attributeId.substring(dotCommaPosition+1,closeArray);
				}
			}
			return substringParams;
		}
		return null;
	}

	protected void doSubstringOnValue(ExpressionValue expressionValue, String[] stringParams) {
		// With both bounds, "ABCDEFG" and 2;5 give "CDE". An end past the length keeps everything
		// from the start, and a start at or past the length leaves the value unchanged.
		if (stringParams != null && stringParams[1] != null && stringParams[2] != null) {
			try {
				// Non-numeric bounds or an invalid range throw inside this try and leave the value
				// as it was.
				int inicial = Integer.parseInt(stringParams[1]);
				int ffinal = Integer.parseInt(stringParams[2]);

				String valor = expressionValue.toString();
				if (inicial < valor.length()) {
					if (ffinal > valor.length()) {
						expressionValue.setStringValue(valor.substring(inicial));
					} else {
						expressionValue.setStringValue(valor.substring(inicial, ffinal));
					}
				}
			} catch (Exception e) {
			}
		} else if (stringParams != null && stringParams[1] != null) {
			//substring apenas com o início
			try {
				int inicial = Integer.parseInt(stringParams[1]);

				// A negative start counts from the end: with "ABCDEFG", -3 becomes 4, giving
				// "EFG".
				if (inicial < 0) {
					inicial = inicial + expressionValue.toString().length();
				}

				expressionValue.setStringValue(expressionValue.toString().substring(inicial));
			} catch (Exception e) {
			}
		}
	}

	protected String getMessage(String key, Object[] params) {
		LanguageService languageService = new LanguageService(context);
		LanguageExpressionsRetriever languageExpressionsRetriever = languageService.getLanguageExpressionsRetriever();		

		// When LanguageService has no retriever, an anonymous one whose findExpression always
		// returns null is used instead, so the lookup below still runs.
		if (languageExpressionsRetriever == null) {
			languageExpressionsRetriever = new LanguageExpressionsRetriever() {
				@Override
				protected String findExpression(String uId) {
					return null;
				}
			};
		}

		String value;
		if (params == null) {
			value = languageExpressionsRetriever.getValue(key);
		} else {
			value = languageExpressionsRetriever.getValue(key, params);
		}

		return value;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public TaskExecutionManager getTaskExecutionManager() {
		return taskExecutionManager;
	}

	public void setTaskExecutionManager(TaskExecutionManager taskExecutionManager) {
		this.taskExecutionManager = taskExecutionManager;
	}

	public ActivityFieldManipulator getActivityFieldManipulator() {
		// Created once and reused afterwards. The expressions controller's manipulator is
		// preferred, and a new one built from the context and task manager is used only when no
		// controller is available.
		if (activityFieldManipulator == null) {
			if (taskExecutionManager != null && taskExecutionManager.getExpressionsController() != null) {
				activityFieldManipulator = taskExecutionManager.getExpressionsController().getActivityFieldManipulator(taskExecutionManager);
			} else {
				activityFieldManipulator = new ActivityFieldManipulator(getContext(), taskExecutionManager);
			}
		}
		return activityFieldManipulator;
	}

	public void setActivityFieldManipulator(ActivityFieldManipulator activityFieldManipulator) {
		this.activityFieldManipulator = activityFieldManipulator;
	}

	public ExpressionValue convertBoolToExpressionValue(boolean containsResult) {
		// Booleans become "1" or "0", which toInteger and toDecimal can read back as numbers.
		return new ExpressionValue(containsResult? "1" : "0");
	}

	protected String addZeroAtLeftWhenDayOrMonthWereLessThanTen(int dayOrMonth) {
		// Pads single digits for dates: 7 gives "07", and 12 stays "12".
		String dayOrMonthAsString = dayOrMonth < 10? "0" + dayOrMonth : String.valueOf(dayOrMonth);
		return dayOrMonthAsString;
	}

	public List<Operand> getNestedOperands() {
		return nestedOperands;
	}

}
