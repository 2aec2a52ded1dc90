/*
 * Supplies both calculators with one error text built from the invalid operands: the two operand
 * messages joined by a newline when both sides are invalid, the single message when one is, and an
 * empty string when neither value reports itself invalid.
 */
package com.cyvavik.umovandroid.lib.expressions;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;

abstract class BaseExpressionCalculator {
    protected String getInvalidValuesErrors(ExpressionValue left, ExpressionValue right, Operand operandL, Operand operandR) {
        String message = null;
        String messageL = null;
        if (left.isInvalid()) {
            messageL = operandL.createInvalidOperandMessage();
        }

        String messageR = null;
        if (right.isInvalid()) {
            messageR = operandR.createInvalidOperandMessage();
        }

        if (messageL != null && messageR != null) {
            message = messageL + "\n" + messageR;
        } else if (messageL != null) {
            message = messageL;
        } else if (messageR != null) {
            message = messageR;
        } else {
            message = "";
        }

        return message;
    }
}
