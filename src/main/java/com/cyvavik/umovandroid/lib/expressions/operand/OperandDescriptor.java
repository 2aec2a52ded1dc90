/*
 * Pairs an operand's type code with its argument list. The constants name the codes, mostly single
 * letters, that set apart the kinds of operand such as fields, functions and connectors.
 */
package com.cyvavik.umovandroid.lib.expressions.operand;

import java.util.Vector;

public class OperandDescriptor {
	public static final String TYPE_CONSTANT = "";
	public static final String TYPE_CONNECTOR = "O";
	public static final String TYPE_FUNCTION = "M";
	public static final String TYPE_FIELD = "F";
	public static final String TYPE_ENTITY_CUSTOM_FIELD = "E";
	public static final String TYPE_PERSON = "P";
	public static final String TYPE_ITEM = "I";
	public static final String TYPE_TASK = "T";
	public static final String TYPE_LOCATION = "L";
	public static final String TYPE_GROUP = "G";
	public static final String TYPE_SUBGROUP = "S";
	public static final String TYPE_DEVICE = "D";
	public static final String TYPE_CUSTOM_ENTITY = "C";
	
	private String type;
	/**
	 * Raw Vector, so element types are not checked here; callers must know what each type code
	 * expects.
	 */
	private Vector args;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Vector getArgs() {
		return args;
	}

	public void setArgs(Vector args) {
		this.args = args;
	}
}
