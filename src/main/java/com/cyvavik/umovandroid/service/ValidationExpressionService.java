/*
 * Wraps ValidationExpressionDAO with deletes and lookups by activity, section and field, and adds
 * two checks that parse stored expressions. Each check builds an ExpressionTree from a
 * ValidationExpressionVO, takes its operand nodes and turns each node's token into an Operand with
 * OperandParser. One check gathers the field types of item operands. The other tells whether a
 * list field's filter expression references a given field id.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ValidationExpressionDAO;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperandFieldType;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNode;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Section;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ValidationExpressionService extends CrudService<ValidationExpressionVO> {
    /**
     * Same DAO instance the CrudService base holds, cast once so the DAO-specific queries below
     * can be called directly.
     */
    private ValidationExpressionDAO validationExpressionDAO;

    public ValidationExpressionService(Context context) {
        super(new ValidationExpressionDAO(context));
        validationExpressionDAO = (ValidationExpressionDAO) getDAO();
    }

    public DataResult<ValidationExpressionVO> deleteByActivityId(long activityId) {
        return validationExpressionDAO.deleteByActivityId(activityId);
    }

    public DataResult<ValidationExpressionVO> deleteBySectionId(long sectionId) {
        return validationExpressionDAO.deleteBySectionId(sectionId);
    }

    public DataResult<ValidationExpressionVO> deleteByFieldId(long fieldId) {
        return validationExpressionDAO.deleteByFieldId(fieldId);
    }

    /**
     * True when the DAO counts at least one record for this section's id. It passes the same fixed
     * arguments as retrieveExpressionsThatHideItemsOfSection, so keep the two calls in step.
     */
    public boolean thereAreValidationExpressionsThatHideItemsForSection(Section section) {
        return validationExpressionDAO.getRecordsCount(
                2,
                section.getId(),
                3,
                2) > 0;
    }

    /**
     * Returns the records whose count the method above tests.
     */
    public DataResult<ValidationExpressionVO> retrieveExpressionsThatHideItemsOfSection(long sectionId) {
        return validationExpressionDAO.retrieve(
                2,
                sectionId,
                3,
                2);
    }

    /**
     * Parses every operand of every given expression and collects the field type of each
     * ItemOperand; other operand kinds are skipped. The HashSet drops repeats, so two fields of
     * the same type give one entry, and an empty list gives an empty set. One parser, built with a
     * null TaskExecutionManager, is reused for all expressions.
     */
    public Set<ItemOperandFieldType> getItemFieldsUsedByValidationExpressions(List<ValidationExpressionVO> validationExpressions) {
        Set<ItemOperandFieldType> fieldTypes = new HashSet<>();
        OperandParser operandParser = new OperandParser(getContext(), null);
        for (ValidationExpressionVO validationExpression : validationExpressions) {
            ExpressionTree expressionTree = new ExpressionTree(validationExpression);
            List<ExpressionTreeNode> operandNodes = expressionTree.getAllOperandNodes();

            for (ExpressionTreeNode node : operandNodes) {
                Operand operand = operandParser.parseOperand(node.getToken(), validationExpression);
                if (operand instanceof ItemOperand) {
                    fieldTypes.add(((ItemOperand) operand).getItemField().getType());
                }
            }
        }
        return fieldTypes;
    }

    public DataResult<ValidationExpressionVO> retrieveExpressionsToFilterByFieldId(long fieldId) {
        return validationExpressionDAO.retrieveExpressionsToFilterByFieldId(fieldId);
    }

    public void deleteDuplicatedExpressionsForMomentBeforeShowField(List<ValidationExpressionVO> expressions) {
        validationExpressionDAO.deleteDuplicatedExpressionsForMomentBeforeShowField(expressions);
    }

    /**
     * Only a field whose type is "L" is checked; any other type returns false without a query.
     * Only the first expression the DAO returns is examined. Each operand's referenced field ids,
     * nested operands included, are searched for otherField. The first match returns true, and a
     * null id list is skipped. The long argument is boxed to Long for contains, which compares by
     * value.
     */
    public boolean doesFieldFilterListContentByOtherField(Field listField, long otherField, TaskExecutionManager manager) {
        String fieldType = listField.getFieldType();
        if (fieldType.equals("L")) {
            DataResult<ValidationExpressionVO> result =
                    validationExpressionDAO.retrieveExpressionsThatFilterListContentOfFieldId(listField.getId());

            List<ValidationExpressionVO> expressions = result.getQueryResult();
            if (expressions.size() > 0) {
                ValidationExpressionVO validationExpression = expressions.get(0);
                ExpressionTree expressionTree = new ExpressionTree(validationExpression);
                List<ExpressionTreeNode> operandNodes = expressionTree.getAllOperandNodes();
                OperandParser operandParser = new OperandParser(getContext(), manager);
                for (ExpressionTreeNode node : operandNodes) {
                    Operand operand = operandParser.parseOperand(node.getToken(), validationExpression);
                    List<Long> referencedFieldId = operand.getReferencedFieldIdsIncludingNestedOperands();
                    if (referencedFieldId != null && referencedFieldId.contains(otherField)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean thereIsValidationExpressionByField(long fieldId) {
        return validationExpressionDAO.thereIsValidationExpressionByField(fieldId);
    }

}
