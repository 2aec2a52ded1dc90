/*
 * Evaluates one binary arithmetic step between two operands. It returns an ArithmeticalResult that
 * is valid, valid-and-blank, or invalid with a localized message. calculate reads both operand
 * values and can turn valid blanks into "0". It then takes the first matching path in a fixed
 * order: concatenation for "..", date or time plus or minus an integer, date minus date, time
 * minus or plus time, and otherwise exact decimal arithmetic. The feature toggle is read once, in
 * the constructor, and only changes how a left-hand date is rendered during concatenation.
 */
package com.cyvavik.umovandroid.lib.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.result.ArithmeticalResult;
import com.cyvavik.umovandroid.lib.language.LanguageExpressionsRetriever;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.Calendar;
import java.util.Date;

public class ArithmeticalCalculator extends BaseExpressionCalculator {
    /**
     * Used to build the feature-toggle and language services; getMessage creates a new
     * LanguageService from it on every call.
     */
    private Context context;

    private FeatureToggle featureToggle;

    public ArithmeticalCalculator(Context context) {
        this.context = context;

        // The toggle is captured once per calculator instance, so this instance does not see a
        // toggle change made after construction.
        FeatureToggleService featureToggleService = new FeatureToggleService(context);
        featureToggle = featureToggleService.getFeatureToggle();
    }

    /**
     * With valueBlankAsZero, a blank but valid operand becomes the literal "0", so blank + 5
     * yields 5 instead of a blank result; an invalid blank is left alone so its error is still
     * reported.
     */
    public ArithmeticalResult calculate(Operand operandL, String operator, Operand operandR, boolean valueBlankAsZero) {
        ExpressionValue left = operandL.getValue();
        ExpressionValue right = operandR.getValue();

        if (valueBlankAsZero) {
            if (left.isBlankValue() && left.isValid()) {
                left = new ExpressionValue(null, "0");
            }

            if (right.isBlankValue() && right.isValid()) {
                right = new ExpressionValue(null, "0");
            }
        }

        ArithmeticalResult result = null;

        // ".." is checked first, so concatenation applies whatever the operand types are; a date
        // with an integer and an operator other than + or - fails the paired check and falls
        // through to the decimal branch.
        if (operator.equals("..")) {
            result = resolveOperationWithConcatenation(left, right);
        } else if (isOperationBetweenDateAndNumeric(left, right) && canResolveOperationBetweenDateAndIntegerOrTimeAndIntegerWithOperator(operator)) {
            result = resolveOperationWithDateAndNumericValues(left, operator, right);
        } else if (isOperationBetweenNumericAndDate(left, right) && canResolveOperationBetweenDateAndIntegerOrTimeAndIntegerWithOperator(operator)) {
            // The operands are swapped so the date is always passed first; 3 + date therefore
            // equals date + 3, and 3 - date is computed as date - 3.
            result = resolveOperationWithDateAndNumericValues(right, operator, left);
        } else if (isOperationBetweenTimeAndNumeric(left, right) && canResolveOperationBetweenDateAndIntegerOrTimeAndIntegerWithOperator(operator)) {
            result = resolveOperationWithTimeAndNumericValues(left, operator, right);
        } else if (isOperationBetweenNumericAndTime(left, right) && canResolveOperationBetweenDateAndIntegerOrTimeAndIntegerWithOperator(operator)) {
            result = resolveOperationWithTimeAndNumericValues(right, operator, left);
        } else if (isOperationBetweenTwoDates(left, right) && canResolveOperationBetweenTwoDatesOrTwoTimes(operator)) {
            result = resolveOperationWithTwoDates(left, operator, right);
        } else if (isOperationBetweenTwoTimes(left, right) && canResolveOperationBetweenTwoDatesOrTwoTimes(operator)) {
            result = resolveOperationWithTwoTimes(left, operator, right);
        } else {
            // toDecimal can return null for text that is not numeric; that case is reported below
            // only when neither side is blank.
            BigDecimal leftNumber = left.toDecimal();
            BigDecimal rightNumber = right.toDecimal();

            if (!left.isInvalid() && !right.isInvalid()) {
                // Blank is tested before the null-number case, so blank * "abc" gives a blank
                // result rather than an invalid-operation error.
                if (left.isBlankValue() || right.isBlankValue()) {
                    result = ArithmeticalResult.createValidAndBlankResult();
                } else if (leftNumber == null || rightNumber == null) {
                    // Builds the localized invalid-operation text followed by both descriptions
                    // and the operator, e.g. "<message> (abc + 5)".
                    String messageError = getMessage("expressions.messages.invalidMathOperation", null) + " (" + left.getDescription() + " " + operator + " " + right.getDescription() + ")";
                    result = ArithmeticalResult.createInvalidResult(messageError);
                } else {
                    result = resolveOperationWithNumericValues(leftNumber, operator, rightNumber);
                }
            } else {
                // At least one side is invalid; the message joins the per-operand errors from the
                // base class.
                String message = this.getInvalidValuesErrors(left, right, operandL, operandR);

                result = ArithmeticalResult.createInvalidResult(message);
            }
        }

        return result;
    }

    public ArithmeticalResult resolveOperationWithConcatenation(ExpressionValue left, ExpressionValue right) {
        return ArithmeticalResult.createValidResult(this.concatValues(left, right));
    }

    /**
     * Loads the date/time type on both values first, so the toDate and flag checks below see
     * parsed values.
     */
    public String concatValues(ExpressionValue left, ExpressionValue right) {
        DateFormatter dateFormatter = new DateFormatter();

        this.loadDataTypeDateTimeOnExpressionValue(left, right);

        String leftString;

        // A left value that parses as a date but is not a time is localized unless the toggle
        // disables it; a time, or any value that is not a date, is used as its plain string.
        if (!featureToggle.isDisableDateFormatOnConcatenationExpressionValue() && left.toDate() != null && !left.isTimeValue()) {
            leftString = dateFormatter.convertStringDateDBFormatToStringLocalizedFormat(left.toString());
        } else {
            leftString = left.toString();
        }
        // The right side is localized only when it is a year-month-day value, and this test
        // ignores the toggle, so the two sides follow different rules.
        String rightString = right.isYearMonthDayValue() ? dateFormatter.convertStringDateDBFormatToStringLocalizedFormat(right.toString()) : right.toString();
        StringBuffer buffer = new StringBuffer(leftString);
        buffer.append(rightString);
        return buffer.toString();
    }

    /**
     * This check and the three below read only the type flags already on the values; unlike the
     * two-date and two-time checks, they do not call toDate themselves.
     */
    public boolean isOperationBetweenDateAndNumeric(ExpressionValue left, ExpressionValue right) {
        return left.isYearMonthDayValue() && right.isIntegerValue();
    }

    public boolean isOperationBetweenNumericAndDate(ExpressionValue left, ExpressionValue right) {
        return left.isIntegerValue() && right.isYearMonthDayValue();
    }

    public boolean isOperationBetweenTimeAndNumeric(ExpressionValue left, ExpressionValue right) {
        return left.isTimeValue() && right.isIntegerValue();
    }

    public boolean isOperationBetweenNumericAndTime(ExpressionValue left, ExpressionValue right) {
        return left.isIntegerValue() && right.isTimeValue();
    }

    /**
     * Both operator checks in this class accept exactly "+" and "-".
     */
    private boolean canResolveOperationBetweenDateAndIntegerOrTimeAndIntegerWithOperator(String operator) {
        return operator.equals("+") || operator.equals("-");
    }

    /**
     * Calling toDate first sets the date type on both values as a side effect, so the flags tested
     * next reflect the parsed content, and later steps also see typed values.
     */
    public boolean isOperationBetweenTwoDates(ExpressionValue left, ExpressionValue right) {
        loadDataTypeDateTimeOnExpressionValue(left, right);
        return left.isYearMonthDayValue() && right.isYearMonthDayValue();
    }

    public boolean isOperationBetweenTwoTimes(ExpressionValue left, ExpressionValue right) {
        loadDataTypeDateTimeOnExpressionValue(left, right);
        return left.isTimeValue() && right.isTimeValue();
    }

    private boolean canResolveOperationBetweenTwoDatesOrTwoTimes(String operator) {
        return operator.equals("-") || operator.equals("+");
    }

    /**
     * Shifts a date by whole days; the false flag marks the result as a date, not a time. From
     * calculate only "+" or "-" arrive, so the blank branch serves direct callers.
     */
    public ArithmeticalResult resolveOperationWithDateAndNumericValues(ExpressionValue left, String operator, ExpressionValue right) {
        ArithmeticalResult result;

        if (operator.equals("+")) {
            Date value = this.addDateAndLong(left, right, false);
            result = ArithmeticalResult.createValidResult(value, false);
        } else if (operator.equals("-")) {
            Date value = this.subtractDateAndLong(left, right, false);
            result = ArithmeticalResult.createValidResult(value, false);
        } else {
            result = ArithmeticalResult.createValidAndBlankResult();
        }

        return result;
    }

    /**
     * Same as the date version, but it shifts by minutes, and the true flag marks the result as a
     * time.
     */
    public ArithmeticalResult resolveOperationWithTimeAndNumericValues(ExpressionValue left, String operator, ExpressionValue right) {
        ArithmeticalResult result;

        if (operator.equals("+")) {
            Date value = this.addDateAndLong(left, right, true);
            result = ArithmeticalResult.createValidResult(value, true);
        } else if (operator.equals("-")) {
            Date value = this.subtractDateAndLong(left, right, true);
            result = ArithmeticalResult.createValidResult(value, true);
        } else {
            result = ArithmeticalResult.createValidAndBlankResult();
        }

        return result;
    }

    /**
     * Returns the difference in days as a decimal string, e.g. dates ten days apart give "10"; any
     * operator other than "-" yields a blank result.
     */
    public ArithmeticalResult resolveOperationWithTwoDates(ExpressionValue left, String operator, ExpressionValue right) {
        ArithmeticalResult result;

        if (operator.equals("-")) {
            String value = new Long(this.subtractTwoObjectDates(left, right, false)).toString();
            result = ArithmeticalResult.createValidResult(value);
        } else {
            result = ArithmeticalResult.createValidAndBlankResult();
        }

        return result;
    }

    /**
     * "-" gives the signed minute difference; "+" gives the sum of the two clock readings in
     * minutes; other operators yield a blank result.
     */
    public ArithmeticalResult resolveOperationWithTwoTimes(ExpressionValue left, String operator, ExpressionValue right) {
        ArithmeticalResult result;

        if (operator.equals("-")) {
            String value = new Long(this.subtractTwoObjectDates(left, right, true)).toString();
            result = ArithmeticalResult.createValidResult(value);
        } else if (operator.equals("+")) {
            String value = new Long(this.addictionBetweenTwoTimes(left, right)).toString();
            result = ArithmeticalResult.createValidResult(value);
        } else {
            result = ArithmeticalResult.createValidAndBlankResult();
        }

        return result;
    }

    // toDate() loads the date/time data type on each value
    public void loadDataTypeDateTimeOnExpressionValue(ExpressionValue left, ExpressionValue right) {
        left.toDate();
        right.toDate();
    }

    /**
     * The amount is added as fixed milliseconds, 60,000 per minute for times and 86,400,000 per
     * day for dates; e.g. a time plus 90 adds 5,400,000 ms.
     */
    public Date addDateAndLong(ExpressionValue left, ExpressionValue right, boolean onlyTime) {
        Date date = left.toDate();
        if (onlyTime) {
            Calendar leftCalendar = Calendar.getInstance();
            leftCalendar.setTime(date);
            this.ignoreDateOnCalendar(leftCalendar);
        }

        // Callers reach this only after isIntegerValue was true for the right side; longValue
        // keeps just the low 64 bits if the integer exceeds the long range.
        BigInteger paramsLongValue = right.toInteger();

        return new Date(date.getTime() + paramsLongValue.longValue() * (onlyTime ? 1000 * 60 : 86400000));
    }

    /**
     * The mirror of addDateAndLong, subtracting the same fixed millisecond steps from the left
     * value's time.
     */
    public Date subtractDateAndLong(ExpressionValue left, ExpressionValue right, boolean onlyTime) {
        Date date = left.toDate();

        BigInteger paramsLongValue = right.toInteger();

        return new Date(date.getTime() - paramsLongValue.longValue() * (onlyTime ? 1000 * 60 : 86400000));
    }

    /**
     * Returns whole days or whole minutes between the two values. Both sides are reduced the same
     * way before subtracting. Minutes truncate toward zero, and days are rounded so that a
     * daylight-saving hour does not change the count. Example: 10:45 - 09:30 =
     * 4,500,000 ms / 60,000 = 75.
     */
    public long subtractTwoObjectDates(ExpressionValue left, ExpressionValue right, boolean onlyTime) {
        Calendar leftCalendar = Calendar.getInstance();
        leftCalendar.setTime(left.toDate());
        if (onlyTime) {
            this.ignoreDateOnCalendar(leftCalendar);
        } else {
            this.ignoreTimeOnCalendar(leftCalendar);
        }

        Calendar rightCalendar = Calendar.getInstance();
        rightCalendar.setTime(right.toDate());
        if (onlyTime) {
            this.ignoreDateOnCalendar(rightCalendar);
        } else {
            this.ignoreTimeOnCalendar(rightCalendar);
        }

        Date leftDate = leftCalendar.getTime();
        Date rightDate = rightCalendar.getTime();

        long span = leftDate.getTime() - rightDate.getTime();
        // Worked cases: three days across a one-hour clock shift give 255,600,000 / 86,400,000 =
        // 2.958, which rounds to 3; reversed times give -4,500,000 / 60,000 = -75.
        return onlyTime ? span / (1000 * 60) : Math.round(span / 86400000D);
    }

    /**
     * Adds the hour fields and the minute fields rather than instants, so the total does not wrap
     * at midnight: 10:45 + 09:30 = 19 * 60 + 75 = 1215 minutes.
     */
    public long addictionBetweenTwoTimes(ExpressionValue left, ExpressionValue right) {
        Calendar leftDate = Calendar.getInstance();
        leftDate.setTime(left.toDate());
        this.ignoreDateOnCalendar(leftDate);

        Calendar rightDate = Calendar.getInstance();
        rightDate.setTime(right.toDate());
        this.ignoreDateOnCalendar(rightDate);

        int hour = leftDate.get(Calendar.HOUR_OF_DAY) + rightDate.get(Calendar.HOUR_OF_DAY);
        int minute = leftDate.get(Calendar.MINUTE) + rightDate.get(Calendar.MINUTE);

        return (hour * 60) + minute;
    }

    /**
     * Clears both hour fields and all smaller fields, moving the value to the start of its day so
     * date subtraction counts whole days.
     */
    private void ignoreTimeOnCalendar(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Gives both calendars the same fixed year, month and day, and clears seconds and
     * milliseconds, so a difference reflects only hours and minutes.
     */
    private void ignoreDateOnCalendar(Calendar calendar) {
        calendar.set(Calendar.YEAR, 0);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Each operation first tries exact arithmetic with MathContext.UNLIMITED and retries with
     * DECIMAL128 (34 significant digits) if that throws; division throws for non-terminating
     * results, so 1 / 3 becomes 0.3333… rounded to 34 digits.
     */
    private ArithmeticalResult resolveOperationWithNumericValues(BigDecimal left, String operator, BigDecimal right) {
        ArithmeticalResult result;

        if (operator.equals("+")) {
            try {
                BigDecimal sum = left.add(right, MathContext.UNLIMITED);
                result = ArithmeticalResult.createValidResult(sum);
            } catch (Exception e) {
                BigDecimal sum = left.add(right, MathContext.DECIMAL128);
                result = ArithmeticalResult.createValidResult(sum);
            }
        } else if (operator.equals("-")) {
            try {
                BigDecimal subtraction = left.subtract(right, MathContext.UNLIMITED);
                result = ArithmeticalResult.createValidResult(subtraction);

            } catch (Exception e) {
                BigDecimal subtraction = left.subtract(right, MathContext.DECIMAL128);
                result = ArithmeticalResult.createValidResult(subtraction);

            }
        } else if (operator.equals("*") || operator.equals("x")) {
            try {
                BigDecimal product = left.multiply(right, MathContext.UNLIMITED);

                result = ArithmeticalResult.createValidResult(product);
            } catch (Exception e) {
                BigDecimal product = left.multiply(right, MathContext.DECIMAL128);

                result = ArithmeticalResult.createValidResult(product);
            }
        } else if (operator.equals("/")) {
            // A zero divisor, including forms such as 0.00, gives a blank result instead of
            // reaching divide.
            if (right.doubleValue() == 0D) {
                result = ArithmeticalResult.createValidAndBlankResult();
            } else {
                try {
                    BigDecimal quotient = left.divide(right, MathContext.UNLIMITED);

                    result = ArithmeticalResult.createValidResult(quotient);
                } catch (Exception e) {
                    try {
                        BigDecimal quotient = left.divide(right, MathContext.DECIMAL128);

                        result = ArithmeticalResult.createValidResult(quotient);
                    } catch (Exception ex) {
                        // If even the rounded division fails, the step degrades to a blank result
                        // rather than an error.
                        result = ArithmeticalResult.createValidAndBlankResult();
                    }
                }
            }
        } else {
            // Any operator not handled above, such as "%", gives an invalid result built from the
            // localized unknown-operator label and the operator.
            result = ArithmeticalResult.createInvalidResult(getMessage("expressions.unknowOperatorLabel", null) + " " + operator);
        }
        return result;
    }

    private String getMessage(String key, Object[] parameters) {
        LanguageService languageService = new LanguageService(context);
        LanguageExpressionsRetriever retriever = languageService.getLanguageExpressionsRetriever();
        // When no retriever is available, a stub whose findExpression returns null is used, so the
        // lookup still goes through getValue without needing a retriever from the service.
        if (retriever == null) {
            retriever = new LanguageExpressionsRetriever() {
                @Override
                protected String findExpression(String key) {
                    return null;
                }
            };
        }

        // A null parameter array selects the single-argument lookup; otherwise the parameters are
        // passed through for substitution.
        if (parameters == null) {
            return retriever.getValue(key);
        } else {
            return retriever.getValue(key, parameters);
        }
    }
}
