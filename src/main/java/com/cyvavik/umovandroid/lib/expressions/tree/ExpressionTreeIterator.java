/*
 * Cursor over ExpressionTreeNode trees that moves between a parent, its first child and the
 * following siblings, with goToNext giving depth-first pre-order. The go methods return whether
 * they moved and leave the cursor unchanged when they cannot. next and nextSibling return the new
 * node, or null when they cannot move.
 */
package com.cyvavik.umovandroid.lib.expressions.tree;

public class ExpressionTreeIterator {

  private ExpressionTreeNode current;

  public ExpressionTreeIterator(ExpressionTreeNode current) {
    this.current = current;
  }

  public ExpressionTreeNode get() {
    return current;
  }

  public void goTo(ExpressionTreeNode newLocation) {
    current = newLocation;
  }

  public ExpressionTreeNode nextSibling() {
    return goToNextSibling() ? current : null;
  }

  public ExpressionTreeNode next() {
    
    return goToNext() ? current : null;
  }

  public boolean goToNextSibling() {

    // Sibling position is found with indexOf, so each step costs time linear in the number of
    // siblings.
    if (current != null && current.getParent() != null) {

      @SuppressWarnings("all") int currentLocation = current.getParent().getChildren().indexOf(current) + 1;

      if (currentLocation < current.getParent().getChildren().size()) {

        current = current.getParent().getChildren().get(currentLocation);
        return true;
      }
    }
    return false;
  }

  public boolean goToNext() {

    // Pre-order order of preference: first child, else next sibling, else the next sibling of the
    // nearest ancestor that has one.
    boolean wentDown = goDown();

    if (!wentDown && !goToNextSibling()) {

      ExpressionTreeNode temp = current;

      // climb up until an ancestor with a following sibling is found
      while (temp != null && temp.getParent() != null) {

        @SuppressWarnings("all") int currentLocation = temp.getParent().getChildren().indexOf(temp) + 1;

        if (currentLocation < temp.getParent().getChildren().size()) {

          current = temp.getParent().getChildren().get(currentLocation);
          return true;
        }
        temp = temp.getParent();
      }

      // Climbing reached a parentless node, so every node has been visited; current still points
      // at the last node visited.
      return false;
    }
    return true;
  }

  public boolean goDown() {

    if (current != null && current.getChildren().size() > 0) {

      current = current.getChildren().get(0);
      return true;
    } else {
      return false;
    }
  }

  public boolean goUp() {
    if (current != null && current.getParent() != null) {
      current = current.getParent();
      return true;
    } else {
      return false;
    }
  }

}
