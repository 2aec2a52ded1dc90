/*
 * Builds a tree from a flat expression string split on one separator character. Each token becomes
 * a leaf child of the current node, while "(" opens a nested group and ")" returns to that group's
 * parent. Node roles come from ExpressionTreeNode.getType, so a leaf's position decides whether it
 * is an operand or an operator. Queries walk the tree in depth-first pre-order through
 * ExpressionTreeIterator. An optional pass wraps each priority operator and its two neighbours
 * into a new branch.
 */
package com.cyvavik.umovandroid.lib.expressions.tree;

import com.cyvavik.umovandroid.lib.expressions.operator.OperatorTypes;
import com.cyvavik.umovandroid.lib.vo.ExpressionVO;

import java.util.ArrayList;
import java.util.List;

public class ExpressionTree {

  /**
   * Token-less node created by parseString; its children are the top-level tokens and groups.
   */
  private ExpressionTreeNode root;

  public ExpressionTree(ExpressionVO expression) {

    this(expression.getExpression(), expression.getExpressionSeparatorToken());
  }

  public ExpressionTree(String expression, String expressionSeparatorToken) {

    this(expression, expressionSeparatorToken, false);
  }

  public ExpressionTree(String expression, String expressionSeparatorToken, boolean pullUpOperators) {

    parseString(expression, expressionSeparatorToken, pullUpOperators);
  }

  public ExpressionTreeIterator createIterator() {

    return new ExpressionTreeIterator(root);
  }

  public List<ExpressionTreeNode> getAllOperandNodes() {
    return searchNodes(new NodeMatcher() {
      @Override
      public boolean matches(ExpressionTreeNode node) {
        return node.getType() == ExpressionTreeNodeType.OPERAND;
      }
    });
  }

  public List<ExpressionTreeNode> getAllOperatorNodes() {
    return searchNodes(new NodeMatcher() {
      @Override
      public boolean matches(ExpressionTreeNode node) {
        return node.getType() == ExpressionTreeNodeType.OPERATOR;
      }
    });
  }

  public boolean hasParentheses() {
    List<ExpressionTreeNode> parentheses = searchNodes(new NodeMatcher() {
      @Override
      public boolean matches(ExpressionTreeNode node) {
        return node.getType() == ExpressionTreeNodeType.PARENTHESES;
      }
    });
    return parentheses.size() > 0;
  }

  /**
   * Visits every node in pre-order, starting with the root itself. The root's ROOT type is
   * accepted by none of the public matchers, and the result keeps the visit order.
   */
  private List<ExpressionTreeNode> searchNodes(NodeMatcher nodeMatcher) {

    List<ExpressionTreeNode> result = new ArrayList<>();

    ExpressionTreeIterator iterator = createIterator();
    ExpressionTreeNode node = iterator.get();

    while (node != null) {

      if (nodeMatcher.matches(node)) {
        result.add(node);
      }
      node = iterator.next();
    }
    return result;
  }

  private void parseString(String expressionToParse, String expressionSeparatorToken, boolean pullUpOperators) {

    root = new ExpressionTreeNode();

    ExpressionTreeIterator iterator = createIterator();
    StringBuilder buffer = new StringBuilder();

    // Only the first character of the separator string is used, so a longer separator splits on
    // its first character and an empty one throws.
    char separativeToken = expressionSeparatorToken.charAt(0);

    for (int i = 0; i < expressionToParse.length(); i++) {

      char character = expressionToParse.charAt(i);

      if (character == separativeToken) {

        processCurrentBuffer(buffer, iterator);
        buffer = new StringBuilder();
      } else {

        buffer.append(character);
      }
    }
    // Flushes the token after the last separator even when it is empty, so "a;" with ';' yields
    // two children.
    processCurrentBuffer(buffer, iterator);

    if (pullUpOperators) {
      replacePriorityOperationsWithNewBranches();
    }
  }

  private void processCurrentBuffer(StringBuilder buffer, ExpressionTreeIterator iterator) {

    String currentToken = buffer.toString();

    if (currentToken.equals("(")) {

      // A "(" adds an empty child and moves into it. goDown then finds no children and leaves the
      // iterator there, so the following tokens become children of the new group until ")" climbs
      // back. Example with ';': "a;+;(;b;*;c;)" gives root children a, +, and a group holding b,
      // *, c.
      iterator.goTo(iterator.get().addChild());
      iterator.goDown();
    } else if (currentToken.equals(")")) {

      iterator.goUp();
    } else {

      // Any other token, including an empty one, becomes a new leaf at the end of the current
      // node.
      iterator.get().addChild().setToken(currentToken);
    }
  }

  public void replacePriorityOperationsWithNewBranches() {
    replaceOperationWithNewBranch(new TokenMatcher() {
      @Override
      public boolean matches(String token) {
        return OperatorTypes.isPriorityOperator(token);
      }
    });
  }

  /**
   * Walks the tree in pre-order from the root's first child. Each matching operator whose parent
   * still has more than three children is wrapped with its left and right neighbours into a new
   * branch. Example: children [a, p, b, q, c] where p and q both match become [{a, p, b}, q, c].
   * Here p at index 1 wraps indices 0 to 2, and q then sits in a parent of exactly three children,
   * so it is left alone.
   */
  private void replaceOperationWithNewBranch(TokenMatcher matcher) {

    ExpressionTreeIterator iterator = createIterator();

    iterator.goDown();

    while (iterator.get() != null) {

      ExpressionTreeNode node = iterator.get();

      if (node.getType() == ExpressionTreeNodeType.OPERATOR && matcher.matches(node.getToken())) {

        ExpressionTreeNode parent = node.getParent();

        // A parent of three children already forms one binary operation, so it is not wrapped
        // again. This also keeps the new branch's own operator from being wrapped a second time.
        if (parent.getChildren().size() > 3) {

          int nodeIndex = parent.getChildren().indexOf(node);

          if (nodeIndex > 0 && nodeIndex < parent.getChildren().size()) {

            int newBranchFirstIndex = nodeIndex - 1;
            int newBranchSize = 3;

            ExpressionTreeNode newBranch = parent.replaceChildrenWithNewBranch(newBranchFirstIndex, newBranchSize);
            // Moving onto the new branch makes goToNext descend into it and then continue with the
            // siblings that followed it.
            iterator.goTo(newBranch);
          }
        }
      }
      // goToNext leaves the iterator in place when the traversal is exhausted, so the loop must
      // stop here.
      if (!iterator.goToNext()) {
        break;
      }
    }
  }

}
