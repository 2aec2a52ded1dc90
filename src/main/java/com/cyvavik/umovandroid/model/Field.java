/*
 * Holds the settings of one field attached to a section (sectionId) and placed by page and
 * orderIndex. These cover its type code, size limits, list source, numeric input-method and mask
 * codes, visibility and editing switches, and labels. Small predicates turn those numeric codes
 * into yes/no answers. The no-argument constructor gives the common text properties empty strings
 * and both enums their "none" values, and the two convenience constructors run it first.
 * getDescription prefers a section-specific label over the stored description.
 */
package com.cyvavik.umovandroid.model;

import android.text.TextUtils;

import com.cyvavik.umovandroid.type.FieldPersistenceRulesType;
import com.cyvavik.umovandroid.type.FieldSingleValue;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;

import java.io.Serializable;

/**
 * The string properties without a constructor default start null, unlike those the constructor
 * fills. These are webOpeningMode, additionalSettings, fontSizeLabelField, fieldOrdinationOnGrid
 * and labelOfSectionField, and connectorId starts null as well.
 */
public class Field extends BaseEntity implements Serializable, Cloneable {

	/**
	 * Fixed at 1L. If this value changes, streams written with 1L fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private boolean shareField;
	private String fieldType;
	private String originalDescription;
	private int fieldSize;
	private int fieldSizeMinimum;
	private boolean acceptNull;
	private int decimalSize;
	private int page;
	private long sectionId;
	private int orderIndex;
	private String listData;
	private String listType;
	/**
	 * Numeric code read by the input-method predicates below. 1 or 7 counts as barcode-only, 2 or
	 * 8 as QR-only, 3 as draw, 7 to 9 as scanner without manual input, and 1 is also the emoji
	 * check. The default 0 matches none of them.
	 */
	private int inputMethod;
	private int persistenceRules;
	private String trueBooleanValue;
	private String falseBooleanValue;
	private String tip;
	private boolean visible;
	private boolean editable;
	private int showAtItemList;
	private String alternativeId;
	private boolean showAtCheckData;
	private String subType;
	private boolean mustSaveHistorical;
	/**
	 * Boxed Long, so it stays null until set, and unboxing it without a null check throws
	 * NullPointerException.
	 */
	private Long connectorId;
	private String webOpeningMode;
	private boolean roundingNumericField;
	private boolean keepsLeadingZeros;
	private boolean lineBreak;
	private boolean fakeField;
	/**
	 * Codes 1 to 9 select the mask tested by the isApply predicates. The default 0 matches none of
	 * them.
	 */
	private int applyMask;
	private FieldSingleValue singleValue;
	private boolean dialingShortcut;
	private int datasetColumnOrderOnListField;
	private boolean showSingleValueValidationAsToast;
	private boolean openCameraWithScanApp;
	private long referenceSectionForSectionFieldType;
	private boolean validateOnlyIfVisible;
	private boolean hideIfWithoutContent;
	private FieldStructuralFunctionsType structuralFunction;
	
	private String additionalSettings;
	private boolean showAsEditableOnItemsList;
	private int fontTypeLabelField;
	private String fontSizeLabelField;
	private boolean executeExpressionsFromSectionFieldOnItemsList;
	private String fieldOrdinationOnGrid;
	private boolean hasEditPhoto;
	/**
	 * When non-empty it replaces originalDescription in getDescription. It starts null because the
	 * constructor gives it no value.
	 */
	private String labelOfSectionField;

	/**
	 * Gives the main text properties "" instead of null, so getDescription and the boolean-value
	 * getters return "" on a fresh instance. singleValue and structuralFunction get their "none"
	 * constants rather than null.
	 */
	public Field() {
		super();
		
		alternativeId = "";
		trueBooleanValue = "";
		falseBooleanValue = "";
		listData = "";
		listType = "";
		tip = "";
		originalDescription = "";
		fieldType = "";
		singleValue = FieldSingleValue.NO_SINGLE_VALUE;
		subType = "";
		structuralFunction = FieldStructuralFunctionsType.WITHOUT_STRUCTURAL_FUNCTION;
	}
	
	/**
	 * Runs the no-argument defaults first so that strings it doesn't set stay empty. The
	 * description goes through setDescription, which writes originalDescription.
	 */
	public Field(boolean fakeField, String description, boolean editable, int columnSize, String fieldType) {
		this();
		setFakeField(fakeField);
		setDescription(description);
		setEditable(editable);
		setFieldSize(columnSize);
		setFieldType(fieldType);
	}
	
	/**
	 * Runs the same steps as the five-argument constructor, then also sets acceptNull from its
	 * last parameter.
	 */
	public Field(boolean fakeField, String description, boolean editable, int columnSize, String fieldType, boolean isMandatory) {
		this();
		setFakeField(fakeField);
		setDescription(description);
		setEditable(editable);
		setFieldSize(columnSize);
		setFieldType(fieldType);
		setAcceptNull(isMandatory);
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getFieldType() {
		return fieldType;
	}

	/**
	 * Writes originalDescription, the same field as setOriginalDescription. It leaves
	 * labelOfSectionField alone, so getDescription may still return the label afterwards.
	 */
	public void setDescription(String description) {
		this.originalDescription = description;
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so either falls back to originalDescription. For
	 * example, label "Qty" with description "Quantity" gives "Qty", while label "" or null gives
	 * "Quantity".
	 */
	public String getDescription() {
		if (!TextUtils.isEmpty(getLabelOfSectionField())) {
			return getLabelOfSectionField();
		} else {
			return getOriginalDescription();
		}
	}

	public String getOriginalDescription() {
		return originalDescription;
	}

	public void setOriginalDescription(String originalDescription) {
		this.originalDescription = originalDescription;
	}

	public void setFieldSize(int fieldSize) {
		this.fieldSize = fieldSize;
	}

	public int getFieldSize() {
		return fieldSize;
	}

	public void setAcceptNull(boolean acceptNull) {
		this.acceptNull = acceptNull;
	}

	public boolean isAcceptNull() {
		return acceptNull;
	}

	public void setDecimalSize(int decimalSize) {
		this.decimalSize = decimalSize;
	}

	public int getDecimalSize() {
		return decimalSize;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public void setSectionId(long sectionId) {
		this.sectionId = sectionId;
	}

	public long getSectionId() {
		return sectionId;
	}

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	public int getOrderIndex() {
		return orderIndex;
	}

	public void setListData(String listData) {
		this.listData = listData;
	}

	public String getListData() {
		return listData;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

	public String getListType() {
		return listType;
	}

	public void setInputMethod(int inputMethod) {
		this.inputMethod = inputMethod;
	}

	public int getInputMethod() {
		return inputMethod;
	}

	/**
	 * True only for inputMethod 1.
	 */
	public boolean isEmojiQualificationInputMethodType() {
		return getInputMethod() == 1;
	}

	public void setPersistenceRules(int persistenceRules) {
		this.persistenceRules = persistenceRules;
	}

	public int getPersistenceRules() {
		return persistenceRules;
	}

	/**
	 * Compares the raw int with the code that PERSISTENCE_WITHOUT_MASK reports through getType().
	 * The default 0 matches only if that code is 0.
	 */
	public boolean isPersistenceRulesWithoutMask() {
		return getPersistenceRules() == FieldPersistenceRulesType.PERSISTENCE_WITHOUT_MASK.getType();
	}

	public void setTrueBooleanValue(String trueBooleanValue) {
		this.trueBooleanValue = trueBooleanValue;
	}

	public String getTrueBooleanValue() {
		return trueBooleanValue;
	}

	public void setFalseBooleanValue(String falseBooleanValue) {
		this.falseBooleanValue = falseBooleanValue;
	}

	public String getFalseBooleanValue() {
		return falseBooleanValue;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getTip() {
		return tip;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Zero (the default) and negative values both count as no decimal places, while 2 gives true.
	 */
	public boolean hasDecimalSize() {
		return decimalSize > 0;
	}

	public void setShowAtItemList(int showAtItemList) {
		this.showAtItemList = showAtItemList;
	}

	public int getShowAtItemList() {
		return showAtItemList;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public void setShowAtCheckData(boolean showAtCheckData) {
		this.showAtCheckData = showAtCheckData;
	}

	public boolean isShowAtCheckData() {
		return showAtCheckData;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public boolean isMustSaveHistorical() {
		return mustSaveHistorical;
	}

	public void setMustSaveHistorical(boolean mustSaveHistorical) {
		this.mustSaveHistorical = mustSaveHistorical;
	}

	public Long getConnectorId() {
		return connectorId;
	}

	public void setConnectorId(Long connectorId) {
		this.connectorId = connectorId;
	}

	public String getWebOpeningMode() {
		return webOpeningMode;
	}

	public void setWebOpeningMode(String webOpeningMode) {
		this.webOpeningMode = webOpeningMode;
	}

	public int getFieldSizeMinimum() {
		return fieldSizeMinimum;
	}

	public void setFieldSizeMinimum(int fieldSizeMinimum) {
		this.fieldSizeMinimum = fieldSizeMinimum;
	}

	public boolean isRoundingNumericField() {
		return roundingNumericField;
	}

	public void setRoundingNumericField(boolean roundingNumericField) {
		this.roundingNumericField = roundingNumericField;
	}

	public boolean isKeepsLeadingZeros() {
		return keepsLeadingZeros;
	}

	public void setKeepsLeadingZeros(boolean keepsLeadingZeros) {
		this.keepsLeadingZeros = keepsLeadingZeros;
	}

	public boolean isLineBreak() {
		return lineBreak;
	}

	public void setLineBreak(boolean lineBreak) {
		this.lineBreak = lineBreak;
	}

	public boolean isFakeField() {
		return fakeField;
	}

	public void setFakeField(boolean fakeField) {
		this.fakeField = fakeField;
	}

	public int getApplyMask() {
		return applyMask;
	}

	public void setApplyMask(int applyMask) {
		this.applyMask = applyMask;
	}

	public FieldSingleValue getSingleValue() {
		return singleValue;
	}

	public void setSingleValue(FieldSingleValue singleValue) {
		this.singleValue = singleValue;
	}

	public boolean isDialingShortcut() {
		return dialingShortcut;
	}

	public void setDialingShortcut(boolean dialingShortcut) {
		this.dialingShortcut = dialingShortcut;
	}

	public int getDatasetColumnOrderOnListField() {
		return datasetColumnOrderOnListField;
	}

	public void setDatasetColumnOrderOnListField(int datasetColumnOrderOnListField) {
		this.datasetColumnOrderOnListField = datasetColumnOrderOnListField;
	}
	
	public boolean isShowSingleValueValidationAsToast() { 
		return showSingleValueValidationAsToast; 
	}
	
	public void setShowSingleValueValidationAsToast(boolean showSingleValueValidationAsToast) { 
		this.showSingleValueValidationAsToast = showSingleValueValidationAsToast; 
	}
	
	/**
	 * Matches 7, 8 and 9. Code 7 also satisfies isInputMethodWithOnlyBarcode and 8 satisfies
	 * inputMethodWithOnlyQRCode, so several predicates can be true for one field.
	 */
	public boolean fieldWithSomeBarcodeScannerInputMethodButNoManualInput(){
		return getInputMethod() == 7 ||
				getInputMethod() == 8 ||
				getInputMethod() == 9;
	}

	public boolean isOpenCameraWithScanApp() {
		return openCameraWithScanApp;
	}

	public void setOpenCameraWithScanApp(boolean openCameraWithScanApp) {
		this.openCameraWithScanApp = openCameraWithScanApp;
	}

	public long getReferenceSectionForSectionFieldType() {
		return referenceSectionForSectionFieldType;
	}

	public void setReferenceSectionForSectionFieldType(long referenceSectionForSectionFieldType) {
		this.referenceSectionForSectionFieldType = referenceSectionForSectionFieldType;
	}

	public FieldStructuralFunctionsType getStructuralFunction() {
		return structuralFunction;
	}

	public void setStructuralFunction(FieldStructuralFunctionsType type) {
		this.structuralFunction = type;
	}
	
	public boolean isApplyPasswordMask() {
		return this.getApplyMask() == 1;
	}
	
	public boolean isApplyCPFMask() {
		return this.getApplyMask() == 2;
	}
	
	public boolean isApplyCNPJMask() {
		return this.getApplyMask() == 3;
	}
	
	public boolean isApplyPhoneMask() {
		return this.getApplyMask() == 4;
	}

	public boolean isApplyMaskBRCurrency() {
		return this.getApplyMask() == 5;
	}
	
	public boolean isApplyMaskUSCurrency() {
		return this.getApplyMask() == 6;
	}
	
	public boolean isApplyMaskDecimalCurrency() {
		return this.getApplyMask() == 7;
	}
	
	/**
	 * True for codes 5, 6 and 7, whichever currency mask is set.
	 */
	public boolean isApplyMaskCurrency() {
		return isApplyMaskBRCurrency() || isApplyMaskUSCurrency() || isApplyMaskDecimalCurrency();
	}
	
	public boolean isApplyUppercaseMask() {
		return this.getApplyMask() == 8;
	}
	
	public boolean isApplyLowercaseMask() {
		return this.getApplyMask() == 9;
	}

	/**
	 * True only for codes 2, 3 and 4. Password (1), the currency codes (5 to 7) and the case codes
	 * (8, 9) return false here. For example, applyMask 5 gives true for isApplyMaskCurrency but
	 * false for this.
	 */
	public boolean isApplyAnyMask() {
		return isApplyCNPJMask() || isApplyCPFMask() || isApplyPhoneMask();
	}
	
	/**
	 * == compares enum identity, so a structuralFunction set to null through the setter returns
	 * false rather than throwing.
	 */
	public boolean isStructuralFunctionPaymentSplit(){
		return this.getStructuralFunction() == FieldStructuralFunctionsType.PAYMENT_SPLIT_STRUCTURAL_FUNCTION;
	}

	public boolean mustValidateOnlyIfVisible() {
		return this.validateOnlyIfVisible;
	}

	public void setValidateOnlyIfVisible(boolean validateOnlyIfVisible){
		this.validateOnlyIfVisible = validateOnlyIfVisible;
	}

	public boolean mustHideIfWithoutContent(){
		return this.hideIfWithoutContent;
	}

	public void setHideIfWithoutContent(boolean hideIfWithoutContent){
		this.hideIfWithoutContent = hideIfWithoutContent;
	}
	
	public boolean inputMethodWithOnlyQRCode() {
		return getInputMethod() == 2 || getInputMethod() == 8;
	}
	
	public boolean isInputMethodWithOnlyBarcode() {
		return getInputMethod() == 1 || getInputMethod() == 7;
	}

	public boolean isInputMethodWithDraw() {
		return getInputMethod() == 3;
	}
	
	public boolean isShareField() {
		return shareField;
	}

	public void setShareField(boolean shareField) {
		this.shareField = shareField;
	}

	/**
	 * A string switch calls fieldType.hashCode(), so a fieldType set to null throws
	 * NullPointerException here, while the constructor's "" default returns false. Matching is
	 * exact and case-sensitive: "AR" returns true and "ar" returns false.
	 */
	public boolean saveFileOnStorageWhenSaveFieldHistorical(){
		switch (this.fieldType){
			case "I":
			case "AR":
			case "DC":
				return true;
			default:
				return false;
		}
	}
	public String getAdditionalSettings() {
		return additionalSettings;
	}

	public void setAdditionalSettings(String additionalSettings) {
		this.additionalSettings = additionalSettings;
	}

	public boolean isShowAsEditableOnItemsList() {
		return showAsEditableOnItemsList;
	}

	public void setShowAsEditableOnItemsList(boolean showAsEditableOnItemsList) {
		this.showAsEditableOnItemsList = showAsEditableOnItemsList;
	}

	public int getFontTypeLabelField() {
		return fontTypeLabelField;
	}

	public void setFontTypeLabelField(int fontTypeLabelField) {
		this.fontTypeLabelField = fontTypeLabelField;
	}

	public String getFontSizeLabelField() {
		return fontSizeLabelField;
	}

	public void setFontSizeLabelField(String fontSizeLabelField) {
		this.fontSizeLabelField = fontSizeLabelField;
	}
	
	/**
	 * Narrows super.clone() to Field so callers need no cast. CloneNotSupportedException stays in
	 * the signature, so every caller must catch or declare it.
	 */
	@Override
	public Field clone() throws CloneNotSupportedException {
		return (Field) super.clone();
	}
	
	public boolean isExecuteExpressionsFromSectionFieldOnItemsList() {
		return executeExpressionsFromSectionFieldOnItemsList;
	}

	public void setExecuteExpressionsFromSectionFieldOnItemsList(boolean executeExpressionsFromSectionFieldOnItemsList) {
		this.executeExpressionsFromSectionFieldOnItemsList = executeExpressionsFromSectionFieldOnItemsList;
	}

	public String getFieldOrdinationOnGrid() {
		return this.fieldOrdinationOnGrid;
	}

	public void setFieldOrdinationOnGrid(String fieldOrdinationOnGrid) {
		this.fieldOrdinationOnGrid = fieldOrdinationOnGrid;
	}

	public boolean isHasEditPhoto() {
		return hasEditPhoto;
	}

	public void setHasEditPhoto(boolean hasEditPhoto) {
		this.hasEditPhoto = hasEditPhoto;
	}

	/**
	 * Returns null on a fresh instance because the constructor sets no default for this field.
	 */
	public String getLabelOfSectionField(){
		return this.labelOfSectionField;
	}

	public void setLabelOfSectionField(String labelOfSectionField){
		this.labelOfSectionField = labelOfSectionField;
	}
}
