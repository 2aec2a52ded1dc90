/*
 * Stores validation expressions read from incoming records and reloads the in-memory expressions
 * when extraction ends. Each record is created as soon as it is read. A record whose moment is 6
 * is also cloned with moment 1, and every clone is kept in a list. At the end, that list is handed
 * to the service's duplicate cleanup for the before-show-field moment. Only after that are
 * expressions reloaded through the shared ExpressionsController, so the reload reads the table
 * after cleanup.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;

import java.util.ArrayList;
import java.util.List;

public class ValidationExpressionExtractor extends EntityExtractor {

	private ValidationExpressionService validationExpressionService;
	private Context context;
	/**
	 * Holds only the moment 1 copies made in this pass, not the originals; it grows across all
	 * records and is read once, in onExtractEnd.
	 */
	private List<ValidationExpressionVO> validationExpressionsCreatedByClone;

	public ValidationExpressionExtractor(final Context context) {
		this.validationExpressionService = new ValidationExpressionService(context);
		this.context = context;
		this.validationExpressionsCreatedByClone = new ArrayList<ValidationExpressionVO>();
	}

	@Override
	public CrudService getService() {
		return this.validationExpressionService;
	}

	@Override
	public void extractRecord(RecordData recordData) {
		final ValidationExpressionVO validationExpression = new ValidationExpressionVO();
		extractFields(recordData, validationExpression);

		validationExpressionService.create(validationExpression);
		// The original is created before the clone, so a moment 6 record is stored twice: once as
		// moment 6 and once as a moment 1 copy.
		cloneToBeforeShowFieldMomentValidationExpressionWhenMomentIsMomentWhenFieldIsVisibleValidationExpression(validationExpression);
	}

	private void cloneToBeforeShowFieldMomentValidationExpressionWhenMomentIsMomentWhenFieldIsVisibleValidationExpression(final ValidationExpressionVO validationExpression) {
		// moment 6 (field visible) expressions are also stored as moment 1 (before show field)
		if(validationExpression.getMoment() == 6) {
			ValidationExpressionVO cloned = validationExpression.clone();
			cloned.setMoment(1);
			validationExpressionService.create(cloned);
			validationExpressionsCreatedByClone.add(cloned);
		}
	}

	private void extractFields(RecordData recordData, ValidationExpressionVO validationExpression) {
		// The record's first field is discarded; the object type is the second field.
		recordData.skip();
		validationExpression.setObjectType(recordData.getNextInt());
		validationExpression.setObjectId(recordData.getNextLong());
		validationExpression.setMoment(recordData.getNextInt());
		validationExpression.setExpression(recordData.getNextString());
		validationExpression.setWhatDoIfReturnsFalse(recordData.getNextInt());
		validationExpression.setValidationMessage(recordData.getNextString());
		validationExpression.setPlayAlertOnError(recordData.getNextBooleanAs1Or0());
		validationExpression.setOrdination(recordData.getNextInt());
		validationExpression.setExecuteOnlyIfFieldIsVisible(recordData.getNextBooleanAs1Or0());
		validationExpression.setClearFieldsOfLastShowedPageWhenValidationIsFalse(recordData.getNextBooleanAs1Or0());
		validationExpression.setShowMessageAsToast(recordData.getNextBooleanAs1Or0());
		validationExpression.setNegativeOrPositiveSentence(recordData.getNextString());
		// The separator is fixed here, not read from the record.
		validationExpression.setExpressionSeparatorToken("~");
	}
	
	@Override
	public void onExtractEnd() {
		// Cleanup runs before loadExpressions, so the reload reads the table with the duplicated
		// moment 1 entries already handled.
		validationExpressionService.deleteDuplicatedExpressionsForMomentBeforeShowField(validationExpressionsCreatedByClone);
		ExpressionsController.getInstance(context).loadExpressions();
	}
}
