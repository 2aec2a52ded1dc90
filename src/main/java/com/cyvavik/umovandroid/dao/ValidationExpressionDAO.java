/*
 * Stores validation expressions in the VALIDATIONEXPRESSION table and reads them back as
 * ValidationExpressionVO objects, with ordination named as the sort column. Each expression is
 * tied to an owner through the pair objectType and objectId. The delete methods pair objectType 1
 * with activity ids, 2 with section ids and 3 with field ids, the same pairing ValueExpressionDAO
 * uses. Lookups build Criteria chains with and(), so every condition must hold, and pass them to
 * the base DAO's retrieve, delete and getRecordsCount.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.List;

public class ValidationExpressionDAO extends DAO<ValidationExpressionVO> {

    public ValidationExpressionDAO(Context context) {
        super("VALIDATIONEXPRESSION", context);
    }

    @Override
    protected ValidationExpressionVO readFromCursor(Cursor cursor) {
        ValidationExpressionVO validationExpressionVO = new ValidationExpressionVO();
        validationExpressionVO.setId(cursor.getLong(cursor.getColumnIndex("id")));
        validationExpressionVO.setObjectType(cursor.getInt(cursor.getColumnIndex("objectType")));
        validationExpressionVO.setObjectId(cursor.getLong(cursor.getColumnIndex("objectId")));
        validationExpressionVO.setMoment(cursor.getInt(cursor.getColumnIndex("moment")));
        validationExpressionVO.setExpression(cursor.getString(cursor.getColumnIndex("expression")));
        validationExpressionVO.setWhatDoIfReturnsFalse(cursor.getInt(cursor.getColumnIndex("whatDoIfReturnsFalse")));
        validationExpressionVO.setValidationMessage(cursor.getString(cursor.getColumnIndex("validationMessage")));
        validationExpressionVO.setPlayAlertOnError(cursor.getInt(cursor.getColumnIndex("playAlertOnError"))==1);
        validationExpressionVO.setOrdination(cursor.getInt(cursor.getColumnIndex("ordination")));
        validationExpressionVO.setExecuteOnlyIfFieldIsVisible(cursor.getInt(cursor.getColumnIndex("executeOnlyIfFieldIsVisible"))==1);
        validationExpressionVO.setClearFieldsOfLastShowedPageWhenValidationIsFalse(cursor.getInt(cursor.getColumnIndex("clearFieldsOfLastShowedPageWhenValidationIsFalse"))==1);
        validationExpressionVO.setShowMessageAsToast(cursor.getInt(cursor.getColumnIndex("showMessageAsToast"))==1);
        // The separator token is not read from a column; every expression loaded here gets the
        // fixed value "~".
        validationExpressionVO.setExpressionSeparatorToken("~");
        validationExpressionVO.setNegativeOrPositiveSentence(cursor.getString(cursor.getColumnIndex("negativeOrPositiveSentence")));
        return validationExpressionVO;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(ValidationExpressionVO resourceItem) {
        return new Criteria("id", resourceItem.getId());
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        return new String[]{"ordination"};
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(ValidationExpressionVO object, ContentValues contentValues) {
        if (object.getId() != 0){
            contentValues.put("id", object.getId());
        }
        contentValues.put("objectType", object.getObjectType());
        contentValues.put("objectId", object.getObjectId());
        contentValues.put("moment", object.getMoment());
        contentValues.put("expression", object.getExpression());
        contentValues.put("whatDoIfReturnsFalse", object.getWhatDoIfReturnsFalse());
        contentValues.put("validationMessage", object.getValidationMessage());
        contentValues.put("playAlertOnError", object.isPlayAlertOnError());
        contentValues.put("ordination", object.getOrdination());
        contentValues.put("executeOnlyIfFieldIsVisible", object.isExecuteOnlyIfFieldIsVisible());
        contentValues.put("clearFieldsOfLastShowedPageWhenValidationIsFalse", object.isClearFieldsOfLastShowedPageWhenValidationIsFalse());
        contentValues.put("showMessageAsToast", object.isShowMessageAsToast());
        contentValues.put("negativeOrPositiveSentence", object.getNegativeOrPositiveSentence());
    }

    /**
     * Removes every expression owned by the activity, that is, rows with objectType 1 and this
     * objectId.
     */
    public DataResult<ValidationExpressionVO> deleteByActivityId(long activityId) {
        return delete(new Criteria("objectType", 1)
                .and("objectId", activityId));
    }

    public DataResult<ValidationExpressionVO> deleteBySectionId(long sectionId) {
        return delete(new Criteria("objectType", 2)
                .and("objectId", sectionId));
    }

    public DataResult<ValidationExpressionVO> deleteByFieldId(long fieldId) {
        return delete(new Criteria("objectType", 3)
                .and("objectId", fieldId));
    }

    /**
     * Counts rows that match all four conditions from getCriteria. The retrieve overload below
     * uses the same conditions, so the count and the list agree.
     */
    public int getRecordsCount(int objectType, long objectId, int moment, int whatDoIfReturnsFalse) {
        return getRecordsCount(getCriteria(objectType, objectId, moment, whatDoIfReturnsFalse));
    }

    public DataResult<ValidationExpressionVO> retrieve(int objectType, long objectId, int moment, int whatDoIfReturnsFalse) {
        return retrieve(getCriteria(objectType, objectId, moment, whatDoIfReturnsFalse));
    }

    private Criteria getCriteria(int objectType, long objectId, int moment, int whatDoIfReturnsFalse) {
        // The four conditions are joined with and(), so a row must match each one. The expression
        // text and ordination are not compared.
        Criteria criteria = new Criteria("objectType", objectType)
                .and("objectId", objectId)
                .and("moment", moment)
                .and("whatDoIfReturnsFalse", whatDoIfReturnsFalse);
        return criteria;
    }

    /**
     * Equivalent to retrieve(3, fieldId, 4, 0): field-owned expressions with moment 4 and
     * whatDoIfReturnsFalse 0.
     */
    public DataResult<ValidationExpressionVO> retrieveExpressionsToFilterByFieldId(long fieldId) {
        return retrieve(new Criteria("objectType", 3)
                .and("objectId", fieldId)
                .and("moment", 4)
                .and("whatDoIfReturnsFalse", 0));
    }

    /**
     * For each given expression, finds stored rows whose content columns all equal it, meaning
     * every mapped column except id and ordination. When exactly two such rows exist, it deletes
     * the first one returned; one match, or three or more, are left alone. Example: rows 7 and 9
     * are identical and both are in the list. The first pass finds two rows and deletes one, and
     * the second pass then finds a single row and deletes nothing.
     */
    public void deleteDuplicatedExpressionsForMomentBeforeShowField(List<ValidationExpressionVO> validationExpressions) {
        Criteria criteria;

        for (ValidationExpressionVO expression : validationExpressions) {

            criteria = new Criteria("objectType", expression.getObjectType())
                    .and("objectId", expression.getObjectId())
                    .and("moment", expression.getMoment())
                    .and("expression", expression.getExpression())
                    .and("whatDoIfReturnsFalse", expression.getWhatDoIfReturnsFalse())
                    .and("validationMessage", expression.getValidationMessage())
                    .and("playAlertOnError", expression.isPlayAlertOnError())
                    .and("executeOnlyIfFieldIsVisible", expression.isExecuteOnlyIfFieldIsVisible())
                    .and("clearFieldsOfLastShowedPageWhenValidationIsFalse", expression.isClearFieldsOfLastShowedPageWhenValidationIsFalse())
                    .and("showMessageAsToast", expression.isShowMessageAsToast())
                    .and("negativeOrPositiveSentence", expression.getNegativeOrPositiveSentence());

            List<ValidationExpressionVO> queryResult = retrieve(criteria).getQueryResult();
            if (queryResult.size() == 2) {
                delete(queryResult.get(0));
            }
        }
    }

    /**
     * Like retrieveExpressionsToFilterByFieldId but without the whatDoIfReturnsFalse condition. It
     * returns every moment-4 expression of the field, whatever that value is.
     */
    public DataResult<ValidationExpressionVO> retrieveExpressionsThatFilterListContentOfFieldId(long fieldId) {
        return retrieve(new Criteria("objectType", 3)
                .and("objectId", fieldId)
                .and("moment", 4));
    }

    public boolean thereIsValidationExpressionByField(long id) {
        // Returns true when the retrieve returns at least one row with this objectId.
        Criteria criteria = new Criteria("objectId", id);
        return !retrieve(criteria).getQueryResult().isEmpty();
    }
}
