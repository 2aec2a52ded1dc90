/*
 * Carries the stored value of one field for one item and section under an activity historical
 * record, with copies of the item, section and field descriptions, alternative ids and display
 * flags, as a mutable bean that extends BaseEntity. Nearly every member is a plain accessor. List
 * answers live as JSON text in jsonValue: getListValue parses that text into SimpleModel objects,
 * and setListValue writes a list back. Both go through the same string, so a caller edits a list
 * by reading it, changing it and storing it again. The integer applyMask code drives the four
 * currency predicates, and clone makes a copy through super.clone().
 */
package com.cyvavik.umovandroid.model;

import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.interfaces.AutoIncrementIndex;
import com.cyvavik.umovandroid.type.FieldSingleValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Cloneable so that super.clone() in clone can copy the instance, and Serializable to
 * match the serialVersionUID below.
 */
public class FieldHistorical extends BaseEntity implements AutoIncrementIndex, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private long activityHistoricalId;
    private long sectionId;
    private long fieldId;
    /**
     * Most String fields start as "" rather than null. The exceptions are fieldListType,
     * toStringOfHistoricalsDuplicates, formattedListElementsWithAnswer and
     * mediaAnswerFileNameWithPath, which stay null until they are set.
     */
    private String value = "";
    private String listIndexesValue = "";
    private String externalValue = "";
    private long syncCounter;
    private long itemId;
    private String lastValueSettedByValueExpressions = "";
    private boolean mediaAnswer;
    private String mediaIdentifier = "";
    private String itemDescription = "";
    private String itemAlternativeId = "";
    private String sectionDescription = "";
    private String sectionAlternativeId = "";
    private String fieldDescription = "";
    private String fieldType = "";
    private String fieldAlternativeId = "";
    private boolean fieldVisible;
    private boolean fieldShowAtCheckData;
    private long lastModificationTimestamp;
    private boolean mustSaveHistorical;
    private long itemGroupId;
    /**
     * Either a JSON array of SimpleModel objects or "". setListValue never stores "[]", so an
     * empty list and an unset value look the same here.
     */
    private String jsonValue = "";
    /**
     * Starts at the NO_SINGLE_VALUE constant rather than null, so callers that read it before any
     * set still get an enum value.
     */
    private FieldSingleValue fieldSingleValue = FieldSingleValue.NO_SINGLE_VALUE;
    private String subType = "";
    private boolean fieldShowAtItemsList;
    private String fieldListType;
    private long groupingDuplicateItem;
    private String toStringOfHistoricalsDuplicates;
    private String formattedListElementsWithAnswer;
    private int exhibitionOrderSection;
    private long customEntityId;
    /**
     * Compared only against the codes 5, 6 and 7 by the predicates at the end of the class. The
     * default 0 matches none of them.
     */
    private int applyMask;
    private String mediaAnswerFileNameWithPath;
    /**
     * Holds a reference, so a clone refers to the same Field instance unless it is replaced
     * afterwards.
     */
    private Field field;
    private long masterGroupId;
    private boolean sectionAllowsMultipleSameItemExecutions;
    private long dateTimeOnInsertOrUpdateItem;

    @Override
    public FieldHistorical clone() throws CloneNotSupportedException {
        // The copy comes from super.clone(). When that reaches Object.clone, reference fields such
        // as field are shared between the original and the copy, not duplicated.
        return (FieldHistorical) super.clone();
    }

    public void setActivityHistoricalId(long activityHistoricalId) {
        this.activityHistoricalId = activityHistoricalId;
    }

    public long getActivityHistoricalId() {
        return this.activityHistoricalId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public long getSectionId() {
        return this.sectionId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public long getFieldId() {
        return this.fieldId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void setExternalValue(String externalValue) {
        this.externalValue = externalValue;
    }

    public String getExternalValue() {
        return this.externalValue;
    }

    public void setSyncCounter(long syncCounter) {
        this.syncCounter = syncCounter;
    }

    public long getSyncCounter() {
        return this.syncCounter;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getItemId() {
        return this.itemId;
    }

    public void setListIndexesValue(String listIndexesValue) {
        this.listIndexesValue = listIndexesValue;
    }

    public String getListIndexesValue() {
        return listIndexesValue;
    }

    public void setLastValueSettedByValueExpressions(String lastValueSettedByValueExpressions) {
        this.lastValueSettedByValueExpressions = lastValueSettedByValueExpressions;
    }

    public String getLastValueSettedByValueExpressions() {
        return lastValueSettedByValueExpressions;
    }

    public void setMediaIdentifier(String mediaIdentifier) {
        this.mediaIdentifier = mediaIdentifier;
    }

    public String getMediaIdentifier() {
        return mediaIdentifier;
    }

    public void setMediaAnswer(boolean mediaAnswer) {
        this.mediaAnswer = mediaAnswer;
    }

    public boolean isMediaAnswer() {
        return mediaAnswer;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemAlternativeId(String itemAlternativeId) {
        this.itemAlternativeId = itemAlternativeId;
    }

    public String getItemAlternativeId() {
        return itemAlternativeId;
    }

    public void setSectionDescription(String sectionDescription) {
        this.sectionDescription = sectionDescription;
    }

    public String getSectionDescription() {
        return sectionDescription;
    }

    public void setFieldDescription(String fieldDescription) {
        this.fieldDescription = fieldDescription;
    }

    public String getFieldDescription() {
        return fieldDescription;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setSectionAlternativeId(String sectionAlternativeId) {
        this.sectionAlternativeId = sectionAlternativeId;
    }

    public String getSectionAlternativeId() {
        return sectionAlternativeId;
    }

    public void setFieldAlternativeId(String fieldAlternativeId) {
        this.fieldAlternativeId = fieldAlternativeId;
    }

    public String getFieldAlternativeId() {
        return fieldAlternativeId;
    }

    /**
     * Indica se a respectiva resposta deveria estar sendo apresentada no aparelho.
     */
    public boolean isFieldVisible() {
        return fieldVisible;
    }

    public void setFieldVisible(boolean fieldVisible) {
        this.fieldVisible = fieldVisible;
    }

    /**
     * Indica se a pergunta que originou essa resposta estava aparecendo na verificação de informações.
     */
    public boolean isFieldShowAtCheckData() {
        return fieldShowAtCheckData;
    }

    public void setFieldShowAtCheckData(boolean fieldShowAtCheckData) {
        this.fieldShowAtCheckData = fieldShowAtCheckData;
    }

    public long getLastModificationTimestamp() {
        return lastModificationTimestamp;
    }

    public void setLastModificationTimestamp(long lastModificationTimestamp) {
        this.lastModificationTimestamp = lastModificationTimestamp;
    }

    public boolean isMustSaveHistorical() {
        return mustSaveHistorical;
    }

    public void setMustSaveHistorical(boolean mustSaveHistorical) {
        this.mustSaveHistorical = mustSaveHistorical;
    }

    public void setItemGroupId(long itemGroupId) {
        this.itemGroupId = itemGroupId;
    }

    public long getItemGroupId() {
        return itemGroupId;
    }

    public String getJsonValue() {
        return jsonValue;
    }

    public void setJsonValue(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    /**
     * Builds a fresh list on every call, so changing the returned list does not change jsonValue
     * until it is passed to setListValue.
     */
    public List<SimpleModel> getListValue() {

        List<SimpleModel> jsonList = new ArrayList<SimpleModel>();

        // TextUtils.isEmpty is true for both null and "", so either one yields an empty list
        // without trying to parse anything.
        if (!TextUtils.isEmpty(jsonValue)) {

            try {
                JSONArray jsonArray = new JSONArray(jsonValue);

                // Each array element must be a JSON object. For example, with "[{...},5]" the
                // second getJSONObject throws, the loop stops, and the list keeps the one model it
                // has already built.
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    SimpleModel jsonModel = new SimpleModel();
                    jsonModel.fromJsonObject(jsonObject);

                    jsonList.add(jsonModel);
                }
            } catch (Exception exception) {
            }
        }

        return jsonList;
    }

    /**
     * Serializes each model with toJsonObject in list order. A null list throws
     * NullPointerException in the loop before jsonValue is touched.
     */
    public void setListValue(List<SimpleModel> jsonList) {

        JSONArray jsonArray = new JSONArray();

        for (SimpleModel jsonModel : jsonList) {
            jsonArray.put(jsonModel.toJsonObject());
        }

        // Se value for equals "[]", então seta para vazio.
        String json = jsonArray.toString();
        // Mapping "[]" to "" makes an empty list match the field's initial value, and getListValue
        // returns an empty list for both.
        jsonValue = json.equals("[]") ? "" : json;
    }

    public FieldSingleValue getFieldSingleValue() {
        return fieldSingleValue;
    }

    public void setFieldSingleValue(FieldSingleValue fieldSingleValue) {
        this.fieldSingleValue = fieldSingleValue;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public boolean isFieldShowAtItemsList() {
        return fieldShowAtItemsList;
    }

    public void setFieldShowAtItemsList(boolean fieldShowAtItemsList) {
        this.fieldShowAtItemsList = fieldShowAtItemsList;
    }

    public String getFieldListType() {
        return fieldListType;
    }

    public void setFieldListType(String fieldListType) {
        this.fieldListType = fieldListType;
    }

    public long getGroupingDuplicateItem() {
        return groupingDuplicateItem;
    }

    public void setGroupingDuplicateItem(long groupingDuplicateItem) {
        this.groupingDuplicateItem = groupingDuplicateItem;
    }

    public String getToStringOfHistoricalsDuplicates() {
        return toStringOfHistoricalsDuplicates;
    }

    public void setToStringOfHistoricalsDuplicates(String toStringOfHistoricalsDuplicates) {
        this.toStringOfHistoricalsDuplicates = toStringOfHistoricalsDuplicates;
    }

    @Override
    public String toString() {
        // Returns toStringOfHistoricalsDuplicates as it stands, so this is null until that field
        // is set.
        return getToStringOfHistoricalsDuplicates();
    }

    public String getFormattedListElementsWithAnswer() {
        return formattedListElementsWithAnswer;
    }

    /**
     * The parameter name differs, but the value is stored in formattedListElementsWithAnswer.
     */
    public void setFormattedListElementsWithAnswer(String formattedListElementsWithOriginalValue) {
        this.formattedListElementsWithAnswer = formattedListElementsWithOriginalValue;
    }

    public int getExhibitionOrderSection() {
        return exhibitionOrderSection;
    }

    public void setExhibitionOrderSection(int exhibitionOrderSection) {
        this.exhibitionOrderSection = exhibitionOrderSection;
    }

    public long getCustomEntityId() {
        return customEntityId;
    }

    public void setCustomEntityId(long customEntityId) {
        this.customEntityId = customEntityId;
    }

    public int getApplyMask() {
        return applyMask;
    }

    public void setApplyMask(int applyMask) {
        this.applyMask = applyMask;
    }

    public String getMediaAnswerFileNameWithPath() {
        return mediaAnswerFileNameWithPath;
    }

    public void setMediaAnswerFileNameWithPath(String mediaAnswerFileNameWithPath) {
        this.mediaAnswerFileNameWithPath = mediaAnswerFileNameWithPath;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public long getMasterGroupId() {
        return masterGroupId;
    }

    public void setMasterGroupId(long masterGroupId) {
        this.masterGroupId = masterGroupId;
    }

    public boolean isSectionAllowsMultipleSameItemExecutions() {
        return sectionAllowsMultipleSameItemExecutions;
    }

    public void setSectionAllowsMultipleSameItemExecutions(boolean sectionAllowsMultipleSameItemExecutions) {
        this.sectionAllowsMultipleSameItemExecutions = sectionAllowsMultipleSameItemExecutions;
    }

    public long getDateTimeOnInsertOrUpdateItem() {
        return dateTimeOnInsertOrUpdateItem;
    }

    public void setDateTimeOnInsertOrUpdateItem(long dateTimeOnInsertOrUpdateItem) {
        this.dateTimeOnInsertOrUpdateItem = dateTimeOnInsertOrUpdateItem;
    }

    // Máscaras de moeda: 5 = real, 6 = dólar, 7 = decimal
    public boolean isApplyMaskCurrency() {
        // Any other code, including the default 0, gives false. For example, applyMask 6 is true
        // here and in isApplyMaskUsCurrency, and false in the other two predicates.
        return this.applyMask == 5
                || this.applyMask == 6
                || this.applyMask == 7;
    }

    /**
     * Each of these three predicates matches exactly one of the codes accepted by
     * isApplyMaskCurrency, so at most one of them is true at a time.
     */
    public boolean isApplyMaskUsCurrency() {
        return this.applyMask == 6;
    }

    public boolean isApplyMaskBrCurrency() {
        return this.applyMask == 5;
    }

    public boolean isApplyMaskDecimalCurrency() {
        return this.applyMask == 7;
    }
}
