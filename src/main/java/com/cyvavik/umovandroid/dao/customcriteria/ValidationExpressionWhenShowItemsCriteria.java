/*
 * Translates a validation expression into a parenthesized SQL condition over the item alias I,
 * plus helpers that pull ids and an item column from an expression that uses an "in" operator. The
 * tree's children are read as triples of left operand, operator token and right operand, separated
 * by logic tokens. Each triple becomes an exists subquery on customFieldValue when a side is an
 * item custom field, a FIELDHISTORICAL subquery when a side is a field from another section with
 * items, or plain "operand operator operand" text. For a positive sentence each operator and
 * connector is swapped for an opposite one, for example eq gives <> and "and" gives or.
 */
package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.expressions.operand.constantOperand.ConstantOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.EmptyFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.SplitFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperandFieldType;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeIterator;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNode;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FilterOperatorInModel;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.type.OperatorEnumType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ValidationExpressionWhenShowItemsCriteria{
	
	/**
	 * Application context used to build the operand parser and each service this class creates.
	 */
	private Context context;
	
	public ValidationExpressionWhenShowItemsCriteria(Context applicationContext) {
		super();
		this.context = applicationContext;
	}

	/**
	 * Returns the condition wrapped in "(" and ") ", with the triples joined by the connector from
	 * getLogicOperator. If the first child is null the result is "() ". Any exception stops the
	 * walk, and the text built so far is still closed and returned.
	 */
	public String createValueStatementWithExpression(ValidationExpressionVO validationExpressionVO, TaskExecutionManager taskExecutionManager) {

		StringBuffer sql = new StringBuffer();
		
		OperandParser operandParser = new OperandParser(context, taskExecutionManager);
		
		ExpressionTree expressionTree = new ExpressionTree(validationExpressionVO);
		ExpressionTreeIterator expressionTreeIterator = expressionTree.createIterator();
		
		Operand leftOperand = null;
		Operand rightOperand = null;
		String operatorToken = null;
		
		// Moves to the first child; the siblings after it are read as left operand, operator,
		// right operand and an optional logic token.
		expressionTreeIterator.goDown();
		sql.append("(");
		
		try {
			do {
				if (expressionTreeIterator.get() == null)
					break;
				
				leftOperand = operandParser.parseOperand(expressionTreeIterator.get().getToken(), validationExpressionVO);
				operatorToken = expressionTreeIterator.nextSibling().getToken();
				rightOperand = operandParser.parseOperand(expressionTreeIterator.nextSibling().getToken(), validationExpressionVO);
				
				// A contains with the item on the right, such as a split list contains an item
				// field, is swapped so the item column comes first and the list follows " in " or
				// " not in ".
				if(mustToChangeOperandsOrder(operatorToken, rightOperand)){
					Operand leftAux = leftOperand;
					leftOperand = rightOperand;
					rightOperand = leftAux;
				}
				
				// Item custom field values are read from customFieldValue rows, so these
				// comparisons need the correlated exists subquery instead of a plain column
				// reference.
				if(expressionContainsItemOperandWithCustomField(leftOperand, rightOperand)){
					sql.append(getSqlStatementFromItemOperandWithCustomField(leftOperand, convertOperatorToSQL(operatorToken, validationExpressionVO.isPositiveSentence()), rightOperand, taskExecutionManager)); 
				}else{
					
					boolean leftOperandIsFieldFromAnotherSectionWithItems = isFieldOperandFromAnotherSectionWithItems(leftOperand, taskExecutionManager);
					boolean rightOperandIsFieldFromAnotherSectionWithItems = isFieldOperandFromAnotherSectionWithItems(rightOperand, taskExecutionManager);
					
					if(leftOperandIsFieldFromAnotherSectionWithItems || rightOperandIsFieldFromAnotherSectionWithItems){
						
						// When the other-section field is on the right, the operator is mirrored
						// so the field's history value can still be written first, e.g. "5 <
						// field" becomes FH.value > 5.
						if(leftOperandIsFieldFromAnotherSectionWithItems){
							// A comparison with an empty constant or the empty function ignores
							// the operator and tests that the item has no history row for the
							// field.
							if(operandHasForcedEmptyValue(rightOperand)){
								sql.append(convertOperandToSQLWhenHasFieldOperandFromAnotherSectionWithItemsAndAnotherOperandWithForcedEmptyValue(leftOperand));
							}else{
								sql.append(convertFieldOperandFromAnotherSectionWithItemsToSQL(leftOperand, 
										convertOperatorToSQL(operatorToken, validationExpressionVO.isPositiveSentence()), rightOperand));
							}
						}else{
							if(operandHasForcedEmptyValue(leftOperand)){
								sql.append(convertOperandToSQLWhenHasFieldOperandFromAnotherSectionWithItemsAndAnotherOperandWithForcedEmptyValue(rightOperand));	
							}else{
								sql.append(convertFieldOperandFromAnotherSectionWithItemsToSQL(rightOperand, 
										invertOperator(convertOperatorToSQL(operatorToken, validationExpressionVO.isPositiveSentence())), leftOperand));
							}
						}
						
					}else{
						// The raw token, not its SQL form, is passed so that "contains" renders
						// the right side as a quoted list.
						sql.append(convertOperandToSQL(leftOperand, operatorToken, false, false).toString());
						sql.append(convertOperatorToSQL(operatorToken, validationExpressionVO.isPositiveSentence()));
						sql.append(convertOperandToSQL(rightOperand, operatorToken, false, false).toString());
					}
				}
				
				// The first advance lands on the logic token and the loop condition's advance on
				// the next left operand; the loop ends when either finds no sibling.
				if(expressionTreeIterator.goToNextSibling()) {
					sql.append(getLogicOperator(expressionTreeIterator.get().getToken(), validationExpressionVO.isPositiveSentence()));
				}
				
			} while (expressionTreeIterator.goToNextSibling()); 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		sql.append(") ");
		return sql.toString();
}
	
	private boolean mustToChangeOperandsOrder(String operatorToken, Operand rightOperand) {
		return operatorToken.equals("contains") &&
				rightOperand instanceof ItemOperand;
	}

	/**
	 * Builds "exists(select 1 from customFieldValue CFV where CFV.entityId = I.id and (item side,
	 * operator, other side))". The inner alias CFV hides the outer join's CFV, so the custom field
	 * text from convertItemOperandToSQL reads the subquery's rows.
	 */
	private String getSqlStatementFromItemOperandWithCustomField(Operand leftOperand, String operator, Operand rightOperand, TaskExecutionManager taskExecutionManager){
		StringBuilder statement = new StringBuilder();
		statement.append("exists(select 1 from customFieldValue CFV "
				+ "where CFV.entityId = I.id and (");
		
		CustomFieldService customFieldService = new CustomFieldService(context);
		
		if(leftOperand instanceof ItemOperand){
			ItemOperand itemOperand = (ItemOperand) leftOperand;
			
			boolean customFieldHasCustomEntityRelationship = false;
			if(itemOperand.getItemField().getType() == ItemOperandFieldType.CUSTOMFIELD){
				// The attribute name must parse as a numeric custom field id; a custom-entity link
				// makes the other side render as the quoted object id of its first model.
				customFieldHasCustomEntityRelationship = customFieldService.isCustomFieldWithCustomEntityRelationship(Long.parseLong(itemOperand.getAttributeName()));
			}
			
			SqlStatement sqlStatement = convertOperandToSQL(leftOperand, operator, false, false);
			statement.append(sqlStatement.toString());
			statement.append(operator);
			if(isFieldOperandFromAnotherSectionWithItems(rightOperand, taskExecutionManager)){
				statement.append(convertFieldOperandFromAnotherSectionWithItemsWhenFirstOperandIsItemOperandToSQL(rightOperand));
			}else{
				// Passes the item side's numeric flag, so a numeric custom field is compared with
				// an unquoted decimal or integer.
				statement.append(convertOperandToSQL(rightOperand, operator, customFieldHasCustomEntityRelationship, sqlStatement.isNumericCustomField()).toString());
			}
			statement.append("))");
		}else{
			// The left side is not an item operand here, so the earlier custom-field check
			// guarantees the right one is, and this cast holds.
			ItemOperand rightItemOperand = (ItemOperand) rightOperand;
			
			boolean customFieldHasCustomEntityRelationship = false;
			if(rightItemOperand.getItemField().getType() == ItemOperandFieldType.CUSTOMFIELD){
				customFieldHasCustomEntityRelationship = customFieldService.isCustomFieldWithCustomEntityRelationship(Long.parseLong(rightItemOperand.getAttributeName()));
			}
			
			SqlStatement sqlStatement = convertOperandToSQL(rightOperand, operator, false, false);
			statement.append(sqlStatement.toString());
			// The item column is written first, so the operator is mirrored to keep the original
			// meaning.
			statement.append(invertOperator(operator));
			if(isFieldOperandFromAnotherSectionWithItems(leftOperand, taskExecutionManager)){
				statement.append(convertFieldOperandFromAnotherSectionWithItemsWhenFirstOperandIsItemOperandToSQL(leftOperand));
			}else{
				statement.append(convertOperandToSQL(leftOperand, operator, customFieldHasCustomEntityRelationship, sqlStatement.isNumericCustomField()).toString());
			}
			statement.append("))");
		}
		
		return statement.toString();
	}

	private boolean expressionContainsItemOperandWithCustomField(Operand operandLeft, Operand operandRight) {
		ItemOperand itemOperand = null;
		if(operandLeft instanceof ItemOperand){
			itemOperand = (ItemOperand)operandLeft;
			if(itemOperand.getItemField().getType() == ItemOperandFieldType.CUSTOMFIELD)
				return true;
		}
		if(operandRight instanceof ItemOperand){
			itemOperand = (ItemOperand)operandRight;
			if(itemOperand.getItemField().getType() == ItemOperandFieldType.CUSTOMFIELD)
				return true;
		}
		return false;
	}
	


	/**
	 * In a positive sentence the connector is flipped to match the flipped comparisons: "and" in
	 * any case gives " or " and any other token gives " and ". Otherwise the token is copied with
	 * a space on each side.
	 */
	private String getLogicOperator(String operatorToken, boolean isPositiveSentence) {
		if(isPositiveSentence){
			if(operatorToken.equalsIgnoreCase("and"))
				return " or ";
			else
				return " and ";
		}else{
			return " " + operatorToken + " ";
		}
	}

	/**
	 * The order of checks matters. Item operands and split functions are rendered before any value
	 * is read. After that, custom-entity values give the first model's object id quoted, or ''
	 * when there is none. Contains operators give a list, numeric custom fields give a bare
	 * decimal or, failing that, an integer, and anything else gives a quoted string.
	 */
	private SqlStatement convertOperandToSQL(Operand operand, String operatorToken, boolean hasCustomEntityRelationship, boolean isNumericCustomField) {

		if(operand instanceof ItemOperand){
			return convertItemOperandToSQL((ItemOperand)operand, operatorToken);
		}else if(operand instanceof SplitFunctionOperand){
			return new SqlStatement(false, getOperandValueWhenToListHasManyElements(operand), false);
		}

		ExpressionValue operandValue = operand.getValue();
		if(operandValue.hasValueFromCustomEntity() || hasCustomEntityRelationship){
			List<SimpleModel> list = operandValue.toModelList();
			if(list != null && !list.isEmpty()){
				SimpleModel model = list.get(0);
				StringBuilder statement = new StringBuilder();
				statement.append("'" + model.getObjectId() + "'");
				return new SqlStatement(false, statement.toString(), false);
			}else{
				return new SqlStatement(false, "''", false);
			}
		}else{
			
			if(isContainsOperator(operatorToken)){
				return new SqlStatement(false, getOperandValueWhenToListHasManyElements(operand), false);
			}else{
				if(isNumericCustomField){
					BigDecimal decimalValue = operandValue.toDecimal();
					// When both the decimal and the integer conversion give null, the value falls
					// through to the quoted default.
					if(decimalValue != null){
						return new SqlStatement(false, decimalValue.toString(), false);
					}else{
						BigInteger integerValue = operandValue.toInteger();
						if(integerValue != null){
							return new SqlStatement(false, integerValue.toString(), false);
						}
					}
				}
				
				//Default
				String value = operandValue.toString().replace("'", "''");
				// Single quotes are doubled for SQL, so O'Neil becomes 'O''Neil'.
				return new SqlStatement(false, "'" + value + "'", false);	
			}
		}
	}

	/**
	 * Produces a parenthesized list of quoted alternative ids, e.g. ids 3 and 7 give ('3','7'),
	 * after cutting off the trailing comma. A null or empty list gives a one-element list holding
	 * the value's text.
	 */
	private String getOperandValueWhenToListHasManyElements(Operand operand){
		ExpressionValue operandValue = operand.getValue();
		List<SimpleModel> list = operandValue.toList();
		String statement = "(";

		if(list != null && list.size() > 0){
			for(SimpleModel simpleModel:list){
				statement += "'" + String.valueOf(simpleModel.getAlternativeId()).replace("'", "''") + "'";
				statement += ",";
			}

			statement = statement.substring(0, statement.length() - 1);
		}else{
			statement += "'" + operandValue.toString().replace("'", "''") + "'";
		}

		statement += ")";

		return statement;
	}
	
	//Convert ITEM_OPERAND
	private SqlStatement convertItemOperandToSQL(ItemOperand operand, String operatorToken) {
		// Custom field operands return only the left half of a comparison, ending with the value
		// expression so the caller's operator and value follow. For example, id 42 of a text field
		// gives coalesce(CFV.customFieldId, 42) = 42 and coalesce(CFV.externalValue, ''). The
		// coalesce on customFieldId also keeps rows where it is null, comparing their value as ''.
		ItemOperandFieldType itemOperandType = operand.getItemField().getType();
		switch (itemOperandType) {
		case CUSTOMFIELD:
			CustomFieldService service = new CustomFieldService(context);
			CustomField customFieldSearch = new CustomField();
			customFieldSearch.setCentralId(Long.parseLong(operand.getAttributeName()));
			
			List<?> customFieldFounded = service.retrieve(customFieldSearch).getQueryResult();
			// Takes the first match for the central id; an empty result makes get(0) throw, which
			// ends the walk in createValueStatementWithExpression.
			CustomField customField = (CustomField) customFieldFounded.get(0);
			// Custom-entity data and list comparisons use internalValue. Otherwise type "N" casts
			// externalValue to a number and passes true as the last argument, and other types
			// compare externalValue as text.
			if(customField.hasDataFromCustomEntity() || isContainsOperator(operatorToken)){
				return new SqlStatement(true, "coalesce(CFV.customFieldId, " + operand.getAttributeName() + ") = " + 
						operand.getAttributeName() + " and (coalesce(CFV.internalValue, ''))", false);
			}else{
				if(customField.getType().equals("N"))
					return new SqlStatement(false, "coalesce(CFV.customFieldId, " + operand.getAttributeName() + ") = " + operand.getAttributeName() + " and cast(coalesce(CFV.externalValue, '') as number)", true);
				else
					return new SqlStatement(false, "coalesce(CFV.customFieldId, " + operand.getAttributeName() + ") = " + operand.getAttributeName() + " and coalesce(CFV.externalValue, '')", false);
			}

		default:
			return new SqlStatement(false, "I." + itemOperandType.getDatabaseTableColumn(), false);
		}
	}
	
	/**
	 * Accepts the raw "contains" token and an already translated " in " or " not in ".
	 */
	private boolean isContainsOperator(String operatorToken){
		return operatorToken.equals("contains") || operatorToken.trim().equals("in") || operatorToken.trim().equals("not in"); 
	}
	
	/**
	 * Mirrors ordering comparisons for operands written in swapped order, so " > " becomes " < "
	 * and " >= " becomes " <= ". Any other string, including " = ", " <> " and the list operators,
	 * is returned unchanged.
	 */
	private String invertOperator(String operator){
		if(operator.equals(" > ")){
			return " < ";
		}else if(operator.equals(" < ")){
			return " > ";
		}else if(operator.equals(" >= ")){
			return " <= ";
		}else if(operator.equals(" <= ")){
			return " >= ";
		}else {
			return operator; 
		}
	}

	/**
	 * Maps operator tokens to SQL with a space on each side. For a positive sentence each maps to
	 * an opposite, e.g. eq gives " <> ", gr gives " < " and contains gives " not in ". An unknown
	 * token gives an empty string.
	 */
	private String convertOperatorToSQL(String operator, boolean isPositiveSentence) {
		if(operator.equals("eq")){
			if(isPositiveSentence) 
				return " <> ";
			else
				return " = ";
		}else if(operator.equals("neq")){
			if(isPositiveSentence) 
				return " = ";
			else
				return " <> ";
		}else if(operator.equals("gr")){
			if(isPositiveSentence) 
				return " < ";
			else
				return " > ";
		}else if(operator.equals("le")){
			if(isPositiveSentence) 
				return " > ";
			else
				return " < ";
		}else if(operator.equals("greq")){
			if(isPositiveSentence) 
				return " <= ";
			else
				return " >= ";
		}else if(operator.equals("leeq")){
			if(isPositiveSentence) 
				return " >= ";
			else
				return " <= ";
		}else if(operator.equals("contains")){
			if(isPositiveSentence) 
				return " not in ";
			else
				return " in ";
		}
		
		return "";
	}
	
	/**
	 * Item operands give their I-qualified column; anything else gives null.
	 */
	protected String convertOperandToFilterForOrderBy(Operand operand){
		if(operand instanceof ItemOperand){
			ItemOperand itemOperand = (ItemOperand) operand;
			return "I." + itemOperand.getItemField().getType().getDatabaseTableColumn();
		}else{
			return null;
		}
	}
	
	/**
	 * Only split-function operands yield ids, their alternative ids in list order; otherwise the
	 * list is empty.
	 */
	protected List<String> convertOperandToIdsForOrderBy(Operand operand){
		List<String> ids = new ArrayList<String>();
		
		if(operand instanceof SplitFunctionOperand){
			ExpressionValue operandValue = operand.getValue();
			List<SimpleModel> list = operandValue.toList();
			
			if(list != null && list.size() > 0){
				for(SimpleModel simpleModel:list){
					ids.add(simpleModel.getAlternativeId());
				}
			}
		}
		
		return ids;
	}
	
	/**
	 * Reads only the first triple: ids come from the left operand and the column from the right
	 * one, so another operand shape leaves the ids empty or the filter null. With no first child,
	 * the model is returned with neither set.
	 */
	protected FilterOperatorInModel getFilterAndIdsForOrderByClause(ValidationExpressionVO validationExpressionVO, TaskExecutionManager taskExecutionManager){
		
		FilterOperatorInModel filter = new FilterOperatorInModel();
		
		OperandParser operandParser = new OperandParser(context, taskExecutionManager);
		
		ExpressionTree expressionTree = new ExpressionTree(validationExpressionVO);
		ExpressionTreeIterator expressionTreeIterator = expressionTree.createIterator();
		
		Operand leftOperand = null;
		Operand rightOperand = null;
		
		expressionTreeIterator.goDown();
		
		if(expressionTreeIterator.get() != null){
			leftOperand = operandParser.parseOperand(expressionTreeIterator.get().getToken(), validationExpressionVO);
			// Steps onto the operator node, so that nextSibling returns the right operand.
			expressionTreeIterator.goToNextSibling();
			rightOperand = operandParser.parseOperand(expressionTreeIterator.nextSibling().getToken(), validationExpressionVO);
			
			filter.setIds(convertOperandToIdsForOrderBy(leftOperand));
			filter.setFilter(convertOperandToFilterForOrderBy(rightOperand));
		}
		
		return filter;
	}
	
	protected boolean isInOperatorForValidationExpression(ValidationExpressionVO validationExpressionVO){
		ExpressionTree expressionTree = new ExpressionTree(validationExpressionVO);
		List<ExpressionTreeNode> allOperatorNodes = expressionTree.getAllOperatorNodes();
		boolean containsIn = false;
		
		for(ExpressionTreeNode node : allOperatorNodes){
			// Each operator node's symbol is resolved for the sentence's polarity, and the loop
			// stops at the first one equal to "in".
			OperatorEnumType operator = OperatorEnumType.Companion.getOperator(node.getToken());
			String expressionOperator = operator.getOperatorSymbolAccordingToPositiveOrNegativeSentence(validationExpressionVO.isPositiveSentence());
			
			if("in".equals(expressionOperator)){
				containsIn = true;
				break;
			}
		}
		
		return containsIn;
	}

	public FilterOperatorInModel getFilterOperatorInModel(ValidationExpressionVO validationExpression, TaskExecutionManager taskExecutionManager) {
		// Null when no operator resolves to "in"; otherwise the ids and the item column from the
		// first comparison.
		if(isInOperatorForValidationExpression(validationExpression)){
			return getFilterAndIdsForOrderByClause(validationExpression, taskExecutionManager);
		}else{
			return null;
		}
	}
	
	//OPERANDOS PARA EXPRESSOES ENTRE FORMULARIOS
	private boolean isFieldOperandFromAnotherSectionWithItems(Operand operand, TaskExecutionManager taskExecutionManager){
		// True only for a field operand whose field belongs to a section other than the current
		// one and whose section does not use the default item; every other operand gives false.
		if(operand instanceof FieldOperand){
			FieldOperand fieldOperand = (FieldOperand) operand;
			FieldService fieldService = new FieldService(context);
			Field field = fieldService.retrieveById(Long.parseLong(fieldOperand.getFieldId()));
			if(field.getSectionId() != taskExecutionManager.getCurrentSection().getId()){
				SectionService sectionService = new SectionService(context);
				Section associatedSection = sectionService.retrieveById(field.getSectionId());
				boolean sectionHasItem = !sectionService.sectionUsesDefaultItem(associatedSection);
				return sectionHasItem;
			}
		}
		
		return false;
	}
	
	private boolean operandHasForcedEmptyValue(Operand operand){
		// A constant whose computed text is empty, or an empty-function operand, counts as a
		// forced empty value.
		if(operand instanceof ConstantOperand){
			return TextUtils.isEmpty(operand.calculateValue().toString());
		}else if(operand instanceof EmptyFunctionOperand){
			return true;
		}
		
		return false;
	}
	
	private String convertOperandToSQLWhenHasFieldOperandFromAnotherSectionWithItemsAndAnotherOperandWithForcedEmptyValue(Operand operand){
		FieldOperand fieldOperand = (FieldOperand) operand;
		
		StringBuilder statement = new StringBuilder();
		// Gives "((select count(1) ...) = 0)", which is true when the item has no history row for
		// the field.
		statement.append("((select count(1) ");
		
		statement.append("from FIELDHISTORICAL as FH ");
		
		statement.append("where FH." + "fieldId = " + Long.parseLong(fieldOperand.getFieldId()) + " and I.id = FH.itemId");
		statement.append(") ");
		
		statement.append("= 0" + ")");
		
		return statement.toString();
	}
	
	private String convertFieldOperandFromAnotherSectionWithItemsToSQL(Operand fieldOperandFromAnotherSection, String operator, Operand operandToCompare){
		FieldOperand fieldOperand = (FieldOperand) fieldOperandFromAnotherSection;
		
		StringBuilder statement = new StringBuilder();
		// The count itself serves as the condition, non-zero meaning at least one history row
		// matches. For field 15, " > " and a plain constant 5 it gives (select count(1) from
		// FIELDHISTORICAL as FH where FH.fieldId = 15 and I.id = FH.itemId and FH.value  >  '5').
		statement.append("(select count(1) ");
		
		statement.append("from FIELDHISTORICAL as FH ");
		
		statement.append("where FH." + "fieldId = " + Long.parseLong(fieldOperand.getFieldId()) + " and I.id = FH.itemId and FH.value " + operator + " " +
				convertOperandToSQL(operandToCompare, operator, false, false).toString() + ")");
		
		return statement.toString();
	}
	
	private String convertFieldOperandFromAnotherSectionWithItemsWhenFirstOperandIsItemOperandToSQL(Operand fieldOperandFromAnotherSection){
		FieldOperand fieldOperand = (FieldOperand) fieldOperandFromAnotherSection;
		
		StringBuilder statement = new StringBuilder();
		// A scalar subquery giving one FH.value for the item, used as the value side when the
		// other side is an item custom field. With no row it yields null, and limit 1 without an
		// order picks any matching row.
		statement.append("(select FH.value ");
		
		statement.append("from FIELDHISTORICAL as FH ");
		
		statement.append("where FH." + "fieldId = " + Long.parseLong(fieldOperand.getFieldId()) + " and I.id = FH.itemId limit 1");
		statement.append(")");
		
		return statement.toString();
	}

}
