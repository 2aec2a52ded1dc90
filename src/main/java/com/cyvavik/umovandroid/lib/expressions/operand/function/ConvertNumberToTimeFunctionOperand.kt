/*
 * Formula function operand that turns an integer field value into an hours-and-minutes string. The
 * formula parser binds fieldOperand from the first argument through the annotations.
 * calculateValue then reads that value and checks that it is valid and an integer. If so, it
 * passes the value as a long to NumberFormatter's minutes-to-hours conversion; any other input
 * gives an empty-string value.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue
import com.cyvavik.umovandroid.lib.expressions.operand.Operand
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken
import com.cyvavik.umovandroid.lib.util.NumberFormatter

@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("CONVERT_NUMBER_IN_HOUR")
class ConvertNumberToTimeFunctionOperand: Operand() {

    @FormulaOperandArg(1)
    var fieldOperand: Operand? = null

    override fun calculateValue(): ExpressionValue {

        // fieldOperand must be set before calculateValue runs, because the !! throws if it is
        // still null.
        val fieldExpressionValue = fieldOperand!!.value

       return if (verifyIfIsValidAndNumber(fieldExpressionValue)) {

            val stringValueTime = NumberFormatter().convertMinutesToHourAndMinutes(
                fieldExpressionValue.toInteger().toLong(), true
            )

            ExpressionValue(stringValueTime)

        } else {
            ExpressionValue("")
        }

    }

    fun verifyIfIsValidAndNumber(fieldExpressionValue: ExpressionValue): Boolean {
        return fieldExpressionValue.isValid && fieldExpressionValue.isIntegerValue
    }

    override fun getOperandDescription(): String? {
        return null
    }

    override fun getReferencedFieldIds(): MutableList<Long>? {
        return null
    }

}
