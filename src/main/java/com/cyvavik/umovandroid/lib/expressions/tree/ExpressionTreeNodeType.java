/*
 * The kind of each node in an expression tree, one value per kind.
 */
package com.cyvavik.umovandroid.lib.expressions.tree;

public enum ExpressionTreeNodeType {
  ROOT, OPERAND, OPERATOR, PARENTHESES
}
