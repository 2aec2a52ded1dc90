package com.cyvavik.umovandroid.lib.expressions.operand.item;

/**
 * Thrown when an item operand is evaluated while no item (or only the default item) is current.
 */
public class NoCurrentItemException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoCurrentItemException() {
		super("There is no current item");
	}
}
