/*
 * Turns each synced record into a Field and stores it through FieldService. extractRecord reads
 * the record's values one after another into the Field setters, then passes the finished object to
 * the service's createOrUpdate, so stored fields are upserted rather than cleared first. No begin
 * or end hook is overridden here, so nothing is deleted or preloaded before the records arrive,
 * and no delete flag is read from the record.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.type.FieldSingleValue;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;

public class FieldExtractor extends EntityExtractor {
	
	/**
	 * Built once in the constructor and returned by getService, so the base extractor and
	 * extractRecord work on the same service instance.
	 */
	private FieldService fieldService;
	
	public FieldExtractor(Context context) {
		fieldService = new FieldService(context);
	}

	@Override
	public CrudService getService() {
		return fieldService;
	}

	@Override
	public void extractRecord(RecordData data) {
		// Values are consumed in sequence, so the order of these calls fixes the column layout:
		// moving or dropping one read shifts every later value into the wrong setter.
		Field field = new Field();
        field.setId(data.getNextLong());
        field.setOriginalDescription(data.getNextString());
        field.setFieldType(data.getNextString());
        field.setFieldSize(data.getNextInt());
        field.setAcceptNull(data.getNextBooleanAs1Or0());
        field.setDecimalSize(data.getNextInt());
        field.setPage(data.getNextInt());
        field.setOrderIndex(data.getNextInt());
        field.setSectionId(data.getNextLong());
        field.setListData(data.getNextString());
        field.setListType(data.getNextString());
        field.setInputMethod(data.getNextInt());
        field.setPersistenceRules(data.getNextInt());
        field.setTrueBooleanValue(data.getNextString());
        field.setFalseBooleanValue(data.getNextString());
        field.setTip(data.getNextString());
        field.setVisible(data.getNextBooleanAs1Or0());
        field.setEditable(data.getNextBooleanAs1Or0());
        field.setShowAtItemList(data.getNextInt());
        field.setAlternativeId(data.getNextString());
        field.setShowAtCheckData(data.getNextBooleanAs1Or0());
        field.setSubType(data.getNextString());
        field.setMustSaveHistorical(data.getNextBooleanAs1Or0());
        field.setConnectorId(data.getNextLong());
        field.setWebOpeningMode(data.getNextString());
        field.setFieldSizeMinimum(data.getNextInt());
        field.setRoundingNumericField(data.getNextBooleanAs1Or0());
        // The single-value setting arrives as an int identifier and is turned into a
        // FieldSingleValue here, while the structural function further down arrives as a string
        // identifier instead.
        field.setSingleValue(FieldSingleValue.parseByIdentifier(data.getNextInt()));
        field.setKeepsLeadingZeros(data.getNextBooleanAs1Or0());
        field.setLineBreak(data.getNextBooleanAs1Or0());
        field.setApplyMask(data.getNextInt());
        field.setDialingShortcut(data.getNextBooleanAs1Or0());
        field.setDatasetColumnOrderOnListField(data.getNextInt());
        field.setShowSingleValueValidationAsToast(data.getNextBooleanAs1Or0());
        field.setOpenCameraWithScanApp(data.getNextBooleanAs1Or0());
        field.setReferenceSectionForSectionFieldType(data.getNextLong());
        field.setStructuralFunction(FieldStructuralFunctionsType.parseByIdentifier(data.getNextString()));
        field.setValidateOnlyIfVisible(data.getNextBooleanAs1Or0());
        field.setHideIfWithoutContent(data.getNextBooleanAs1Or0());
        field.setShareField(data.getNextBooleanAs1Or0());
		// Reads appended here stay in step with the record only if they follow the same column
		// order as the sender.
		field.setAdditionalSettings(data.getNextString());
		field.setShowAsEditableOnItemsList(data.getNextBooleanAs1Or0());
		field.setFontSizeLabelField(data.getNextString());
		field.setFontTypeLabelField(data.getNextInt());
		field.setExecuteExpressionsFromSectionFieldOnItemsList(data.getNextBooleanAs1Or0());
		field.setFieldOrdinationOnGrid(data.getNextString());
		field.setLabelOfSectionField(data.getNextString());
		field.setHasEditPhoto(data.getNextBooleanAs1Or0());
		
		// Each sync sends the fields again: a field already stored is updated, not inserted twice.
		fieldService.createOrUpdate(field);
	}

}
