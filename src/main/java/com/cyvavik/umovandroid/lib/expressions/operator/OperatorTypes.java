package com.cyvavik.umovandroid.lib.expressions.operator;

/**
 * Operators of value expressions. Multiplication ("*" or "x") and division are computed before
 * addition, subtraction and concatenation when the tree pulls them up.
 */
public class OperatorTypes {

	public static final String SUM = "+";
	public static final String SUBTRACTION = "-";
	public static final String MULTIPLICATION = "*";
	public static final String MULTIPLICATION_ALIAS = "x";
	public static final String DIVISION = "/";
	public static final String CONCATENATION = "..";

	public static boolean isPriorityOperator(String operator) {
		return MULTIPLICATION.equals(operator) || MULTIPLICATION_ALIAS.equals(operator) || DIVISION.equals(operator);
	}
}
