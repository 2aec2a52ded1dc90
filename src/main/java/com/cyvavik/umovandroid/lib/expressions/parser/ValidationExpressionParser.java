/*
 * Evaluates a validation expression to a BooleanResult and then attaches the message the user will
 * see. The public parseExpression builds a tree from the VO and hands its iterator to the private
 * recursive parseExpression. That method walks one level of sibling nodes and folds each
 * comparison into a running result, using the boolean operator token that precedes it. A leaf node
 * is read as a left-operand, operator, right-operand triplet, while a non-leaf node is entered
 * with goDown, evaluated recursively, and left with goUp. While the VO's own message is blank, a
 * shared conditions list gathers one generated text per evaluated triplet, and the generator
 * combines these into the final message.
 */
package com.cyvavik.umovandroid.lib.expressions.parser;

import android.content.Context;

import com.cyvavik.umovandroid.lib.expressions.BooleanCalculator;
import com.cyvavik.umovandroid.lib.expressions.ExpressionLog;
import com.cyvavik.umovandroid.lib.expressions.ValidationExpressionMessageGenerator;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.expressions.result.BooleanResult;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeIterator;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNode;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNodeType;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ValidationExpressionParser extends ExpressionParser {
	/**
	 * Kept so that each triplet can build its own OperandParser.
	 */
	private TaskExecutionManager taskExecutionManager;

	public ValidationExpressionParser(Context context, TaskExecutionManager taskExecutionManager) {
		super(context, taskExecutionManager);
		this.taskExecutionManager = taskExecutionManager;
	}

	public BooleanResult parseExpression(ValidationExpressionVO expressionVO) {
		ExpressionLog log = new ExpressionLog(expressionVO);
		log.beginExecution();

		ExpressionTree tree = new ExpressionTree(expressionVO);
		List<String> conditions = new ArrayList<String>();

		// The walk fills conditions as a side effect, and only when a generated message is needed.
		BooleanResult result = parseExpression(expressionVO, tree.createIterator(), conditions);

		// An invalid result keeps the error message set by the step that failed, for example the
		// incomplete-expression text.
		if (result.isValid()) {
			if (mustUseGeneratedMessage(expressionVO)) {
				ValidationExpressionMessageGenerator messageGenerator = new ValidationExpressionMessageGenerator(getContext());
				// The generator receives the collected conditions as a Vector copy.
				result.setMessage(messageGenerator.generateFinalMessage(expressionVO, result, new Vector<String>(conditions)));
			} else {
				result.setMessage(expressionVO.getValidationMessage());
			}
		}

		log.endExecution();

		return result;
	}

	/**
	 * Works through the siblings at the iterator's current level and returns the combined result.
	 * The running result starts as valid true, so an operator found before any comparison is
	 * applied against true.
	 */
	private BooleanResult parseExpression(ValidationExpressionVO expressionVO, ExpressionTreeIterator iterator, List<String> conditions) {
		BooleanResult result = BooleanResult.createValidResult(true);
		BooleanCalculator resultCalculator = new BooleanCalculator(getContext());

		while (iterator.get() != null) {
			if (iterator.get().getType() == ExpressionTreeNodeType.OPERATOR) {
				String comparisonSign = iterator.get().getToken();
				// An operator with no following sibling makes the result invalid as incomplete.
				if (iterator.goToNextSibling()) {
					BooleanResult result2 = parseValidationExpressionComparassion(expressionVO, iterator, conditions);
					// An invalid comparison replaces the running result without combining, so its
					// message is what reaches the caller.
					if (result2.isValid()) {
						result2 = resultCalculator.calculateBooleanOperation(result, comparisonSign, result2);
					}
					result = result2;
				} else {
					result = BooleanResult.createInvalidResult(LanguageService.getValue(getContext(), "expressions.messages.incompleteExpression"));
				}
			} else {
				result = parseValidationExpressionComparassion(expressionVO, iterator, conditions);
			}

			// The loop stops at the last sibling or at the first invalid result, and the remaining
			// nodes are never evaluated.
			if (!iterator.goToNextSibling() || !result.isValid()) {
				break;
			}
		}

		return result;
	}

	private BooleanResult parseValidationExpressionComparassion(ValidationExpressionVO expressionVO, ExpressionTreeIterator iterator, List<String> conditions) {
		if (iterator.get().isLeaf()) {
			return parseValidationExpressionTriplet(expressionVO, iterator, conditions);
		} else {
			return parseValidationExpressionParentheses(expressionVO, iterator, conditions);
		}
	}

	/**
	 * Reads the current node and the two nodes returned by next() as left operand, operator and
	 * right operand. If any of the three is null, the result is an invalid incomplete-expression
	 * result and no condition text is recorded.
	 */
	private BooleanResult parseValidationExpressionTriplet(ValidationExpressionVO expressionVO, ExpressionTreeIterator iterator, List<String> conditions) {
		OperandParser operandParser = new OperandParser(getContext(), taskExecutionManager);
		BooleanCalculator booleanCalculator = new BooleanCalculator(getContext());
		ValidationExpressionMessageGenerator messageGenerator = new ValidationExpressionMessageGenerator(getContext());

		ExpressionTreeNode leftOperandNode = iterator.get();
		ExpressionTreeNode operatorNode = iterator.next();
		ExpressionTreeNode rightOperandNode = iterator.next();

		BooleanResult result;

		if ((leftOperandNode != null) && (operatorNode != null) && (rightOperandNode != null)) {
			Operand leftValue = operandParser.parseOperand(leftOperandNode.getToken(), expressionVO);
			String operation = operatorNode.getToken();
			Operand rightValue = operandParser.parseOperand(rightOperandNode.getToken(), expressionVO);

			result = booleanCalculator.calculate(leftValue, operation, rightValue);
			// When the VO supplies its own message, conditions stays empty.
			if (mustUseGeneratedMessage(expressionVO)) {
				conditions.add(messageGenerator.generateMessage(expressionVO, leftValue, operation, rightValue, result));
			}
		} else {
			result = BooleanResult.createInvalidResult(LanguageService.getValue(getContext(), "expressions.messages.incompleteExpression"));
		}

		return result;
	}

	/**
	 * The goUp must follow the recursive call, because it returns the iterator to the parentheses
	 * node's level, which is where the caller's goToNextSibling continues.
	 */
	private BooleanResult parseValidationExpressionParentheses(ValidationExpressionVO expressionVO, ExpressionTreeIterator iterator, List<String> conditions) {
		iterator.goDown();

		BooleanResult result = parseExpression(expressionVO, iterator, conditions);

		iterator.goUp();

		return result;
	}

	private boolean mustUseGeneratedMessage(ValidationExpressionVO expressionVO) {
		// True for a null, empty or whitespace-only message, so a message of "  " still triggers a
		// generated one.
		return (expressionVO.getValidationMessage() == null) || (expressionVO.getValidationMessage().trim().length() == 0);
	}
}
