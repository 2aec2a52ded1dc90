/*
 * Maps operator codes to the symbols used when writing a condition, with an opposite symbol for
 * negated sentences.
 */
package com.cyvavik.umovandroid.type

enum class OperatorEnumType(val operatorType: String, private val symbol: String, private val negatedSymbol: String) {

    EQUAL("eq", "=", "<>"),

    NOT_EQUAL("neq", "<>", "="),

    GREATER("gr", ">", "<="),

    LESS("le", "<", ">="),

    GREATER_OR_EQUAL("greq", ">=", "<"),

    LESS_OR_EQUAL("leeq", "<=", ">"),

    CONTAINS("contains", "in", "not in"),

    AND("and", "and", "or"),

    OR("or", "or", "and"),

    /**
     * Serves as the fallback result of getOperator, with empty symbols.
     */
    NOT_OPERATOR("", "", "");

    /**
     * For example, GREATER gives ">" normally and "<=" when negated, and AND turns into "or",
     * matching the negation of the whole condition.
     */
    fun getOperatorSymbolAccordingToPositiveOrNegativeSentence(negativeSentence: Boolean): String {
        return if (negativeSentence) {
            negatedSymbol
        } else {
            symbol
        }
    }

    companion object {
        /**
         * An unknown code returns NOT_OPERATOR instead of null, so callers always receive an
         * entry.
         */
        fun getOperator(operatorType: String): OperatorEnumType {
            for (operator in values()) {
                if (operator.operatorType == operatorType) {
                    return operator
                }
            }
            return NOT_OPERATOR
        }
    }

}
