/*
 * Stores value expressions read from incoming records, with one create per record. When extraction
 * ends, it reloads the expressions held by ExpressionsController so the new rows are picked up.
 * The controller is obtained once in the constructor and reused at the end.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.vo.ValueExpressionVO;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.ValueExpressionService;

public class ValueExpressionExtractor extends EntityExtractor {

	private ValueExpressionService valueExpressionService;
	private ExpressionsController expressionsController;

	public ValueExpressionExtractor(final Context context) {
		this.valueExpressionService = new ValueExpressionService(context);
		expressionsController = ExpressionsController.getInstance(context);
	}

	@Override
	public CrudService getService() {
		return this.valueExpressionService;
	}

	@Override
	public void extractRecord(RecordData recordData) {
		final ValueExpressionVO valueExpressionVO = new ValueExpressionVO();
		extractFields(recordData, valueExpressionVO);
		valueExpressionService.create(valueExpressionVO);
	}
	
	private void extractFields(RecordData recordData, ValueExpressionVO valueExpressionVO) {
		// The first field is discarded and the object type comes second; the setter order below
		// must match the record layout, since each getNext call consumes one field.
		recordData.skip();
		valueExpressionVO.setObjectType(recordData.getNextInt());
		valueExpressionVO.setObjectId(recordData.getNextLong());
		valueExpressionVO.setMoment(recordData.getNextInt());
		valueExpressionVO.setFieldId(recordData.getNextLong());
		valueExpressionVO.setExpression(recordData.getNextString());
		// Read as a 1 or 0 flag.
		valueExpressionVO.setConvertEmptyValuesToZero(recordData.getNextBooleanAs1Or0());
		valueExpressionVO.setOrdination(recordData.getNextInt());
		// Fixed separator, not read from the record.
		valueExpressionVO.setExpressionSeparatorToken("~");
	}
	
	@Override
	public void onExtractEnd() {
		expressionsController.loadExpressions();
	}
}
