package com.cyvavik.umovandroid.lib.expressions.parser;

import android.content.Context;

import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNode;
import com.cyvavik.umovandroid.lib.vo.ExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the expression parsers: holds the context and the task execution manager, and finds the
 * fields an expression reads.
 */
public class ExpressionParser {
	private Context context;
	private TaskExecutionManager taskExecutionManager;

	public ExpressionParser(Context context, TaskExecutionManager taskExecutionManager) {
		this.context = context;
		this.taskExecutionManager = taskExecutionManager;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Ids of the fields read by the expression's operands, nested operands included, each id once
	 * and in the order first met.
	 */
	public long[] getFieldsIdsOnExpressionOperands(ExpressionVO expressionVO) {
		Set<Long> ids = new LinkedHashSet<Long>();
		OperandParser operandParser = new OperandParser(context, taskExecutionManager);
		List<ExpressionTreeNode> operandNodes = new ExpressionTree(expressionVO).getAllOperandNodes();
		for (ExpressionTreeNode node : operandNodes) {
			Operand operand = operandParser.parseOperand(node.getToken(), expressionVO);
			ids.addAll(operand.getReferencedFieldIdsIncludingNestedOperands());
		}
		long[] result = new long[ids.size()];
		int i = 0;
		for (Long id : ids) {
			result[i++] = id;
		}
		return result;
	}
}
