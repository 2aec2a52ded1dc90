/*
 * Node of an n-ary expression tree that is either a leaf carrying a token or a branch with an
 * ordered child list and no token. Adding a child clears the node's token, and setting a non-null
 * token drops its children, which keeps the two states apart. getType derives a node's role from
 * its place in the tree: whether it has a parent, whether it has children, and whether its index
 * among its siblings is even or odd.
 */
package com.cyvavik.umovandroid.lib.expressions.tree;

import java.util.ArrayList;
import java.util.List;

public class ExpressionTreeNode {

  private ExpressionTreeNode parent;

  /**
   * getChildren returns this list itself, so callers see and can alter the live children.
   */
  private List<ExpressionTreeNode> children = new ArrayList<>();

  private String token;

  @Override
  public String toString() {
    if (isLeaf()) {
      if (token == null) {
        return "null token";
      } else {
        return "\"" + token + "\"";
      }
    } else {
      StringBuilder result = new StringBuilder();

      result.append("{ (" + children.size() + " children): [ ");

      for (ExpressionTreeNode child : children) {
        result.append(child.toString() + " ");
      }
      result.append("] }");

      return result.toString();
    }
  }

  public ExpressionTreeNode getParent() {
    return parent;
  }

  public List<ExpressionTreeNode> getChildren() {
    return children;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;

    if (token != null) {
      children = new ArrayList<>();
    }
  }

  public boolean isLeaf() {
    return children.size() == 0;
  }

  public ExpressionTreeNodeType getType() {

    if (parent == null) {
      return ExpressionTreeNodeType.ROOT;
    } else if (!isLeaf()) {
      return ExpressionTreeNodeType.PARENTHESES;
    } else if (parent.children.indexOf(this) % 2 == 0) {
      return ExpressionTreeNodeType.OPERAND;
    } else {
      return ExpressionTreeNodeType.OPERATOR;
    }
  }

  public ExpressionTreeNode addChild() {
    return insertChildAt(children.size());
  }

  public ExpressionTreeNode insertChildAt(int index) {
    ExpressionTreeNode newNode = new ExpressionTreeNode();
    insertChild(newNode, index);
    return newNode;
  }

  public ExpressionTreeNode replaceChildrenWithNewBranch(int from, int count) {

    ExpressionTreeNode newChild = insertChildAt(from);
    // The new node now sits at from, so the nodes to move start at from + 1. Copying the sublist
    // first avoids changing the list while reading it. Example: from 2 and count 3 on [a, o, b, q,
    // c] gives [a, o, {b, q, c}].
    List<ExpressionTreeNode> childsToBeMoved = new ArrayList<>(children.subList(from + 1, from + count + 1));

    for (ExpressionTreeNode oldChild : childsToBeMoved) {
      children.remove(oldChild);
      newChild.insertChild(oldChild, newChild.children.size());
    }
    return newChild;
  }

  private void insertChild(ExpressionTreeNode child, int index) {
    setToken(null);
    child.parent = this;
    children.add(index, child);
  }

}
