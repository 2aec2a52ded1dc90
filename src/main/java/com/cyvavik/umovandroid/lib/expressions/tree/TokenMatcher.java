/*
 * A test on a token string, used to select tokens by a caller's rule.
 */
package com.cyvavik.umovandroid.lib.expressions.tree;

public interface TokenMatcher {
  boolean matches(String token);
}
