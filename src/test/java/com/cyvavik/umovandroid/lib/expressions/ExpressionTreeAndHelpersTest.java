/*
 * Plain JUnit checks that need no Android runtime. They cover ExpressionTree built from
 * "~"-separated token strings, the mapping from ItemOperand attribute names to
 * ItemOperandFieldType, and the StringUtils and ValuesValidator helpers. Each test builds its own
 * objects, so there is no shared state or call order.
 */
package com.cyvavik.umovandroid.lib.expressions;

import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperand;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperandFieldType;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTree;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNode;
import com.cyvavik.umovandroid.lib.expressions.tree.ExpressionTreeNodeType;
import com.cyvavik.umovandroid.lib.util.StringUtils;
import com.cyvavik.umovandroid.lib.util.ValuesValidator;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Parts of the engine that need no Android runtime: the tree, item field types and the string
 * helpers.
 */
public class ExpressionTreeAndHelpersTest {

    @Test
    public void treeKeepsFlatTokensAndBracketGroups() {
        // Five tokens give two operator nodes, + and *, and no bracket group.
        ExpressionTree flat = new ExpressionTree("2~+~3~*~4", "~");
        assertEquals(2, flat.getAllOperatorNodes().size());
        assertFalse(flat.hasParentheses());

        // The bracketed tokens become one PARENTHESES node, the iterator's first element, whose
        // three children are 2, + and 3.
        ExpressionTree grouped = new ExpressionTree("(~2~+~3~)~*~4", "~");
        assertTrue(grouped.hasParentheses());
        ExpressionTreeNode group = grouped.createIterator().next();
        assertEquals(ExpressionTreeNodeType.PARENTHESES, group.getType());
        assertEquals(3, group.getChildren().size());
    }

    @Test
    public void priorityOperatorsArePulledIntoTheirOwnBranch() {
        // The third argument turns on the grouping of priority operators that this test checks.
        ExpressionTree tree = new ExpressionTree("2~+~3~x~4~/~5", "~", true);
        // [2, +, {{3 x 4} / 5}]: the sum stays at the top, multiplication and division below it.
        ExpressionTreeNode root = tree.createIterator().get();
        // The root's children are 2, + and the division branch.
        assertEquals(3, root.getChildren().size());
        assertEquals("+", root.getChildren().get(1).getToken());
        ExpressionTreeNode division = root.getChildren().get(2);
        assertEquals("/", division.getChildren().get(1).getToken());
        // The division's left child is the group for 3 x 4, whose middle token is the x operator.
        assertEquals("x", division.getChildren().get(0).getChildren().get(1).getToken());

        // With only + and -, nothing is grouped, so no parenthesis group is reported.
        assertFalse(new ExpressionTree("2~+~3~-~4", "~", true).hasParentheses());
    }

    @Test
    public void operandNodesAreEveryOtherLeaf() {
        // Tokens alternate operand and operator, so the seven tokens yield operands a, b, c and d
        // at even positions.
        List<ExpressionTreeNode> operands = new ExpressionTree("a~eq~b~and~c~neq~d", "~").getAllOperandNodes();
        assertEquals(4, operands.size());
        assertEquals("d", operands.get(3).getToken());
    }

    @Test
    public void itemAttributesMapToTheirFieldTypeOrCustomField() {
        // A named attribute maps directly to its type.
        assertEquals(ItemOperandFieldType.DESCRIPTION, itemField("description"));
        // The number before the bracket, 10, picks CUSTOM_FIELD10, while a number with no matching
        // constant, 98765, falls back to CUSTOMFIELD.
        assertEquals(ItemOperandFieldType.CUSTOM_FIELD10, itemField("10[0;2]"));
        assertEquals(ItemOperandFieldType.CUSTOMFIELD, itemField("98765"));
        assertEquals("customField10", ItemOperandFieldType.CUSTOM_FIELD10.getDatabaseTableColumn());
    }

    /**
     * Returns the field type that ItemOperand derives from the attribute name alone.
     */
    private ItemOperandFieldType itemField(String attribute) {
        ItemOperand operand = new ItemOperand();
        operand.setAttributeName(attribute);
        return operand.getItemField().getType();
    }

    @Test
    public void splitTrimsAndDropsEmptyPiecesOnlyWhenAsked() {
        // With every flag true, the pieces are trimmed and the blank middle piece is dropped,
        // leaving a and b.
        assertArrayEquals(new String[] {"a", "b"}, StringUtils.split(" a, ,b ", ",", true, true, true));
        // With the first two flags false, the empty middle piece is kept.
        assertArrayEquals(new String[] {"a", "", "b"}, StringUtils.split("a,,b", ",", false, false, true));
        // The last flag decides how a multi-character separator splits: true splits on "<>" as a
        // whole, giving 2 pieces, while false splits on each character, giving "1", "" and "2".
        assertArrayEquals(new String[] {"1", "2"}, StringUtils.split("1<>2", "<>", false, false, true));
        assertArrayEquals(new String[] {"1", "", "2"}, StringUtils.split("1<>2", "<>", false, false, false));
        // Null input yields an empty array rather than an exception.
        assertEquals(0, StringUtils.split(null, ",", true, true, true).length);
        assertTrue(StringUtils.isEmpty(""));
        // StringUtils.isEmpty treats a single space as non-empty, unlike
        // ValuesValidator.isEmptyValue below.
        assertFalse(StringUtils.isEmpty(" "));
    }

    @Test
    public void valuesValidatorCountsDigitsOfPtBrNumbers() {
        ValuesValidator validator = new ValuesValidator();
        // In "1.234,5" the dot groups thousands and the comma starts decimals, so the integer
        // digits are 1234, four digits, which exceeds 3.
        assertTrue(validator.isIntegerAlgarismsCountGreaterThanMax("1.234,5", 3));
        // The minus sign is not counted: the integer part 123 has three digits, which is not more
        // than 3.
        assertFalse(validator.isIntegerAlgarismsCountGreaterThanMax("-123,45", 3));
        // The three decimal digits after the comma exceed the maximum of 2.
        assertTrue(validator.isDecimalAlgarismsCountGreaterThanMax("1,234", 2));
        assertTrue(validator.isNumericAlgarismsHasAtLeastMinimumFieldSize("12", 3));
        assertFalse(validator.isAlphanumericHasAtLeastMinimumFieldSize("abc", 3));
        // Whitespace-only input counts as empty here.
        assertTrue(validator.isEmptyValue("  "));
    }
}
