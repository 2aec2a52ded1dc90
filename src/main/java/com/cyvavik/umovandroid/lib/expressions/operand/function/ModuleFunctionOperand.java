/*
 * Computes the remainder of the first argument divided by the second using BigDecimal. Each
 * argument's decimal value is used, with null treated as zero. A zero divisor gives an empty
 * string. Otherwise BigDecimal.remainder is tried with unlimited precision and, on any exception,
 * again with DECIMAL128.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

@FormulaOperandFirstArgFilter("MOD")
@FormulaOperandToken("M")
public class ModuleFunctionOperand extends Operand {
	@FormulaOperandArg(1) 
	private Operand operandOne;
	@FormulaOperandArg(2) 
	private Operand operandTwo;
	
	@Override
	public String getOperandDescription() {
		return getMessage("expr.macro.module", null);
	}

	@Override
	public ExpressionValue calculateValue() {
		BigDecimal op1, op2;
		// The operand's value is fetched once for the null check and again to use it, so the
		// operand is evaluated twice.
		if(operandOne.getValue().toDecimal() != null)
			op1 = operandOne.getValue().toDecimal();
		else 
			op1 = new BigDecimal("0");
		if(operandTwo.getValue().toDecimal() != null)
			op2 = operandTwo.getValue().toDecimal();
		else 
			op2 = new BigDecimal("0");
		
		BigDecimal result = null;
		// With a zero divisor, result stays null and an empty string is returned, instead of the
		// exception that BigDecimal.remainder would throw.
		if(op2.signum() != 0)
			try {
				// The remainder takes the sign of the dividend, for example 7 rem 3 is 1, -7 rem 3
				// is -1 and 7.5 rem 2 is 1.5.
				result = op1.remainder(op2, MathContext.UNLIMITED);
			} catch (Exception e) {
				// DECIMAL128 limits the computation to 34 significant digits with HALF_EVEN
				// rounding.
				result = op1.remainder(op2, MathContext.DECIMAL128);
			}
		
		// String.valueOf uses BigDecimal.toString, which can print exponent notation for some
		// scales.
		return new ExpressionValue(result != null ? String.valueOf(result) : "");
	}

	public Operand getOperandOne() {
		return operandOne;
	}

	public void setOperandOne(Operand operandOne) {
		this.operandOne = operandOne;
	}

	public Operand getOperandTwo() {
		return operandTwo;
	}

	public void setOperandTwo(Operand operandTwo) {
		this.operandTwo = operandTwo;
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return null;
	}


}
