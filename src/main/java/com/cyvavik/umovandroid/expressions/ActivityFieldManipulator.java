/*
 * Reads and writes activity field values for expression evaluation during task execution, using
 * either the live on-screen component or the stored field history. Each public method finds the
 * field among the current activity fields and its component among the current components, both
 * through the TaskExecutionManager. When a component exists it is the source or target of the
 * value; otherwise a history record of the current item or of the section's default item is used.
 * The shape of the returned ExpressionValue depends on whether the field is a multiple-selection
 * list and on a formatting flag that callers set before reading.
 */
package com.cyvavik.umovandroid.expressions;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.component.ComponentsFactory;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.NumberFormatter;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityFieldManipulator {

    private Context context;
    private TaskExecutionManager taskExecutionManager;
    private SystemParametersService systemParametersService;
    private FieldHistoricalService fieldHistoricalService;
    private SectionService sectionService;
    /**
     * Holds the last section loaded through sectionService and reuses it while requests stay in
     * that section. The current section is never stored here.
     */
    private Section cachedSection;
    private FeatureToggleService featureToggleService;
    /**
     * When true, reads return the formatted list text with the answer instead of the raw answer or
     * the selected list. It is false until a caller sets it.
     */
    private boolean mustReturnFormattedListElementsWithAnswerAsValue;


    public ActivityFieldManipulator(Context context, TaskExecutionManager taskExecutionManager) {
        super();
        systemParametersService = new SystemParametersService(context);
        fieldHistoricalService = new FieldHistoricalService(context);
        this.context = context;
        this.sectionService = new SectionService(context);
        this.taskExecutionManager = taskExecutionManager;
        this.featureToggleService = new FeatureToggleService();
    }

    /**
     * Puts the live component value, when there is one, at index 0, then adds every stored history
     * value of this field across the field's section. History records of the current item are
     * skipped when a component exists, because the component already stands for that item. An
     * unknown field id is printed and gives an empty list instead of an exception.
     */
    public List<ExpressionValue> getAllValuesFromFieldId(long id) {
        List<ExpressionValue> toReturn = new ArrayList<ExpressionValue>();

        List<FieldHistorical> fieldHistoricalsList = new ArrayList<FieldHistorical>();

        Field field;
        try {
            field = loadField(id);
            TTComponent component = getComponent(id);
            if (component != null) {
                toReturn.add(createExpressionValueFromField(component.getAnswer(),
                        component.getAnswerListValue(), field));
            }
            Map<String, Map<Long, FieldHistorical>> fieldHistoricalValues = FieldHistoricalService
                    .retrieveCurrentFieldHistoricalsFromSection(field.getSectionId(),
                            taskExecutionManager);
            if (fieldHistoricalValues != null) {
                // The outer map's keys are not read. Each inner map is keyed by field id, so a
                // single lookup per inner map picks out this field's record.
                for (Map<Long, FieldHistorical> map : fieldHistoricalValues.values()) {
                    if (map != null) {
                        FieldHistorical fieldHistorical = map.get(id);
                        if (fieldHistorical != null) {
                            if (component == null
                                    || !isFieldHistoricalFromCurrentItem(fieldHistorical))
                                fieldHistoricalsList.add(fieldHistorical);
                        }

                    }
                }
            }
            // Only the history entries are sorted, by item description and then last modification.
            // The component value added earlier stays first.
            sortHistoricalsByItemDescriptionAndHistoricalId(fieldHistoricalsList);
            for (FieldHistorical historical : fieldHistoricalsList) {
                toReturn.add(createExpressionValueFromFieldHistorical(historical, field, false));
            }
        } catch (FieldManipulationException e) {
            e.printStackTrace();
        }

        return toReturn;
    }

    private void sortHistoricalsByItemDescriptionAndHistoricalId(
            List<FieldHistorical> historicalDataToShow) {
        FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(context);
        fieldHistoricalService.sortByItemDescriptionAndLastModification(historicalDataToShow);
    }

    /**
     * Resolves one value in this order: the live component; then the history of the current item,
     * when the field's section is the current section; then the section's default item with
     * duplicate id 0; then the current item with duplicate id 0; and finally an empty string when
     * no item is current. When getLastValueSettedByValueExpresions is true, the JSON stored by
     * value expressions is parsed instead of the answer. Throws FieldManipulationException when
     * the id is not among the current activity fields.
     */
    public ExpressionValue getFieldValue(long id, boolean getLastValueSettedByValueExpresions)
            throws FieldManipulationException {
        Field field = loadField(id);

        TTComponent component = getComponent(id);
        if (component != null) {
            if (getLastValueSettedByValueExpresions) {
                return ExpressionValue.createFromJsonString(component
                        .getLastValueSettedByValueExpressions());
            } else {
                if (isMustReturnFormattedListElementsWithAnswerAsValue()) {
                    return createExpressionValueFromField(
                            component.getFormattedListElementsWithAnswer(),
                            component.getAnswerListValue(), field);
                } else {
                    return createExpressionValueFromField(component.getAnswer(),
                            component.getAnswerListValue(), field);
                }
            }
        } else {
            if (fieldIsOnCurrentSectionAndHasCurrentItem(field)) {
                // Only this branch passes the current item's grouping duplicate id, so each
                // duplicated item in the current section reads its own record.
                return createExpressionValueFromFieldHistorical(
                        fieldHistoricalService.retrieveCurrentFieldHistorical(field.getSectionId(),
                                getCurrentItem().getId(), field.getId(),
                                getCurrentItem().getGroupingDuplicateItemId(), taskExecutionManager),
                        field, getLastValueSettedByValueExpresions);
            } else {
                if (getFieldSection(field).isUsesDefaultItem()) {
                    return createExpressionValueFromFieldHistorical(
                            fieldHistoricalService.retrieveCurrentFieldHistorical(field.getSectionId(),
                                    systemParametersService.getSystemParameters().getDefaultItemId(),
                                    id,
                                    0,
                                    taskExecutionManager),
                            field, getLastValueSettedByValueExpresions);
                } else {
                    if (getCurrentItem() == null) {
                        return new ExpressionValue("");
                    } else {
                        return createExpressionValueFromFieldHistorical(
                                fieldHistoricalService.retrieveCurrentFieldHistorical(field.getSectionId(),
                                        getCurrentItem().getId(), id, 0, taskExecutionManager),
                                field, getLastValueSettedByValueExpresions);
                    }
                }
            }
        }

    }

    /**
     * A multiple-selection list becomes a list-valued ExpressionValue, with legacy list mode taken
     * from the feature toggle and a null list replaced by an empty one. Other fields, and lists
     * when the formatted flag is on, become text with the selected list attached.
     */
    private ExpressionValue createExpressionValueFromField(String answer,
                                                           List<SimpleModel> listValue, Field field) {

        if (isMultipleListField(field)) {
            if (isMustReturnFormattedListElementsWithAnswerAsValue()) {
                return createExpressionValueWithValues(answer, listValue);
            }
            if (listValue == null) {
                listValue = new ArrayList<SimpleModel>();
            }
            return new ExpressionValue(listValue, this.featureToggleService.getFeatureToggle().isLegacyModeOnListExpressions());
        }
        return createExpressionValueWithValues(answer, listValue);
    }

    private ExpressionValue createExpressionValueWithValues(String answer, List<SimpleModel> listValue) {
        // TextUtils.isEmpty treats null and "" alike, so a missing answer becomes an empty string.
        // The list is attached only when it has at least one element.
        ExpressionValue toReturn = new ExpressionValue(TextUtils.isEmpty(answer) ? "" : answer);
        if (listValue != null && !listValue.isEmpty()) {
            toReturn.setListValue(listValue);
        }
        return toReturn;
    }

    private ExpressionValue createExpressionValueFromFieldHistorical(FieldHistorical historical,
                                                                     Field field,
                                                                     boolean getLastValueSettedByValueExpresions) {
        if (historical != null) {
            if (getLastValueSettedByValueExpresions) {
                return ExpressionValue.createFromJsonString(historical
                        .getLastValueSettedByValueExpressions());
            } else {
                if (isMustReturnFormattedListElementsWithAnswerAsValue()) {
                    return createExpressionValueFromField(
                            historical.getFormattedListElementsWithAnswer(),
                            historical.getListValue(), field);
                }
                return createExpressionValueFromField(historical.getValue(),
                        historical.getListValue(), field);
            }
        } else {
            // When there is no history record, the result is an empty value of the right shape,
            // such as an empty list for a multiple-selection field, and never null.
            return createExpressionValueFromField("", new ArrayList<SimpleModel>(), field);
        }
    }

    public String getFieldDescription(long id) throws FieldManipulationException {
        return loadField(id).getDescription();
    }

    /**
     * Writes to the live component when one is shown. Otherwise it saves a history record for the
     * current item or for the section's default item, and throws FieldManipulationException(1)
     * when neither applies.
     */
    public void setValueToField(long id, ExpressionValue value) throws FieldManipulationException {
        Field field = loadField(id);

        TTComponent component = getComponent(id);
        if (component != null) {
            component.setExpressionValue(value);
        } else {
            if (fieldIsOnCurrentSectionAndHasCurrentItem(field)) {
                setValueToFieldAndItem(value, field, getCurrentItem());
            } else if (getFieldSection(field).isUsesDefaultItem()) {
                setValueToFieldAndItem(value, field, getFieldSection(field).getDefaultItem());
            } else {
                throw new FieldManipulationException(1);
            }
        }
    }

    private void setValueToFieldAndItem(ExpressionValue value, Field field, Item item)
            throws FieldManipulationException {
        // Numeric and alphanumeric fields are length-checked. Decimals add their digit count plus
        // one for the separator. For example, size 5 with 2 decimals allows 8 characters, so
        // "12345.67" passes and "123456.78" throws FieldManipulationException(3).
        int fieldSize = field.getFieldSize();

        // "N" numeric, "A" alphanumeric
        if (field.getFieldType().equalsIgnoreCase("N")
                || field.getFieldType().equalsIgnoreCase("A")) {
            if (field.hasDecimalSize()) {
                fieldSize += (field.getDecimalSize() + 1);
            }

            // Numeric values are first reformatted to the field's decimal count, so the length
            // test measures the formatted text and not the raw input.
            if (field.getFieldType().equalsIgnoreCase("N")) {
                NumberFormatter numberFormatter = new NumberFormatter(value.toString());
                String formattedStr = numberFormatter.toString(field.getDecimalSize(), true);
                value = new ExpressionValue(formattedStr);
            }

            if (value != null) {
                if (value.toString().length() > fieldSize) {
                    throw new FieldManipulationException(3);
                }
            }
        }
        // A fresh component is built from the field so the history service can save it the same
        // way as an on-screen one. If the factory returns null, nothing is saved and no error is
        // raised.
        TTComponent recreatedComponent = ComponentsFactory.getInstance().makeComponent(field,
                context, taskExecutionManager);

        if (recreatedComponent != null) {
            recreatedComponent.setExpressionValue(value);
            fieldHistoricalService.saveFieldHistoricalToCurrentActivity(recreatedComponent, item,
                    getFieldSection(recreatedComponent.getField()), taskExecutionManager);
        }
    }

    /**
     * True only when an item is current, a section is current, and the field belongs to that
     * section.
     */
    private boolean fieldIsOnCurrentSectionAndHasCurrentItem(Field field) {
        Item currentItem = getCurrentItem();
        Section currentSection = taskExecutionManager.getCurrentSection();
        return currentItem != null && currentSection != null
                && field.getSectionId() == currentSection.getId();
    }

    private boolean isFieldHistoricalFromCurrentItem(FieldHistorical fieldHistorical) {
        Item currentItem = getCurrentItem();
        return currentItem != null && fieldHistorical.getItemId() == currentItem.getId();
    }

    private Item getCurrentItem() {
        return taskExecutionManager.getCurrentItemForExpression();
    }

    /**
     * Searches the current activity fields in order. A null list and an unknown id both throw
     * FieldManipulationException(2).
     */
    private Field loadField(long id) throws FieldManipulationException {
        List<Field> fields = taskExecutionManager.getCurrentActivityFields();
        if (fields != null) {
            for (Field field : fields)
                if (field.getId() == id) {
                    return field;
                }
        }
        throw new FieldManipulationException(2);
    }

    /**
     * Returns the first component whose section field has this id, or null when nothing matches or
     * the list is null. Other methods read null as "this field is not on screen".
     */
    public TTComponent getComponent(long id) {
        List<TTComponent> components = taskExecutionManager.getCurrentComponents();
        TTComponent recreatedComponent = null;
        if (components != null) {
            for (TTComponent component : components) {
                if (component.getSectionField().getId() == id) {
                    recreatedComponent = component;
                    break;
                }
            }
        }
        return recreatedComponent;
    }

    public void resetFieldHiddenByExpressions(long id) {
        TTComponent component = getComponent(id);
        if (component != null) {
            component.setHiddenByExpressions(false);
        }
    }

    /**
     * The hidden-by-expressions mark lets resetFieldHiddenByExpressions or showField clear this
     * state later. Fields without a component are ignored.
     */
    public void hideField(long id) {
        TTComponent recreatedComponent = getComponent(id);

        if (recreatedComponent != null) {
            recreatedComponent.setVisible(false);
            recreatedComponent.hideView();
            recreatedComponent.setHiddenByExpressions(true);
        }
    }

    public void showField(long id) {
        TTComponent recreatedComponent = getComponent(id);

        // A field whose section field is configured as invisible is never shown by an expression.
        if (recreatedComponent != null && recreatedComponent.getSectionField().isVisible()) {
            recreatedComponent.setVisible(true);
            recreatedComponent.showView();
            recreatedComponent.setHiddenByExpressions(false);
        }
    }

    public boolean isFieldVisibleForValidations(long id) {
        TTComponent component = getComponent(id);
        // A field with no component counts as not visible.
        return component != null ? component.mustShow() : false;
    }

    /**
     * Returns the current section when the field belongs to it. Otherwise it loads the section by
     * id. After each load, if the service reports that the section uses a default item, the
     * section is flagged and given an Item that carries only the default item id from the system
     * parameters.
     */
    public Section getFieldSection(Field field) {
        if (taskExecutionManager.getCurrentSection() != null &&
                taskExecutionManager.getCurrentSection().getId() == field.getSectionId()) {
            return taskExecutionManager.getCurrentSection();
        } else {
            // Reloads only when the cache is empty or holds another section, so alternating
            // between two non-current sections reloads on every call.
            if (cachedSection == null || cachedSection.getId() != field.getSectionId()) {
                cachedSection = sectionService.retrieveById(field.getSectionId());
                if (sectionService.sectionUsesDefaultItem(cachedSection)) {
                    Item item = new Item();
                    item.setId(systemParametersService.getSystemParameters().getDefaultItemId());
                    cachedSection.setUsesDefaultItem(true);
                    cachedSection.setDefaultItem(item);
                }
            }
            return cachedSection;
        }
    }

    // List field ("L") with multiple selection ("M")
    private boolean isMultipleListField(Field field) {
        return (field.getFieldType().equals("L")
                && (field.getListType().equals("M")));
    }

    /**
     * Counts selected elements only for multiple-selection list fields. Any exception, including
     * an unknown field, is swallowed and gives 0.
     */
    public int getCountSelectedListElements(long id) {
        int count = 0;
        try {
            if (isMultipleListField(loadField(id))) {
                ExpressionValue value = getFieldValue(id, false);
                List<SimpleModel> elements = value.toList();
                count = elements.size();
            }
        } catch (Exception e) {
        }

        return count;
    }


    public boolean isMustReturnFormattedListElementsWithAnswerAsValue() {
        return mustReturnFormattedListElementsWithAnswerAsValue;
    }

    public void setMustReturnFormattedListElementsWithAnswerAsValue(
            boolean mustReturnFormattedListElementsWithAnswerAsValue) {
        this.mustReturnFormattedListElementsWithAnswerAsValue = mustReturnFormattedListElementsWithAnswerAsValue;
    }

}
