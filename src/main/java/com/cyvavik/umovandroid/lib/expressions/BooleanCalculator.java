/*
 * Evaluates comparison operators between two operands, and combines two BooleanResults with "and"
 * or "or". calculate compares numerically only when both values convert to decimals; otherwise it
 * compares text, and "contains" always takes the text path. An unknown operator throws
 * IllegalArgumentException inside the helpers, and calculate turns it into an invalid result
 * carrying that message. Invalid operands produce the joined operand errors from the base class.
 */
package com.cyvavik.umovandroid.lib.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.result.BooleanResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;

import java.math.BigDecimal;

/**
 * Calculadora de expressoes booleanas
 */
public class BooleanCalculator extends BaseExpressionCalculator {
    private Context context;

    public BooleanCalculator(Context context) {
        this.context = context;
    }

    public BooleanResult calculate(Operand operandL, String operator, Operand operandR) {
        ExpressionValue left = operandL.getValue();
        ExpressionValue right = operandR.getValue();

        BooleanResult result;

        // Only validity is checked, so valid blank values still reach the comparisons below.
        if (left.isValid() && right.isValid()) {
            BigDecimal leftNumber = left.toDecimal();
            BigDecimal rightNumber = right.toDecimal();

            try {
                boolean operationResult;
                // Numeric comparison needs both sides to convert: "10" gr "9" is true numerically,
                // but when either side is text the lexicographic order makes "10" less than "9".
                if (leftNumber == null || rightNumber == null || operator.equals("contains")) {
                    operationResult = resolveOperationWithValues(left, operator, right);
                } else {
                    operationResult = resolveOperationWithNumbers(leftNumber, operator, rightNumber);
                }
                result = BooleanResult.createValidResult(operationResult);
            } catch (IllegalArgumentException e) {
                result = BooleanResult.createInvalidResult(e.getMessage());
            }
        } else {
            String message = this.getInvalidValuesErrors(left, right,operandL,operandR);

            result = BooleanResult.createInvalidResult(message);
        }

        return result;
    }

    /**
     * Only isTrue of each input is read; their validity is not examined here. Any operator other
     * than "and" or "or" yields an invalid result with the localized unknown-operator label.
     */
    public BooleanResult calculateBooleanOperation(BooleanResult leftBooleanResult, String operator, BooleanResult rightBooleanResult) {
        BooleanResult result;

        if (operator.equals("and")) {
            boolean resultBoolean = leftBooleanResult.isTrue() && rightBooleanResult.isTrue();
            result = BooleanResult.createValidResult(resultBoolean);
        } else if (operator.equals("or")) {
            boolean resultBoolean = leftBooleanResult.isTrue() || rightBooleanResult.isTrue();
            result = BooleanResult.createValidResult(resultBoolean);
        } else {
            result = BooleanResult.createInvalidResult(LanguageService.getValue(context, "expressions.unknowOperatorLabel") + " " + operator);
        }

        return result;
    }

    /**
     * compareTo ignores scale, so 2.0 eq 2.00 is true; when a recognised test fails, control falls
     * through to return false.
     */
    private boolean resolveOperationWithNumbers(BigDecimal left, String operator, BigDecimal right) {
        if (operator.equals("eq")) {
            if (left.compareTo(right) == 0) {
                return true;
            }
        } else if (operator.equals("neq")) {
            if (left.compareTo(right) != 0) {
                return true;
            }
        } else if (operator.equals("gr")) {
            if (left.compareTo(right) > 0) {
                return true;
            }
        } else if (operator.equals("greq")) {
            if (left.compareTo(right) >= 0) {
                return true;
            }
        } else if (operator.equals("le")) {
            if (left.compareTo(right) < 0) {
                return true;
            }
        } else if (operator.equals("leeq")) {
            if (left.compareTo(right) <= 0) {
                return true;
            }
        } else {
            throw new IllegalArgumentException(LanguageService.getValue(context, "expressions.unknowOperatorLabel") + " " + operator);
        }
        return false;
    }

    /**
     * A new feature-toggle lookup is made on every call; the string tests are exact and
     * case-sensitive, and ordering follows String.compareTo character codes.
     */
    private boolean resolveOperationWithValues(ExpressionValue left, String operator, ExpressionValue right) {
        FeatureToggleService ftservice = new FeatureToggleService(context);
        FeatureToggle ft = ftservice.getFeatureToggle();

        if (operator.equals("eq")) {
            if (left.toString().equals(right.toString())) {
                return true;
            }
        } else if (operator.equals("neq")) {
            if (!left.toString().equals(right.toString())) {
                return true;
            }
        } else if (operator.equals("gr")) {
            if (left.toString().compareTo(right.toString()) > 0) {
                return true;
            }
        } else if (operator.equals("greq")) {
            if (left.toString().compareTo(right.toString()) >= 0) {
                return true;
            }
        } else if (operator.equals("le")) {
            if (left.toString().compareTo(right.toString()) < 0) {
                return true;
            }
        } else if (operator.equals("leeq")) {
            if (left.toString().compareTo(right.toString()) <= 0) {
                return true;
            }
        } else if (operator.equals("contains")) {
            // Without legacy mode only left.contains(right) decides; in legacy mode the result is
            // true if either value contains the other, so the check becomes symmetric.
            if (!ft.isEnableContainsLegacyMode()) {
                return left.contains(right, ft);
            } else {
                if (left.contains(right, ft)) {
                    return true;
                }
                if (right.contains(left, ft)) {
                    return true;
                }
            }
        } else {
            throw new IllegalArgumentException(LanguageService.getValue(context,"expressions.unknowOperatorLabel") + " " + operator);
        }
        return false;
    }
}
