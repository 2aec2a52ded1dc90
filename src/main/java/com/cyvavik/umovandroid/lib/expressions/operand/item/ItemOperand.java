/*
 * Reads a field of the item the user is working on, either a built-in item attribute or a custom
 * field, optionally resolved through a relationship field. getItemField maps the attribute id
 * parsed from attributeName to an ItemOperandFieldType, defaulting to CUSTOMFIELD. calculateValue
 * reads the value through a lazily created ItemAttributeRetriever and, for relationships, tries
 * the JSON custom fields before the database. It builds the readable text as a side effect for
 * getOperandDescription and passes the parts parsed from attributeName to doSubstringOnValue last.
 * A NoCurrentItemException becomes an invalid value with a message text.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.item;

import com.cyvavik.umovandroid.expressions.ItemAttributeRetriever;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.util.CustomFieldManager;
import com.cyvavik.umovandroid.lib.util.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Operanda que retorna propriedades do item na qual o usuario está trabalhando.
 */
@FormulaOperandToken("I")
public class ItemOperand extends Operand {

    /**
     * ID do atributo que se deseja usar.
     */
    @FormulaOperandArg(0)
    private String              attributeName;

    /**
     * ID do campo adicional que define um relacionamento, caso necessário.
     */
    @FormulaOperandArg(1)
    private String              fieldIdForRelationship;
    
    /**
     * Created on first use by getItemAttributeRetriever or supplied by the setter, then reused by
     * every calculation; the entity type that calculateValue sets on it stays on this cached
     * instance.
     */
    private ItemAttributeRetriever itemAttributeRetriever;

    /**
     * @return the attributeName
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * @param attributeName the attributeName to set
     */
    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    /**
     * @return the fieldIdForRelationship
     */
    public String getFieldIdForRelationship() {
        return fieldIdForRelationship;
    }

    /**
     * @param fieldIdForRelationship the fieldIdForRelationship to set
     */
    public void setFieldIdForRelationship(String fieldIdForRelationship) {
        this.fieldIdForRelationship = fieldIdForRelationship;
    }

    /**
     * The first type whose identifier equals the parsed attribute id wins; an id matching no type,
     * such as "123", is treated as custom field 123.
     */
    public ItemOperandField getItemField() {

        String identifier = getAttributeIdStartAndEndSubstringIndexes(attributeName)[0];

        for (ItemOperandFieldType t : ItemOperandFieldType.values()) {
            if (t.getIdentifier().equals(identifier)) {
                return new ItemOperandField(t, identifier);
            }
        }

        return new ItemOperandField(ItemOperandFieldType.CUSTOMFIELD, identifier);
    }

    @Override
    public String getOperandDescription() {
        // Only calculateValue assigns text here, so while it is still null getValue() is called
        // before returning it.
        if (text == null) {
            getValue();
        }
        return text;
    }

    @Override
    public ExpressionValue calculateValue() {
        ItemOperandField itemField = getItemField();

        // Starts as an empty value so that, if the relationship lookup below fails early, the
        // inner catch leaves this value in place.
        ExpressionValue resultValue = new ExpressionValue("");
        String[] attributeIdStartAndEndSubstringIndexes = getAttributeIdStartAndEndSubstringIndexes(attributeName);

        ItemAttributeRetriever itemAttributeRetriever = getItemAttributeRetriever();

        try {
            // Without a relationship field the value is read directly from the current item by the
            // field identifier.
            if (getFieldIdForRelationship() == null) {
                resultValue = itemAttributeRetriever.getCurrentItemFieldValue(itemField.getIdentifier());
            } else {
                try {
                    String answerFieldIdRelationship = super.getAnswerFieldIdRelationship(fieldIdForRelationship);

                    if (StringUtils.isEmpty(answerFieldIdRelationship)) {
                        // sem resposta no campo de relacionamento
                        resultValue = new ExpressionValue(null, answerFieldIdRelationship);
                    } else {
                        // verifica primeiro se o campo adicional existe no JSON; se não existir, buscamos no banco
                        if(itemAttributeRetriever.getCustomFieldsFromJson()) {
                            CustomFieldManager customFieldManager = new CustomFieldManager();
                            resultValue = customFieldManager.getCustomFieldValueWithRelationshipFromJSON(
                                    itemAttributeRetriever.getCustomFieldsItem(), itemField.getIdentifier(), answerFieldIdRelationship);
                        }
                        // Reached with the initial empty value when the JSON custom fields are not
                        // used, or with the JSON result; a blank result sends the lookup to the
                        // database.
                        if (resultValue.isBlankValue()) {
                            // Tentar identificar se o custom field pertence ao Item, TaskItem ou LocationItem
                            String taskCustomField = itemField.getIdentifier();
                            // A non-numeric identifier, such as a built-in attribute name, makes
                            // this throw NumberFormatException, which the inner catch absorbs,
                            // keeping resultValue.
                            long idTaskField = Long.parseLong(taskCustomField);
                            // Checked in the order item, task item, location item, and the first
                            // match sets the entity type; if none match, the retriever keeps
                            // whatever type it already had.
                            if(itemAttributeRetriever.isCustomFieldFromItem(idTaskField)){
                                itemAttributeRetriever.setCustomFieldEntityType(CustomFieldEntityType.ITEM);
                            }
                            else if(itemAttributeRetriever.isCustomFieldFromTaskItem(idTaskField)) {
                                itemAttributeRetriever.setCustomFieldEntityType(CustomFieldEntityType.TASK_ITEM);
                            }
                            else if(itemAttributeRetriever.isCustomFieldFromLocationItem(idTaskField)) {
                                itemAttributeRetriever.setCustomFieldEntityType(CustomFieldEntityType.LOCATION_ITEM);
                            }
                            CustomFieldManager customFieldManagerForDb = new CustomFieldManager();

                            resultValue = customFieldManagerForDb.getCustomFieldValueWithRelationshipFromDatabase(itemAttributeRetriever.getCustomFields(), itemField.getIdentifier(),
                                    answerFieldIdRelationship, getTaskExecutionManager());
                        }
                    }
                } catch (Exception e) {
                    // ignora a falha e mantém o valor atual
                }
            }
            // Text is the item description, " - ", and the field description, with a non-empty
            // description appended in parentheses; unlike GroupOperand, the description is not
            // trimmed before this check.
            this.text = itemAttributeRetriever.getCurrentItemDescription() + " - " + resultValue.getFieldDescription();
            if (resultValue.getDescription() != null && resultValue.getDescription().length() > 0) {
                this.text += " (" + resultValue.getDescription() + ")";
            }
        } catch (NoCurrentItemException e) {
            // The message key is resolved through getMessage, and the invalid value marks that no
            // item was available.
            this.text = getMessage("expr.itemOperand.noCurrent", null);
            resultValue = ExpressionValue.createInvalidValue();
        }

        // Applied to every outcome, including the invalid value from the catch above.
        doSubstringOnValue(resultValue, attributeIdStartAndEndSubstringIndexes);
        return resultValue;
    }

    @Override
    public List<Long> getReferencedFieldIds() {

        // A relationship id such as "42" yields the list [42]; an absent id or one starting with
        // "$" yields null.
        return getFieldIdForRelationship() != null && !getFieldIdForRelationship().startsWith("$") ? Arrays.asList(Long.parseLong(getFieldIdForRelationship())) : null;
    }

    /**
     * Obtem o objeto que busca os dados do item atual.
     * 
     * @return the itemAttributeRetriever
     */
    public ItemAttributeRetriever getItemAttributeRetriever() {
        // Built from the context and task execution manager at the first call; later calls return
        // the same instance.
        if (itemAttributeRetriever == null) {
            itemAttributeRetriever = new ItemAttributeRetriever(getContext(), getTaskExecutionManager());
        }

        return itemAttributeRetriever;
    }

    /**
     * Altera o objeto que busca os dados do item atual.
     * 
     * @param itemAttributeRetriever the itemAttributeRetriever to set
     */
    public void setItemAttributeRetriever(ItemAttributeRetriever itemAttributeRetriever) {
        this.itemAttributeRetriever = itemAttributeRetriever;
    }

    /** {@inheritDoc} */
    @Override
    public boolean canBeConvertedToSQLClause(boolean ignoreCustomFields) {
        // True only when the parser returns null for attributeName and no non-empty relationship
        // id is set.
        boolean isItemField = getAttributeIdStartAndEndSubstringIndexes(attributeName) != null;
        boolean hasRelationshipFieldId = fieldIdForRelationship != null && !fieldIdForRelationship.isEmpty(); 
        return !isItemField && !hasRelationshipFieldId;
    }

    /** {@inheritDoc} */
    @Override
    public String convertToSQLClause(boolean ignoreCustomFields) {
        return "";
    }

}
