/*
 * Runs formulas through TaskExecutionManager's ExpressionsController, whose field manipulator is
 * replaced by an anonymous subclass that reads and writes the fieldValues map. setUp wires that
 * manipulator into a controller subclass and seeds fields 10 to 13. Helpers build value and
 * validation expressions that separate tokens with "~", and evaluate always writes its result into
 * field 12. The tests expect flow 1 when an expression runs or passes and flow 3 when it is
 * blocked. Operand parsing and date arithmetic are checked under a fixed time zone.
 */
package com.cyvavik.umovandroid.lib.expressions;

import android.content.Context;

import com.cyvavik.umovandroid.expressions.ActivityFieldManipulator;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.expressions.operand.constantOperand.ConstantOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.expressions.operand.function.CurrentGeopositionOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.function.EmptyFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.parser.ValidationExpressionParser;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.lib.vo.ValueExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs formulas the way the screens do, through the ExpressionsController: field operands read
 * and value expressions write through the controller's field manipulator, here a map of answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionEngineTest {

    private Context context;
    private TaskExecutionManager manager;
    /**
     * Holds field values by id as strings and is both the source of field operands and the
     * destination of formula results. setUp seeds 10="7", 11="4", and 12 and 13 empty.
     */
    private final Map<Long, String> fieldValues = new HashMap<Long, String>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = new TaskExecutionManager();
        final ActivityFieldManipulator manipulator = new ActivityFieldManipulator(context, manager) {
            @Override
            public ExpressionValue getFieldValue(long id, boolean lastValueSetByExpressions) throws FieldManipulationException {
                // Reading an id missing from the map fails with FieldManipulationException(2)
                // instead of yielding a blank value.
                if (!fieldValues.containsKey(id)) {
                    throw new FieldManipulationException(2);
                }
                return new ExpressionValue(fieldValues.get(id));
            }

            @Override
            public String getFieldDescription(long id) {
                return "field " + id;
            }

            @Override
            public void setValueToField(long id, ExpressionValue value) {
                // Values are stored through toString, so assertions compare strings such as "22"
                // or "".
                fieldValues.put(id, value.toString());
            }

            @Override
            public void resetFieldHiddenByExpressions(long id) {
            }
        };
        // Returns the same manipulator for any manager passed in, so every controller path reaches
        // fieldValues.
        manager.setExpressionsController(new ExpressionsController(context) {
            @Override
            public ActivityFieldManipulator getActivityFieldManipulator(TaskExecutionManager taskExecutionManager) {
                return manipulator;
            }
        });
        fieldValues.put(10L, "7");
        fieldValues.put(11L, "4");
        fieldValues.put(12L, "");
        fieldValues.put(13L, "");
    }

    /**
     * Sets both the object id and the field id to the target field. The "~" separator must match
     * the one used in every expression string in this file.
     */
    private ValueExpressionVO formula(long fieldId, String expression) {
        ValueExpressionVO vo = new ValueExpressionVO();
        vo.setObjectType(3);
        vo.setObjectId(fieldId);
        vo.setFieldId(fieldId);
        vo.setMoment(1);
        vo.setExpression(expression);
        vo.setExpressionSeparatorToken("~");
        return vo;
    }

    /**
     * Always targets field 12 with an empty id set, so callers read the result from
     * fieldValues.get(12L).
     */
    private ExpressionsFlow evaluate(String expression) {
        return manager.getExpressionsController().executeValueExpression(formula(12, expression), new HashSet<Long>(), manager);
    }

    /**
     * Attached to field 10; when the expression blocks, "out of range" is the message the flow
     * carries.
     */
    private ValidationExpressionVO validation(String expression) {
        ValidationExpressionVO vo = new ValidationExpressionVO();
        vo.setObjectType(3);
        vo.setObjectId(10);
        vo.setMoment(1);
        vo.setExpression(expression);
        vo.setExpressionSeparatorToken("~");
        vo.setValidationMessage("out of range");
        return vo;
    }

    /**
     * The empty validation expression only supplies context to the parser; the operand string is
     * parsed on its own.
     */
    private Operand parse(String operand) {
        return new OperandParser(context, manager).parseOperand(operand, validation(""));
    }

    // --- one test per job ---

    @Test
    public void fieldFormulasAreFilledAndFollowTheFieldsTheyRead() {
        ExpressionsController controller = manager.getExpressionsController();
        // With 10=7 and 11=4, "7 + 4 * 2" yields 22, that is (7+4)*2, so these operators are
        // applied left to right. Field 13 gives MOD(4,3)+1 = 2.
        controller.setValueExpressions(new ValueExpressionVO[] {
                formula(12, "$F{10}~+~$F{11}~*~2"), formula(13, "$M{MOD;$F{11};3}~+~1")});
        controller.setCurrentEditableFieldsIds(new long[] {10, 11, 12, 13}, manager);
        assertEquals(1, controller.executePreFieldExpressions(manager).getFlow());
        assertEquals("22", fieldValues.get(12L));
        assertEquals("2", fieldValues.get(13L));

        // field 13 reads field 11 only inside the macro, and still follows it
        fieldValues.put(11L, "5");
        // After 11 becomes 5, field 12 is recomputed to (7+5)*2 = 24 and field 13 to MOD(5,3)+1 =
        // 3.
        controller.notifyFieldValueChanged(11, manager, true);
        assertEquals("24", fieldValues.get(12L));
        assertEquals("3", fieldValues.get(13L));
    }

    @Test
    public void validationExpressionPassesOrBlocksWithItsMessage() {
        ExpressionsController controller = manager.getExpressionsController();
        // With the seeded values, 7 gr 5 and 4 eq 4 both hold, giving flow 1. Once 11 is set to 3,
        // the second part fails and the flow is 3 with the message.
        controller.setValidationExpressions(new ValidationExpressionVO[] {validation("$F{10}~gr~5~and~$F{11}~eq~4")});
        controller.setCurrentEditableFieldsIds(new long[] {10, 11}, manager);
        assertEquals(1, controller.executePreFieldExpressions(manager).getFlow());

        fieldValues.put(11L, "3");
        ExpressionsFlow blocked = controller.executePreFieldExpressions(manager);
        assertEquals(3, blocked.getFlow());
        assertEquals("out of range", blocked.getMessage());
    }

    // --- rules, branches and error paths ---

    @Test
    public void macroIsChosenByItsFirstArgument() {
        // The macro name picks the operand class, and the geoposition operand's value prints as
        // its own name.
        Operand geoposition = parse("$M{CURRENT_GEOPOSITION}");
        assertTrue(geoposition instanceof CurrentGeopositionOperand);
        assertEquals("CURRENT_GEOPOSITION", geoposition.getValue().toString());

        Operand empty = parse("$M{EMPTY}");
        assertTrue(empty instanceof EmptyFunctionOperand);
        assertTrue(empty.getValue().isBlankValue());
    }

    @Test
    public void unknownTokenOrMacroBecomesEmptyConstant() {
        // An unknown token prefix and an unknown macro name both parse to an empty ConstantOperand
        // instead of throwing.
        for (String unknown : new String[] {"$Q{1}", "$M{NO_SUCH_MACRO}"}) {
            Operand operand = parse(unknown);
            assertTrue(unknown, operand instanceof ConstantOperand);
            assertEquals(unknown, "", operand.getValue().toString());
        }
    }

    @Test
    public void incompleteOrUnknownValidationOperatorGivesInvalidResult() {
        ValidationExpressionParser parser = new ValidationExpressionParser(context, manager);
        // A missing right operand, the unknown operator "like" and the unknown connective "xor"
        // each make the parse invalid. Executing an invalid expression ends in flow 3.
        assertFalse(parser.parseExpression(validation("$F{10}~gr")).isValid());
        assertFalse(parser.parseExpression(validation("$F{10}~like~5")).isValid());
        assertFalse(parser.parseExpression(validation("$F{10}~gr~5~xor~$F{11}~eq~4")).isValid());
        assertEquals(3, manager.getExpressionsController().executeValidationExpression(validation("$F{10}~gr"), manager).getFlow());
    }

    @Test
    public void positiveSentenceInvertsTheResult() {
        ValidationExpressionVO vo = validation("$F{10}~gr~5");
        // 7 gr 5 holds, yet the flow is 3: POSITIVE_SENTENCE inverts the outcome, so a true
        // comparison blocks.
        vo.setNegativeOrPositiveSentence(ValidationExpressionVO.POSITIVE_SENTENCE);
        assertEquals(3, manager.getExpressionsController().executeValidationExpression(vo, manager).getFlow());
    }

    @Test
    public void arithmeticErrorsBlockAndDivisionByZeroGivesBlank() {
        // "%" is not accepted as an operator and "abc" is not a number, so both block.
        assertEquals(3, evaluate("$F{10}~%~2").getFlow());
        assertEquals(3, evaluate("$F{10}~+~abc").getFlow());
        // Field 12 is preset to "9" so that the blank read afterwards proves division by zero
        // wrote an empty value rather than leaving the field untouched.
        fieldValues.put(12L, "9");
        assertEquals(1, evaluate("$F{10}~/~0").getFlow());
        assertEquals("", fieldValues.get(12L));

        // a zero with decimals, as a decimal field holds it, is still a zero divisor
        fieldValues.put(11L, "0.00");
        fieldValues.put(12L, "9");
        // MOD(7, 0.00) is treated like a zero divisor as well: the flow is 1 and field 12 is
        // blanked.
        assertEquals(1, evaluate("$M{MOD;$F{10};$F{11}}").getFlow());
        assertEquals("", fieldValues.get(12L));
    }

    @Test
    public void dateDifferenceCountsWholeDaysAcrossADaylightSavingChange() {
        TimeZone zone = TimeZone.getDefault();
        // In this zone a daylight saving change falls between the two field dates, so the span is
        // one hour short of four full days; the expected result is still 4 whole days.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            fieldValues.put(10L, "2024-03-12");
            fieldValues.put(11L, "2024-03-08");
            assertEquals(1, evaluate("$F{10}~-~$F{11}").getFlow());
            assertEquals("4", fieldValues.get(12L));
        } finally {
            // Restores the JVM-wide default zone so later tests do not run in this zone.
            TimeZone.setDefault(zone);
        }
    }
}
