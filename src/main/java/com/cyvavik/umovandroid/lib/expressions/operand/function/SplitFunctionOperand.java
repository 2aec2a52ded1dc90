/*
 * Turns the value of another operand into a list: the operand is evaluated, its text is split on a
 * separator, and each piece is wrapped in a SimpleModel whose alternative id and description both
 * hold that piece. The operand and separator are filled through the annotated fields or the
 * setters before calculateValue runs, and any failure yields an empty-string value instead of an
 * exception.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;

import java.util.List;
import java.util.Vector;

@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("SPLIT")
public class SplitFunctionOperand extends Operand {

    /**
     * Filled from formula argument positions 1 and 2; the separator is kept as plain text, not as
     * an Operand, so it is not evaluated.
     */
    @FormulaOperandArg(1)
    private Operand dataToSplit;
    @FormulaOperandArg(2)
    private String  separator;

    public SplitFunctionOperand() {
    }

    @Override
    public ExpressionValue calculateValue() {

        // Any exception in this block, such as the NullPointerException when dataToSplit was never
        // set, ends in the catch below.
        try {
            ExpressionValue value = dataToSplit.getValue();
            String[] splittedValues = StringUtils.split(value.toString().toString(), separator, false, false, true);

            // Sized to the number of pieces so the vector holds exactly one model per piece.
            Vector<SimpleModel> vectIn = new Vector<SimpleModel>(splittedValues.length);

            // If the split yields "a" and "b", two models are added in that order, each using its
            // piece as both id and description.
            for (String s : splittedValues) {
                SimpleModel model = new SimpleModel();
                model.setAlternativeId(s);
                model.setDescription(s);
                vectIn.add(model);
            }

            value = new ExpressionValue(vectIn, false);
            // The string form is set to "" so the result carries its data only as the list of
            // models.
            value.setStringValue("");
            return value;

        } catch (Exception e) {
            // não importa o que acontecer, retorna um string vazia
            return new ExpressionValue("");
        }

    }

    /**
     * @return the data to split
     */
    public Operand getDataToSplit() {
        return dataToSplit;
    }

    /**
     * @param data the data to split
     */
    public void setDataToSplit(Operand data) {
        this.dataToSplit = data;
    }

    /**
     * @return the separator
     */
    public String getSeparator() {
        return separator;
    }

    /**
     * @param separator the separator to set
     */
    public void setSeparator(String separator) {
        this.separator = separator;
    }

    @Override
    public String getOperandDescription() {
        return null;
    }

    @Override
    public List<Long> getReferencedFieldIds() {
        return null;
    }

}
