package com.cyvavik.umovandroid.type;

/**
 * The kind of record an expression is converted to a SQL where clause for.
 */
public enum ExpressionToSqlDynamicDataType {
	ITEM,
	CUSTOMENTITY
}
