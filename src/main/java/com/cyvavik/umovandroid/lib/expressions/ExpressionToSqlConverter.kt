/*
 * Turns a parsed validation expression into pieces of an SQL WHERE clause. One operand class,
 * chosen by the dynamic data type, renders itself as a column clause, and every other operand is
 * rendered as an SQL literal. canConvertExpressionToSQLWhereClause rejects nested dynamic
 * operands, dynamic operands that cannot be converted, operators without an SQL symbol, and
 * parentheses. Both the check walk and the conversion walk parse tokens through the shared
 * OperandParser and swap sides for "in" with a dynamic right operand, so each check applies to the
 * side that gets converted.
 */
package com.cyvavik.umovandroid.lib.expressions

import android.content.Context

import com.cyvavik.umovandroid.dao.customcriteria.SqlStatement
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue
import com.cyvavik.umovandroid.lib.expressions.operand.Operand
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser
import com.cyvavik.umovandroid.lib.expressions.operand.customEntity.CustomEntityOperand
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperand
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree
import com.cyvavik.umovandroid.lib.vo.SimpleModel
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.service.CustomFieldService
import com.cyvavik.umovandroid.type.ExpressionToSqlDynamicDataType
import com.cyvavik.umovandroid.type.OperatorEnumType
import com.cyvavik.umovandroid.util.SqlTextFormatter

class ExpressionToSqlConverter(
    private var context: Context,
    private var taskExecutionManager: TaskExecutionManager?
) {
    /**
     * Shared by every check and conversion here, so they all parse tokens the same way.
     */
    private var operandParser: OperandParser = OperandParser(context, taskExecutionManager)

    fun canConvertExpressionToSQLWhereClause(
        validationExpression: ValidationExpressionVO,
        dynamicDataType: ExpressionToSqlDynamicDataType
    ): Boolean {
        val expressionContainsDynamicOperand = expressionContainsNestedOperandOfDynamicDataType(
            validationExpression,
            dynamicDataType
        )
        val selectedDynamicOperandCanBeConverted =
            expressionDynamicOperandsCanBeConverted(validationExpression, dynamicDataType)
        val containsAnInvalidOperator = !areAllOperatorsConvertibleToSQL(validationExpression)
        // Parentheses are refused because both walks read only one flat level of the tree.
        val containsParentheses = ExpressionTree(validationExpression).hasParentheses()
        return !expressionContainsDynamicOperand && selectedDynamicOperandCanBeConverted && !containsAnInvalidOperator && !containsParentheses
    }

    /**
     * Returns list entries instead of one string. Each condition is one entry and each logical
     * operator between conditions is its own space-padded entry, so two conditions joined by one
     * operator give three entries.
     */
    fun convertExpressionToSQLWhereClause(
        validationExpression: ValidationExpressionVO,
        dynamicDataType: ExpressionToSqlDynamicDataType
    ): ArrayList<String> {
        val result = ArrayList<String>()
        val expressionTree = ExpressionTree(validationExpression)
        val iterator = expressionTree.createIterator()
        // Moves to the first child. The loop reads siblings in the order operand, operator,
        // operand, with one logical operator before each later condition.
        iterator.goDown()
        var isFirstIteration = true
        while (iterator.get() != null) {
            var logicalOperator: String? = null
            // From the second condition on, the iterator sits on the logical operator left by the
            // previous step, so that operator is read and stepped over before the next triple.
            if (!isFirstIteration) {
                logicalOperator = iterator.get().token
                iterator.goToNextSibling()
            }
            val firstOperand = iterator.get().token
            val sqlOperator = iterator.nextSibling().token
            var secondOperand = iterator.nextSibling().token
            if (logicalOperator != null) {
                logicalOperator =
                    convertOperatorToSQLOperator(logicalOperator, validationExpression.isPositiveSentence)
            }
            // Despite its name, this holds the converted SQL operator symbol, which also decides
            // the swap and how the right value is rendered.
            val isOperatorContainsAndSecondOperandIsDynamic =
                convertOperatorToSQLOperator(sqlOperator, validationExpression.isPositiveSentence)
            var leftOperand: String
            var rightOperand: String
            // With "in" and a dynamic second operand, the dynamic operand goes to the left side
            if (shouldInvertOperandWhenOperatorContainsAndSecondOperandIsDynamic(
                    isOperatorContainsAndSecondOperandIsDynamic,
                    secondOperand,
                    validationExpression,
                    dynamicDataType
                )
            ) {
                leftOperand = secondOperand
                rightOperand = firstOperand
            } else {
                leftOperand = firstOperand
                rightOperand = secondOperand
            }

            val leftOperandConverted = convertOperandToSQL(
                leftOperand,
                true,
                isOperatorContainsAndSecondOperandIsDynamic,
                validationExpression,
                dynamicDataType,
                false
            )
            // Receives the left side's custom-entity flag, so that a right value beside a custom
            // field tied to a custom entity is rendered as an object id.
            val rightOperandConverted = convertOperandToSQL(
                rightOperand,
                false,
                isOperatorContainsAndSecondOperandIsDynamic,
                validationExpression,
                dynamicDataType,

                leftOperandConverted.isFromCustomFieldFromCustomEntity
            )

            if (logicalOperator != null) {
                logicalOperator = " $logicalOperator "
                result.add(logicalOperator)
            }

            result.add("$leftOperandConverted $isOperatorContainsAndSecondOperandIsDynamic $rightOperandConverted")

            isFirstIteration = false
            // Stops when no sibling follows the second operand, that is, after the last condition.
            if (!iterator.goToNextSibling()) {
                break
            }
        }
        return result
    }

    /**
     * The first flag of the result marks a custom field related to a custom entity. A token that
     * fails to parse yields an empty statement with both flags false.
     */
    fun convertOperandToSQL(
        operandAsString: String,
        isLeftOperand: Boolean,
        usedWithSQLOperator: String,
        validationExpression: ValidationExpressionVO,
        dynamicDataType: ExpressionToSqlDynamicDataType,
        isFromCustomFieldFromCustomEntity: Boolean
    ): SqlStatement {
        val customSQLOperandClass = getOperandClassToConvertToDynamicSQL(dynamicDataType)
        val operand = operandParser.parseOperand(operandAsString, validationExpression)
            ?: return SqlStatement(false, "", false)
        var isConvert: Boolean
        // Only an operand of exactly the dynamic class renders itself as a clause for its side;
        // every other operand is rendered from its value.
        return if (customSQLOperandClass != null && customSQLOperandClass == operand.javaClass) {
            val customEntityOp = operand as CustomEntityOperand
            // True only for a custom field that CustomFieldService reports as related to a custom
            // entity; plain fields give false.
            if (customEntityOp.fieldIsCustomField()) {
                val customFieldService: CustomFieldService =
                    CustomFieldService(context)
                isConvert =
                    customFieldService.isCustomFieldWithCustomEntityRelationship(customEntityOp.customFieldId.toLong())
            } else {
                isConvert = false
            }
            val convertedToSQL = operand.convertToSQLClause(isLeftOperand)
            SqlStatement(isConvert, convertedToSQL, false)
        } else {
            val value = operand.value
            val valueConverted = convertExpressionValueToSQLValue(
                value,
                usedWithSQLOperator,
                isFromCustomFieldFromCustomEntity
            )
            SqlStatement(false, valueConverted, false)
        }
    }

    /**
     * The checks run in order and the first match decides the rendering.
     */
    fun convertExpressionValueToSQLValue(
        expressionValue: ExpressionValue,
        usedWithSqlOperator: String,
        isFromCustomFieldFromCustomEntity: Boolean
    ): String {
        // Compared without trimming. Models with a null internal value are skipped, so three
        // models of which one has none give a parenthesized list of two ids.
        if (usedWithSqlOperator == "in") {
            val ids = ArrayList<String>()
            for (customEntityIntegrationModel in expressionValue.toModelList()) {
                if (customEntityIntegrationModel.internalValue == null) continue
                if (isFromCustomFieldFromCustomEntity) {
                    ids.add(customEntityIntegrationModel.objectId.toString())
                } else {
                    ids.add(customEntityIntegrationModel.getInternalValue())
                }
            }
            return "(" + SqlTextFormatter.convertArrayToSQLList(ids) + ")"
        }
        if (expressionValue.hasValueFromCustomEntity()) {
            val customEntityValue =
                expressionValue.toModelList().get(0)
            // A stored id of 0 falls back to objectId, and a null first model gives an empty
            // string before formatting.
            val id = if ((customEntityValue != null))
                (if ((customEntityValue.id == 0L)) customEntityValue.objectId.toString() else customEntityValue.id.toString())
            else
                ""
            return SqlTextFormatter.formatToSql(id)
        }
        if (expressionValue.isYearMonthDayValue) {
            return SqlTextFormatter.formatDateToSql(expressionValue.toDate())
        }
        // Uses only the first element's objectId and ignores any others.
        if (isFromCustomFieldFromCustomEntity && !expressionValue.toList().isEmpty()) {
            val objectId = (expressionValue.toList().get(0) as SimpleModel).objectId
            return SqlTextFormatter.formatToSql(objectId)
        }
        return SqlTextFormatter.formatToSql(expressionValue.toString())
    }

    /**
     * Types other than CUSTOMENTITY and ITEM map to null, and then no operand counts as dynamic.
     */
    fun getOperandClassToConvertToDynamicSQL(type: ExpressionToSqlDynamicDataType): Class<Operand?>? {
        if (type == ExpressionToSqlDynamicDataType.CUSTOMENTITY) return CustomEntityOperand::class.java as Class<Operand?>
        else if (type == ExpressionToSqlDynamicDataType.ITEM) return ItemOperand::class.java as Class<Operand?>

        return null
    }

    /**
     * True as soon as any parsed operand holds a nested operand of exactly the dynamic class.
     * Operands that fail to parse or have no nested operands are skipped, and a null class always
     * gives false.
     */
    fun expressionContainsNestedOperandOfDynamicDataType(
        validationExpression: ValidationExpressionVO,
        dynamicDataType: ExpressionToSqlDynamicDataType
    ): Boolean {
        val operandsNodes = ExpressionTree(validationExpression).allOperandNodes
        val customSQLOperandClass = getOperandClassToConvertToDynamicSQL(dynamicDataType)
        for (operandNode in operandsNodes) {
            val operand = operandParser.parseOperand(operandNode.token, validationExpression)
            if (operand == null) continue
            val nestedOperands = operand.nestedOperands
            if (nestedOperands == null) continue

            for (nestedOperand in nestedOperands) {
                if (customSQLOperandClass != null && nestedOperand.javaClass == customSQLOperandClass) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * Fails on the first operator whose token is blank or that maps to a blank SQL symbol; an
     * expression with no operators passes.
     */
    fun areAllOperatorsConvertibleToSQL(validationExpression: ValidationExpressionVO): Boolean {
        val operatorsNodes = ExpressionTree(validationExpression).allOperatorNodes

        for (operatorNode in operatorsNodes) {
            if (operatorNode.token.isBlank() || convertOperatorToSQLOperator(
                    operatorNode.token,
                    validationExpression.isPositiveSentence
                ).isBlank()
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Follows the same walk as convertExpressionToSQLWhereClause but steps over the logical
     * operator without reading it, so each side is checked in the position where it will be
     * converted.
     */
    fun expressionDynamicOperandsCanBeConverted(
        validationExpression: ValidationExpressionVO,
        dynamicDataType: ExpressionToSqlDynamicDataType
    ): Boolean {
        val expressionTree = ExpressionTree(validationExpression)
        val iterator = expressionTree.createIterator()
        val dynamicOperandClassToConvertToSQL =
            getOperandClassToConvertToDynamicSQL(dynamicDataType)
        iterator.goDown()
        var isFirstIteration = true
        while (iterator.get() != null) {
            if (!isFirstIteration) {
                iterator.goToNextSibling()
            }
            var firstOperand = iterator.get().token
            val sqlOperator = iterator.nextSibling().token
            var secondOperand = iterator.nextSibling().token

            // A blank token anywhere in the triple rejects the whole expression.
            if (firstOperand.isBlank() || sqlOperator.isBlank() || secondOperand.isBlank()) {
                return false
            }

            val convertedSQLOperator =
                convertOperatorToSQLOperator(sqlOperator, validationExpression.isPositiveSentence)
            if (shouldInvertOperandWhenOperatorContainsAndSecondOperandIsDynamic(
                    convertedSQLOperator,
                    secondOperand,
                    validationExpression,
                    dynamicDataType
                )
            ) {
                val t = firstOperand
                firstOperand = secondOperand
                secondOperand = t
            }

            val leftOperand = operandParser.parseOperand(firstOperand, validationExpression)
            val rightOperand = operandParser.parseOperand(secondOperand, validationExpression)

            // Each side is checked with its own side flag, because canBeConvertedToSQLClause
            // depends on the side.
            if (isOperandInvalidToConvertToSQL(
                    leftOperand,
                    dynamicOperandClassToConvertToSQL,
                    true
                )
            ) {
                return false
            } else if (isOperandInvalidToConvertToSQL(
                    rightOperand,
                    dynamicOperandClassToConvertToSQL,
                    false
                )
            ) {
                return false
            }

            isFirstIteration = false

            if (!iterator.goToNextSibling()) {
                break
            }
        }
        return true
    }

    fun convertOperatorToSQLOperator(operator: String, isPositiveSentence: Boolean): String {
        return OperatorEnumType.getOperator(operator)
            .getOperatorSymbolAccordingToPositiveOrNegativeSentence(isPositiveSentence)
    }

    /**
     * Compares the trimmed operator with "in". For that operator the non-null assertion throws if
     * the type maps to no class. The class match is exact, so a subclass of the dynamic class
     * causes no swap.
     */
    fun shouldInvertOperandWhenOperatorContainsAndSecondOperandIsDynamic(
        operator: String,
        secondOperandAsString: String,
        validationExpression: ValidationExpressionVO,
        type: ExpressionToSqlDynamicDataType
    ): Boolean {
        val rightOperand = operandParser.parseOperand(secondOperandAsString, validationExpression)

        if (operator.trim() == "in") {
            val customSQLOperandClass = getOperandClassToConvertToDynamicSQL(type)
            if (customSQLOperandClass!! == rightOperand.javaClass) {
                return true
            }
        }
        return false
    }

    /**
     * An operand of any other class is accepted as long as it parsed.
     */
    fun isOperandInvalidToConvertToSQL(
        operand: Operand?,
        dynamicOperandClassToConvertToSQL: Class<Operand?>?,
        isLeftOperand: Boolean
    ): Boolean {
        return operand == null || (operand.javaClass == dynamicOperandClassToConvertToSQL && !operand.canBeConvertedToSQLClause(
            isLeftOperand
        ))
    }
}
