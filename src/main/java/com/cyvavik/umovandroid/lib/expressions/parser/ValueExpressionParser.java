/*
 * Evaluates a value expression tree to an ArithmeticalResult. The private parseExpression walks
 * one level of siblings and remembers the last operator token it saw. It applies that operator
 * between the running result and each later value node, in sibling order. A leaf value is parsed
 * through OperandParser, and a non-leaf value is evaluated recursively between goDown and goUp.
 * When a component is given, every level's valid result, including nested ones, has its string
 * reformatted by that component.
 */
package com.cyvavik.umovandroid.lib.expressions.parser;

import android.content.Context;

import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.ArithmeticalCalculator;
import com.cyvavik.umovandroid.lib.expressions.ExpressionLog;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.expressions.operand.constantOperand.ConstantOperand;
import com.cyvavik.umovandroid.lib.expressions.result.ArithmeticalResult;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeIterator;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNode;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNodeType;
import com.cyvavik.umovandroid.lib.vo.ValueExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

public class ValueExpressionParser extends ExpressionParser {
	private TaskExecutionManager taskExecutionManager;

	public ValueExpressionParser(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
		this.taskExecutionManager = taskExecutionManager;
	}

	public ArithmeticalResult parseExpression(ValueExpressionVO expressionVO, TTComponent component) {
		ExpressionLog log = new ExpressionLog(expressionVO);
		log.beginExecution();

		ArithmeticalResult result = parseExpression(expressionVO, component, new ExpressionTree(expressionVO).createIterator());

		log.endExecution();

		return result;
	}

	/**
	 * localResult starts as a valid blank value, so an empty level yields a blank but valid
	 * result.
	 */
	private ArithmeticalResult parseExpression(ValueExpressionVO expressionVO, TTComponent component, ExpressionTreeIterator iterator) {
		ArithmeticalResult localResult = ArithmeticalResult.createValidAndBlankResult();

		String operator = null;

		while (iterator.get() != null) {
			// OPERAND, PARENTHESES and ROOT nodes all count as values, while node types other than
			// these and OPERATOR are skipped.
			if ((iterator.get().getType() == ExpressionTreeNodeType.OPERAND) || (iterator.get().getType() == ExpressionTreeNodeType.PARENTHESES) || (iterator.get().getType() == ExpressionTreeNodeType.ROOT)) {
				ArithmeticalResult result;
				if (iterator.get().isLeaf()) {
					result = calculateArithmeticalResultFromOperandNode(iterator.get(), expressionVO);
				} else {
					iterator.goDown();

					result = parseExpression(expressionVO, component, iterator);

					iterator.goUp();
				}

				// The first value has no operator yet, so it becomes localResult unchanged. An
				// invalid value skips the combination and ends the loop below.
				if ((operator != null) && (result.isValid())) {
					result = calculateWithLeftAndRightValues(localResult, operator, result, expressionVO);
				}

				localResult = result;

			} else if (iterator.get().getType() == ExpressionTreeNodeType.OPERATOR) {
				// The operator is never cleared, so a later value with no operator of its own
				// reuses the previous one.
				operator = iterator.get().getToken();
			}

			if (!iterator.goToNextSibling() || !localResult.isValid()) {
				break;
			}
		}

		// This also runs in the recursive calls, so a parenthesised value is already formatted by
		// the component before it is combined at the outer level.
		if (localResult.isValid() && (component != null)) {
			ExpressionValue value = localResult.getValue();
			value.setStringValue(component.getFormattedResult(value.toString()));
		}

		return localResult;
	}

	/**
	 * An invalid operand gives an invalid result that carries the operand's own message. When the
	 * VO asks for it, a valid blank value becomes "0"; for example, an empty field in "field + 5"
	 * evaluates as 0 + 5.
	 */
	private ArithmeticalResult calculateArithmeticalResultFromOperandNode(ExpressionTreeNode operandNode, ValueExpressionVO expressionVO) {
		OperandParser operandParser = new OperandParser(getContext(), taskExecutionManager);
		Operand operand = operandParser.parseOperand(operandNode.getToken(), expressionVO);

		ArithmeticalResult result;

		if (operand.getValue().isValid()) {
			result = ArithmeticalResult.createValidResult(operand.getValue());
			//caso a formula deva converter o campo nullo para zero e o valor seja vazio...
			if (expressionVO.mustConvertEmptyValuesToZero() && result.getValue().isBlankValue()) {
				result = ArithmeticalResult.createValidResult(new ExpressionValue(null,	"0"));
			}
		} else {
			result = ArithmeticalResult.createInvalidResult(operand.createInvalidOperandMessage());
		}

		return result;
	}

	private ArithmeticalResult calculateWithLeftAndRightValues(ArithmeticalResult leftResult, String operator, ArithmeticalResult rightResult, ValueExpressionVO expressionVO) {
		ArithmeticalCalculator resultCalculator = new ArithmeticalCalculator(getContext());

		// Both sides are reduced to their strings and wrapped as constants, so the calculator
		// parses the formatted text again. The convert-empty flag is passed through to it as well.
		Operand leftValue = new ConstantOperand(leftResult.getValue().toString());
		Operand rightValue = new ConstantOperand(rightResult.getValue().toString());

		return resultCalculator.calculate(leftValue, operator, rightValue, expressionVO.mustConvertEmptyValuesToZero());
	}
}
