/*
 * Looks up a value in a custom entity, using up to three equality filters taken from the formula
 * arguments. Each where clause is split at its first "eq" into a field part and an operand part.
 * The operand part is parsed and evaluated as an expression operand of the owning expression. The
 * field names and evaluated values go into a CustomEntityMultipleFilter that
 * CustomEntityEntryService resolves to a string. When a feature toggle is on and the returned
 * field is related to a custom entity, that string is treated as an entry id, and the entry's
 * alternative id is returned in its place.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.model.CustomEntityMultipleFilter;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.FeatureToggleService;

import java.util.List;

@FormulaOperandFirstArgFilter("CUSTOMENTITY_MULTIPLE_FILTER")
@FormulaOperandToken(value = { "M"})
public class CustomEntityMultipleFilterFunctionOperand extends Operand {
	
	// Id of the custom entity to search, passed through unchanged to the filter.
	@FormulaOperandArg(1)
	private String customEntityId;
	
	// Field whose value is returned. It is parsed with Long.parseLong on the toggle path, so it
	// must be numeric there or that call throws NumberFormatException.
	@FormulaOperandArg(2)
	private String fieldIdToBeReturned;
	
	// Optional clause of the form field, then "eq", then an operand expression; for example
	// "12eq#5" filters field "12" by the value of "#5".
	@FormulaOperandArg(3)
	private String whereClause1;
	
	@FormulaOperandArg(4)
	private String whereClause2;

	@FormulaOperandArg(5)
	private String whereClause3;

	@Override
	public ExpressionValue calculateValue() {
		// A new parser is built for each evaluation and bound to this operand's context and task
		// execution manager.
		OperandParser operandParser = new OperandParser(getContext(),getTaskExecutionManager());
		// All three field parts are extracted before any operand is evaluated. A clause that is
		// present but has no "eq" therefore fails here with StringIndexOutOfBoundsException.
		String whereClauseField1 = getWhereClauseField(whereClause1);
		String whereClauseField2 = getWhereClauseField(whereClause2);
		String whereClauseField3 = getWhereClauseField(whereClause3);
		// Each operand part is evaluated now, so the filter holds current values rather than
		// expressions. An empty clause gives "".
		String whereClauseValue1 = getValue(operandParser, getWhereClauseOperand(whereClause1));
		String whereClauseValue2 = getValue(operandParser, getWhereClauseOperand(whereClause2));
		String whereClauseValue3 = getValue(operandParser, getWhereClauseOperand(whereClause3));
		
		CustomEntityMultipleFilter customEntityMultipleFilter = new CustomEntityMultipleFilter();
		customEntityMultipleFilter.setCustomEntityId(customEntityId);
		customEntityMultipleFilter.setFieldIdToBeReturned(fieldIdToBeReturned);
		customEntityMultipleFilter.setWhereClauseField1(whereClauseField1);
		customEntityMultipleFilter.setWhereClauseField2(whereClauseField2);
		customEntityMultipleFilter.setWhereClauseField3(whereClauseField3);
		customEntityMultipleFilter.setWhereClauseValue1(whereClauseValue1);
		customEntityMultipleFilter.setWhereClauseValue2(whereClauseValue2);
		customEntityMultipleFilter.setWhereClauseValue3(whereClauseValue3);		
		CustomEntityEntryService customEntityEntryService = new CustomEntityEntryService(this.getContext());
		String result = customEntityEntryService.getCustomFieldValueAlternativeIdentifierOrDescriptionFromCustomEntity(customEntityMultipleFilter);
		FeatureToggle featureToggle = new FeatureToggleService(getContext()).getFeatureToggle();
		// The conditions short-circuit in order: a non-empty result, then the toggle flag, then
		// the service lookup on the returned field. The result is then parsed as a numeric entry
		// id.
		if(!TextUtils.isEmpty(result) && featureToggle.isCheckIfCustomFieldHasCustomEntityRelationshipOnCustomEntityMultipleFilterFunction() && new CustomFieldService(this.getContext()).isCustomFieldWithCustomEntityRelationship(Long.parseLong(fieldIdToBeReturned))){
			CustomEntityEntryService entryService = new CustomEntityEntryService(this.getContext());
			CustomEntityEntry customEntityEntry = entryService.retrieveById(Long.parseLong(result));
			// An id that matches no entry gives an empty value instead of the raw id.
			if(customEntityEntry == null){
				return new ExpressionValue("");
			}
			return (new ExpressionValue(customEntityEntry.getAlternativeId()));
		}
		// Otherwise the service's string is returned as it is, including null or empty results.
		return (new ExpressionValue(result));
	}

	private String getWhereClauseField(String whereClause) {
		if(TextUtils.isEmpty(whereClause)){
			return "";
		}		
		// The split uses the first "eq", so "12eq#5" yields "12". A field part containing "eq"
		// would be cut short.
		return whereClause.substring(0, whereClause.indexOf("eq"));
	}

	private String getWhereClauseOperand(String whereClause) {
		if(TextUtils.isEmpty(whereClause)){
			return "";
		}	
		// The text after the first "eq" is kept, so "12eq#5" yields "#5".
		return whereClause.substring(whereClause.indexOf("eq")+"eq".length());
	}

	private String getValue(OperandParser operandParser, String whereClauseOperand) {
		if(TextUtils.isEmpty(whereClauseOperand)){
			return "";
		}	
		// The operand is parsed relative to the owner expression, and its value is converted to
		// text with toString.
		return operandParser.parseOperand(whereClauseOperand, getOwnerExpression()).getValue().toString();
	}

	@Override
	public String getOperandDescription() {
		// Returns the function keyword itself, not localized text.
		return "CUSTOMENTITY_MULTIPLE_FILTER";
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// Returns null, so operands inside the where clauses are not reported as referenced
		// fields.
		return null;
	}

}
