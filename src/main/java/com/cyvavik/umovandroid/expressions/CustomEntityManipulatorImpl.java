package com.cyvavik.umovandroid.expressions;

/**
 * Handle on custom entities that a custom entity operand can be given; the operand reads entries
 * through CustomEntityEntryManipulator.
 */
public class CustomEntityManipulatorImpl {
}
