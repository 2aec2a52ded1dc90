package com.cyvavik.umovandroid.lib.expressions.operand.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * First argument (the macro name, e.g. "CURRENT_DATE" in "$M{CURRENT_DATE}") that selects an
 * Operand class. Read by OperandParser at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FormulaOperandFirstArgFilter {
	String value();
}
