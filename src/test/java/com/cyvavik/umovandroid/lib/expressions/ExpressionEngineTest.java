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
import com.cyvavik.umovandroid.lib.expressions.operand.function.ModuleFunctionOperand;
import com.cyvavik.umovandroid.lib.expressions.parser.ExpressionParser;
import com.cyvavik.umovandroid.lib.expressions.parser.ValidationExpressionParser;
import com.cyvavik.umovandroid.lib.expressions.parser.ValueExpressionParser;
import com.cyvavik.umovandroid.lib.expressions.result.ArithmeticalResult;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.lib.vo.ValueExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Evaluates formulas the way the app does: field operands read their values through the
 * controller's field manipulator, here one holding fixed answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionEngineTest {

    private Context context;
    private TaskExecutionManager manager;
    private final Map<Long, String> fieldValues = new HashMap<Long, String>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = new TaskExecutionManager();
        final ActivityFieldManipulator manipulator = new ActivityFieldManipulator(context, manager) {
            @Override
            public ExpressionValue getFieldValue(long id, boolean lastValueSetByExpressions) throws FieldManipulationException {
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
            public void resetFieldHiddenByExpressions(long id) {
            }
        };
        manager.setExpressionsController(new ExpressionsController(context) {
            @Override
            public ActivityFieldManipulator getActivityFieldManipulator(TaskExecutionManager taskExecutionManager) {
                return manipulator;
            }
        });
        fieldValues.put(10L, "7");
        fieldValues.put(11L, "4");
    }

    private ArithmeticalResult evaluate(String expression) {
        ValueExpressionVO vo = new ValueExpressionVO();
        vo.setExpression(expression);
        vo.setExpressionSeparatorToken("~");
        return new ValueExpressionParser(context, manager).parseExpression(vo, null);
    }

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

    private Operand parse(String operand) {
        return new OperandParser(context, manager).parseOperand(operand, validation(""));
    }

    // --- one test per job ---

    @Test
    public void valueFormulaWithFieldsAndFunctionIsEvaluatedLeftToRight() {
        assertEquals("22", evaluate("$F{10}~+~$F{11}~*~2").getValue().toString());
        assertEquals("2", evaluate("$M{MOD;$F{10};3}~+~1").getValue().toString());
    }

    @Test
    public void validationExpressionPassesOrBlocksWithItsMessage() {
        ExpressionsController controller = manager.getExpressionsController();
        assertEquals(1, controller.executeValidationExpression(validation("$F{10}~gr~5~and~$F{11}~eq~4"), manager).getFlow());

        ExpressionsFlow blocked = controller.executeValidationExpression(validation("$F{11}~gr~5"), manager);
        assertEquals(3, blocked.getFlow());
        assertEquals("out of range", blocked.getMessage());
    }

    @Test
    public void macroIsChosenByItsFirstArgument() {
        Operand geoposition = parse("$M{CURRENT_GEOPOSITION}");
        assertTrue(geoposition instanceof CurrentGeopositionOperand);
        assertEquals("CURRENT_GEOPOSITION", geoposition.getValue().toString());

        Operand empty = parse("$M{EMPTY}");
        assertTrue(empty instanceof EmptyFunctionOperand);
        assertTrue(empty.getValue().isBlankValue());

        Operand mod = parse("$M{MOD;$F{11};3}");
        assertTrue(mod instanceof ModuleFunctionOperand);
        assertEquals("1", mod.getValue().toString());
    }

    // --- rules, branches and error paths ---

    @Test
    public void unknownTokenOrMacroBecomesEmptyConstant() {
        for (String unknown : new String[] {"$Q{1}", "$M{NO_SUCH_MACRO}"}) {
            Operand operand = parse(unknown);
            assertTrue(unknown, operand instanceof ConstantOperand);
            assertEquals(unknown, "", operand.getValue().toString());
        }
    }

    @Test
    public void incompleteOrUnknownValidationOperatorGivesInvalidResult() {
        ValidationExpressionParser parser = new ValidationExpressionParser(context, manager);
        assertFalse(parser.parseExpression(validation("$F{10}~gr")).isValid());
        assertFalse(parser.parseExpression(validation("$F{10}~like~5")).isValid());
        assertFalse(parser.parseExpression(validation("$F{10}~gr~5~xor~$F{11}~eq~4")).isValid());
        assertEquals(3, manager.getExpressionsController().executeValidationExpression(validation("$F{10}~gr"), manager).getFlow());
    }

    @Test
    public void positiveSentenceInvertsTheResult() {
        ValidationExpressionVO vo = validation("$F{10}~gr~5");
        vo.setNegativeOrPositiveSentence(ValidationExpressionVO.POSITIVE_SENTENCE);
        assertEquals(3, manager.getExpressionsController().executeValidationExpression(vo, manager).getFlow());
    }

    @Test
    public void arithmeticErrorsAndDivisionByZero() {
        assertFalse(evaluate("$F{10}~%~2").isValid());
        assertFalse(evaluate("$F{10}~+~abc").isValid());
        ArithmeticalResult division = evaluate("$F{10}~/~0");
        assertTrue(division.isValid());
        assertTrue(division.getValue().isBlankValue());
    }

    @Test
    public void referencedFieldIdsIncludeNestedOperandsOnce() {
        ValueExpressionVO vo = new ValueExpressionVO();
        vo.setExpression("$F{10}~+~$M{MOD;$F{11};3}~-~$F{10}");
        vo.setExpressionSeparatorToken("~");
        assertArrayEquals(new long[] {10, 11}, new ExpressionParser(context, manager).getFieldsIdsOnExpressionOperands(vo));
    }
}
