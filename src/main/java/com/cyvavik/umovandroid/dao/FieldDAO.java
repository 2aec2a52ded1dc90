/*
 * Maps form field definitions between Field objects and rows of the FIELD table, and offers query
 * helpers that build Criteria filters and pass them to the retrieve, count and raw-SQL methods
 * inherited from DAO. readFromCursor and setContentValuesToCreateOrUpdate are the two halves of
 * one mapping, so they must name the same columns. Flags are written as Boolean through
 * ContentValues and read back by comparing the stored integer with 1. Records are matched by id
 * alone, and orderIndex is handed to the base class as the ordering column. Several lookups narrow
 * by a list of sections, turning each section id into a string for an IN condition.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.type.FieldSingleValue;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;

import java.util.ArrayList;
import java.util.List;

public class FieldDAO extends DAO<Field> {

	/**
	 * The table name passed to super is the one every inherited query and write in this class runs
	 * against.
	 */
	public FieldDAO(Context context) {
		super("FIELD", context);
	}

	/**
	 * Returns every field of one section through a single equality criterion on sectionId.
	 */
	public DataResult<Field> retrieveFieldsFromSection(long sectionId) {
		Criteria criteria = new Criteria("sectionId", sectionId);
		return retrieve(criteria);
	}

	@Override
	protected Field readFromCursor(Cursor cursor) {
		// Cursor.getColumnIndex returns -1 for a name that is not in the result set, so every
		// column read here has to be present in the query's projection.
		Field field = new Field();
		field.setId(cursor.getLong(cursor.getColumnIndex("id")));
		field.setFieldType(cursor.getString(cursor.getColumnIndex("fieldType")));
		// The description column fills the original description property, and the writer stores
		// the same property back into it.
		field.setOriginalDescription(cursor.getString(cursor.getColumnIndex("description")));
		field.setFieldSize(cursor.getInt(cursor.getColumnIndex("fieldSize")));
		field.setAcceptNull(cursor.getInt(cursor.getColumnIndex("acceptNull")) == 1);
		field.setDecimalSize(cursor.getInt(cursor.getColumnIndex("decimalSize")));
		field.setPage(cursor.getInt(cursor.getColumnIndex("page")));
		field.setSectionId(cursor.getLong(cursor.getColumnIndex("sectionId")));
		field.setOrderIndex(cursor.getInt(cursor.getColumnIndex("orderIndex")));
		field.setListData(cursor.getString(cursor.getColumnIndex("listData")));
		field.setListType(cursor.getString(cursor.getColumnIndex("listType")));
		field.setInputMethod(cursor.getInt(cursor.getColumnIndex("inputMethod")));
		// The column is named inputRules but holds the persistence rules, and the writer uses the
		// same pairing.
		field.setPersistenceRules(cursor.getInt(cursor.getColumnIndex("inputRules")));
		field.setTrueBooleanValue(cursor.getString(cursor.getColumnIndex("trueBooleanValue")));
		field.setFalseBooleanValue(cursor.getString(cursor.getColumnIndex("falseBooleanValue")));
		field.setTip(cursor.getString(cursor.getColumnIndex("tip")));
		field.setVisible(cursor.getInt(cursor.getColumnIndex("visible")) == 1);
		field.setEditable(cursor.getInt(cursor.getColumnIndex("editable")) == 1);
		// showAtItemList is read as an int, not a flag, because it can hold more than two states;
		// the value 2 is queried in retrieveReadOnlySectionFieldToShowOnListItems.
		field.setShowAtItemList(cursor.getInt(cursor.getColumnIndex("showAtItemList")));
		field.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
		field.setShowAtCheckData(cursor.getInt(cursor.getColumnIndex("showAtCheckData")) == 1);
		// The multimediaType column holds what the model calls the sub type.
		field.setSubType(cursor.getString(cursor.getColumnIndex("multimediaType")));
		field.setMustSaveHistorical(cursor.getInt(cursor.getColumnIndex("mustSaveHistorical")) == 1);
		field.setConnectorId(cursor.getLong(cursor.getColumnIndex("connectorId")));
		field.setWebOpeningMode(cursor.getString(cursor.getColumnIndex("webOpeningMode")));
		field.setFieldSizeMinimum(cursor.getInt(cursor.getColumnIndex("fieldSizeMinimum")));
		field.setRoundingNumericField(cursor.getInt(cursor.getColumnIndex("roundingNumericField")) == 1);
		// fieldUnique stores the integer identifier of a FieldSingleValue, which is parsed back
		// into the enum value here.
		field.setSingleValue(FieldSingleValue.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("fieldUnique"))));
		field.setKeepsLeadingZeros(cursor.getInt(cursor.getColumnIndex("keepsLeadingZeros")) == 1);
		field.setLineBreak(cursor.getInt(cursor.getColumnIndex("lineBreak")) == 1);
		field.setApplyMask(cursor.getInt(cursor.getColumnIndex("applyMask")));
		field.setDialingShortcut(cursor.getInt(cursor.getColumnIndex("dialingShortcut")) == 1);
		field.setDatasetColumnOrderOnListField(cursor.getInt(cursor.getColumnIndex("datasetColumnOrderOnListField")));
		field.setShowSingleValueValidationAsToast(cursor.getInt(cursor.getColumnIndex("showSingleValueValidationAsToast")) == 1);
		field.setOpenCameraWithScanApp(cursor.getInt(cursor.getColumnIndex("openCameraWithScanApp")) == 1);
		field.setReferenceSectionForSectionFieldType(cursor.getLong(cursor.getColumnIndex("referenceSectionForSectionFieldType")));
		// structuralFunction is stored as the string identifier of a FieldStructuralFunctionsType
		// and parsed back on read.
		field.setStructuralFunction(FieldStructuralFunctionsType.parseByIdentifier(cursor.getString(cursor.getColumnIndex("structuralFunction"))));
		field.setValidateOnlyIfVisible(cursor.getInt(cursor.getColumnIndex("validateOnlyIfVisible")) == 1);
		field.setHideIfWithoutContent(cursor.getInt(cursor.getColumnIndex("hideIfWithoutContent")) == 1);
		field.setShareField(cursor.getInt(cursor.getColumnIndex("shareField")) == 1);
		field.setAdditionalSettings(cursor.getString(cursor.getColumnIndex("additionalSettings")));
		field.setShowAsEditableOnItemsList(cursor.getInt(cursor.getColumnIndex("showAsEditableOnItemsList")) == 1);
		field.setFontTypeLabelField(cursor.getInt(cursor.getColumnIndex("fontTypeLabelField")));
		field.setFontSizeLabelField(cursor.getString(cursor.getColumnIndex("fontSizeLabelField")));
		field.setExecuteExpressionsFromSectionFieldOnItemsList(cursor.getInt(cursor.getColumnIndex("executeExpressionsFromSectionFieldOnItemsList")) == 1);
		field.setFieldOrdinationOnGrid(cursor.getString(cursor.getColumnIndex("fieldOrdinationOnGrid")));
		field.setHasEditPhoto(cursor.getInt(cursor.getColumnIndex("hasEditPhoto")) == 1 ? true : false);
		field.setLabelOfSectionField(cursor.getString(cursor.getColumnIndex("labelOfSectionField")));
		return field;
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(Field field) {
		// Two Field objects count as the same record when their ids are equal; no other column
		// takes part.
		return new Criteria("id", field.getId());
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(Field field, ContentValues values) {
		// The id is written explicitly, so the caller supplies the primary key rather than the
		// database generating it.
		values.put("id", field.getId());
		values.put("fieldType", field.getFieldType());
		values.put("description", field.getOriginalDescription());
		values.put("fieldSize", field.getFieldSize());
		values.put("acceptNull", field.isAcceptNull());
		values.put("decimalSize", field.getDecimalSize());
		values.put("page", field.getPage());
		values.put("sectionId", field.getSectionId());
		values.put("orderIndex", field.getOrderIndex());
		values.put("listData", field.getListData());
		values.put("listType", field.getListType());
		values.put("inputMethod", field.getInputMethod());
		values.put("inputRules", field.getPersistenceRules());
		values.put("trueBooleanValue", field.getTrueBooleanValue());
		values.put("falseBooleanValue", field.getFalseBooleanValue());
		values.put("tip", field.getTip());
		values.put("visible", field.isVisible());
		values.put("editable", field.isEditable());
		values.put("showAtItemList", field.getShowAtItemList());
		values.put("alternativeId", field.getAlternativeId());
		values.put("showAtCheckData", field.isShowAtCheckData());
		values.put("multimediaType", field.getSubType());
		values.put("mustSaveHistorical", field.isMustSaveHistorical());
		values.put("connectorId", field.getConnectorId());
		values.put("webOpeningMode", field.getWebOpeningMode());
		values.put("fieldSizeMinimum", field.getFieldSizeMinimum());
		values.put("roundingNumericField", field.isRoundingNumericField());
		// getSingleValue must not return null, since getIdentifier is called on it; a null would
		// raise a NullPointerException while the row is built.
		values.put("fieldUnique", field.getSingleValue().getIdentifier());
		values.put("keepsLeadingZeros", field.isKeepsLeadingZeros());
		values.put("lineBreak", field.isLineBreak());
		values.put("applyMask", field.getApplyMask());
		values.put("dialingShortcut", field.isDialingShortcut());
		values.put("datasetColumnOrderOnListField", field.getDatasetColumnOrderOnListField());
		values.put("showSingleValueValidationAsToast", field.isShowSingleValueValidationAsToast());
		values.put("openCameraWithScanApp", field.isOpenCameraWithScanApp());
		values.put("referenceSectionForSectionFieldType", field.getReferenceSectionForSectionFieldType());
		// The same holds for getStructuralFunction, whose identifier is the string that
		// readFromCursor parses back.
		values.put("structuralFunction", field.getStructuralFunction().getIdentifier());
		// These two flags use must-prefixed getters, but they are stored as Booleans like the
		// others.
		values.put("validateOnlyIfVisible", field.mustValidateOnlyIfVisible());
		values.put("hideIfWithoutContent", field.mustHideIfWithoutContent());
		values.put("shareField", field.isShareField());
		values.put("additionalSettings", field.getAdditionalSettings());
		values.put("showAsEditableOnItemsList", field.isShowAsEditableOnItemsList());
		values.put("fontTypeLabelField", field.getFontTypeLabelField());
		values.put("fontSizeLabelField", field.getFontSizeLabelField());
		values.put("executeExpressionsFromSectionFieldOnItemsList", field.isExecuteExpressionsFromSectionFieldOnItemsList());
		values.put("fieldOrdinationOnGrid", field.getFieldOrdinationOnGrid());
		values.put("hasEditPhoto", field.isHasEditPhoto());
		values.put("labelOfSectionField", field.getLabelOfSectionField());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// A single ordering column is returned, so fields come back in their configured order
		// within a section.
		return new String[] { "orderIndex" };
	}

	public void transformFieldsWithLinearDistanceFunctionInVisibleTTLinearDistanceFieldType() {
		// Sets fieldType to LD on every field that owns a value expression equal to the
		// linear-distance macro, across all sections at once; hasLinearDistanceSectionField then
		// finds these fields.
		doQueryBySQL("UPDATE field SET fieldType = 'LD' WHERE id IN (SELECT fieldId FROM valueexpression WHERE expression = '$M{LINEAR_DISTANCE}')");
	}

	public DataResult<Field> retrieveCheckinStartDateStructuralFunctionField(List<Section> sections) {
		// Combines the check-in start date structural function with an IN condition over the given
		// sections' ids.
		Criteria criteria = new Criteria("structuralFunction", "checkin_data_inicio");		
		List<String> sectionsIds = new ArrayList<String>();
		for (Section section: sections) {
			sectionsIds.add(String.valueOf(section.getId()));
		}
		criteria.and("sectionId", "IN", sectionsIds);
		return retrieve(criteria);
	}
	
	public DataResult<Field> retrieveCheckinStartTimeStructuralFunctionField(List<Section> sections) {
		// Same shape as the method above, but it matches the check-in start time structural
		// function.
		Criteria criteria = new Criteria("structuralFunction", "checkin_hora_inicio");
		List<String> sectionsIds = new ArrayList<String>();
		for (Section section: sections) {
			sectionsIds.add(String.valueOf(section.getId()));
		}
		criteria.and("sectionId", "IN", sectionsIds);
		return retrieve(criteria);
	}
	
	public DataResult<Field> retrieveShowAtCheckDataFromSection(long sectionId) {
		Criteria criteria = new Criteria("sectionId", sectionId);
		// Adds the showAtCheckData flag to the section filter, so only fields marked for check
		// data are returned.
		criteria.and("showAtCheckData", true);		
		return retrieve(criteria);
	}
	
	public DataResult<Field> retrieveFieldWithStructuralFunction(List<Section> sections, FieldStructuralFunctionsType fieldFunction) {
		// General form of the check-in lookups, taking the function's identifier from the enum
		// passed in rather than from a fixed string.
		Criteria criteria = new Criteria("structuralFunction", fieldFunction.getIdentifier());
		List<String> sectionsIds = new ArrayList<String>();
		for (Section section: sections) {
			sectionsIds.add(String.valueOf(section.getId()));
		}
		criteria.and("sectionId", "IN", sectionsIds);
		return retrieve(criteria);
	}

	public DataResult<Field> retrieveFieldsEnabledToShowAtItemsListFromSection(long sectionId) {
		Criteria criteria = new Criteria("sectionId", sectionId);
		// Narrows the section's fields with showAtItemList compared to the boolean true value.
		criteria.and("showAtItemList", true);		
		return retrieve(criteria);
	}

	public DataResult<Field> retrieveByAlternativeIdAndSection(String alternativeId, long sectionId) {
		// Alternative ids are looked up within one section, so the same alternative id may exist
		// in other sections.
		Criteria criteria = new Criteria("alternativeId", alternativeId);
		criteria.and("sectionId", sectionId);
		return retrieve(criteria);
	}

	public DataResult<Field> retrieveFieldByAlternativeIdWhenPrintDPLStructuralFunction(List<Section> sections, String alternativeId) {
		// Only the alternative id and the section list are filtered; no structural function
		// condition is added.
		Criteria criteria = new Criteria("alternativeId", alternativeId);
		List<String> sectionsIds = new ArrayList<String>();
		for (Section section: sections) {
			sectionsIds.add(String.valueOf(section.getId()));
		}
		criteria.and("sectionId", "IN", sectionsIds);
		return retrieve(criteria);
	}

	public boolean thereAreAudioRecorderFieldsOnActivityTask(long activityId) {
		// Joins fields to their sections and counts the AR-type fields in sections of the given
		// activity. The activity id is a long concatenated into the text, so it needs no quoting;
		// a count of 3, for example, yields true.
		String sql = "select count(1) from FIELD as field, SECTION as section where section.activityId = " + activityId
				+ " and section.id = field.sectionId and field.fieldType = 'AR'";
		return getRecordsCountBySQL(sql) > 0;
	}

	public boolean hasLinearDistanceSectionField() {
		// Checks the whole FIELD table for any field of type LD, with no section or activity
		// filter.
		return getRecordsCount(new Criteria("fieldType", "LD")) > 0;
	}

	public boolean hasGeorcoordinateSectionField() {
		// Checks the whole table the same way for fields of type G.
		return getRecordsCount(new Criteria("fieldType", "G")) > 0;
	}

	public Field retrieveReadOnlySectionFieldToShowOnListItems(long sectionId) {
		// Selects fields whose showAtItemList holds the value 2 in the given section, and only the
		// first match is returned.
		Criteria criteria = new Criteria("showAtItemList", 2);
		criteria.and("sectionId", sectionId);
		return retrieve(criteria).getFirstElementFromQueryResult();
	}	
	
	/**
	 * Looks for an editable N-type field with decimalSize 0 that is marked to show as editable on
	 * the items list in this section; when several match, only the first one is returned.
	 */
	public Field retrieveEditableNumericTextFieldToShowOnListItems(long sectionId) {
		Criteria criteria = new Criteria("showAsEditableOnItemsList", true);
		criteria.and("fieldType", "N");
		criteria.and("editable", true);
		criteria.and("decimalSize", 0);
		criteria.and("sectionId", sectionId);
		return retrieve(criteria).getFirstElementFromQueryResult();
	}

	public Field retrieveEditableLogicFieldToShowOnListItems(long sectionId) {
		// Same filter for editable B-type fields, but without the decimal size condition; when
		// several match, only the first one is returned.
		Criteria criteria = new Criteria("showAsEditableOnItemsList", true);
		criteria.and("fieldType", "B");
		criteria.and("editable", true);
		criteria.and("sectionId", sectionId);
		return retrieve(criteria).getFirstElementFromQueryResult();
	}

}
