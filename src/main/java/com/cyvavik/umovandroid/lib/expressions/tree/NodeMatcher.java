/*
 * A test on an expression tree node, used to select nodes by a caller's rule.
 */
package com.cyvavik.umovandroid.lib.expressions.tree;

public interface NodeMatcher {
  boolean matches(ExpressionTreeNode node);
}
