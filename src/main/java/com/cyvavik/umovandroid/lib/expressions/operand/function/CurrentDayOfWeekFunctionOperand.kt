/*
 * Formula function operand that gives the weekday name of a date field. calculateValue reads the
 * value of fieldOperand and goes on only when the value is valid and holds a year-month-day value.
 * It gets the day-of-week identifier from DateFormatter and turns it into a description in the
 * device's default locale. Any other input gives an empty-string value.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue
import com.cyvavik.umovandroid.lib.expressions.operand.Operand
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken
import com.cyvavik.umovandroid.lib.util.DateFormatter
import com.cyvavik.umovandroid.type.DayOfWeekType
import java.util.Locale

@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("WEEKDAY")
class CurrentDayOfWeekFunctionOperand: Operand() {

    @FormulaOperandArg(1)
    var fieldOperand: Operand? = null

    override fun calculateValue(): ExpressionValue {

        // The !! throws if fieldOperand was never assigned, so the argument must be bound before
        // evaluation.
        val fieldExpressionValue = fieldOperand!!.value

       return if (fieldExpressionValue.isValid && fieldExpressionValue.isYearMonthDayValue) {

           val dateFormatter = DateFormatter()
           val dayOfWeek = dateFormatter.getDayOfWeekByDate(fieldExpressionValue.toDate())

           val stringDayOfWeek = DayOfWeekType.getDayOfWeekDescription(
               dayOfWeekIdentifier = dayOfWeek, locale = Locale.getDefault()
           )

            ExpressionValue(stringDayOfWeek)

        }else {
            ExpressionValue("")
        }

    }

    override fun getOperandDescription(): String? {
        return null
    }

    override fun getReferencedFieldIds(): MutableList<Long>? {
        return null
    }

}
