/*
 * Wraps ValueExpressionDAO for value-expression records. It offers deletes by activity, section or
 * field, existence checks by section, activity task or field, and a count of an activity's
 * expressions that match a call expression.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.ValueExpressionDAO;
import com.cyvavik.umovandroid.lib.vo.ValueExpressionVO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Section;

public class ValueExpressionService extends CrudService<ValueExpressionVO> {
    /**
     * Same DAO the CrudService base holds, cast once for the DAO-specific calls.
     */
    private ValueExpressionDAO valueExpressionDAO;

    public ValueExpressionService(Context context) {
        super(new ValueExpressionDAO(context));
        valueExpressionDAO = (ValueExpressionDAO) getDAO();
    }

    public DataResult<ValueExpressionVO> deleteByActivityId(long activityId) {
        return valueExpressionDAO.deleteByActivityId(activityId);
    }

    public DataResult<ValueExpressionVO> deleteBySectionId(long sectionId) {
        return valueExpressionDAO.deleteBySectionId(sectionId);
    }

    public DataResult<ValueExpressionVO> deleteByFieldId(long fieldId) {
        return valueExpressionDAO.deleteByFieldId(fieldId);
    }

    public boolean thereIsValueExpressionsForSection(Section section) {
        return valueExpressionDAO.thereIsValueExpressionsForSection(section);
    }

    public boolean thereIsValueExpressionsForActivityTask(long activityTaskId) {
        return valueExpressionDAO.thereIsValueExpressionsForActivityTask(activityTaskId);
    }

    public int countValueExpressionsFromActivity(long activityId, String callExpression) {
        return valueExpressionDAO.countValueExpressionsFromActivity(activityId, callExpression);
    }

    /**
     * Counts the activity's expressions for the "$M{LINEAR_DISTANCE}" call expression through
     * countValueExpressionsFromActivity, and any count above zero gives true. The Boolean
     * constants are unboxed to the primitive return type.
     */
    public boolean existsLinearDistanceValueExpression(long activityId) {
        int countExpressions = countValueExpressionsFromActivity(activityId, "$M{LINEAR_DISTANCE}");
        return countExpressions > 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    public boolean thereIsValueExpressionByField(long fieldId) {
        return valueExpressionDAO.thereIsValueExpressionByField(fieldId);
    }

}
