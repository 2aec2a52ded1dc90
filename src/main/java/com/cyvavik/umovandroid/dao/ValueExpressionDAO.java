/*
 * Stores value expressions in the VALUEEXPRESSION table and reads them back as ValueExpressionVO
 * objects, with ordination named as the sort column. Each expression belongs to an owner through
 * objectType and objectId, and also carries its own fieldId column. The delete and existence
 * methods pair objectType 1 with activity ids, 2 with section ids and 3 with field ids. Most
 * methods build a Criteria and pass it to the base DAO. countValueExpressionsFromActivity instead
 * runs its own SQL, joining the activity, section, field and value expression tables.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.vo.ValueExpressionVO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Section;

public class ValueExpressionDAO extends DAO<ValueExpressionVO> {

    public ValueExpressionDAO(Context context) {
        super("VALUEEXPRESSION", context);
    }

    @Override
    protected ValueExpressionVO readFromCursor(Cursor cursor) {
        ValueExpressionVO valueExpressionVO = new ValueExpressionVO();

        valueExpressionVO.setObjectType(cursor.getInt(cursor.getColumnIndex("objectType")));
        valueExpressionVO.setObjectId(cursor.getLong(cursor.getColumnIndex("objectId")));
        valueExpressionVO.setMoment(cursor.getInt(cursor.getColumnIndex("moment")));
        valueExpressionVO.setFieldId(cursor.getLong(cursor.getColumnIndex("fieldId")));
        valueExpressionVO.setExpression(cursor.getString(cursor.getColumnIndex("expression")));
        valueExpressionVO.setConvertEmptyValuesToZero(cursor.getInt(cursor.getColumnIndex("convertEmptyValuesToZero"))==1);
        valueExpressionVO.setOrdination(cursor.getInt(cursor.getColumnIndex("ordination")));
        valueExpressionVO.setExpressionSeparatorToken("~");

        return valueExpressionVO;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(ValueExpressionVO resourceItem) {
        return new Criteria();
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(ValueExpressionVO object, ContentValues contentValues) {
        contentValues.put("objectType", object.getObjectType());
        contentValues.put("objectId", object.getObjectId());
        contentValues.put("moment", object.getMoment());
        contentValues.put("fieldId", object.getFieldId());
        contentValues.put("expression", object.getExpression());
        // Put through a Boolean, so the column holds 1 or 0, and readFromCursor turns 1 back into
        // true.
        contentValues.put("convertEmptyValuesToZero", object.mustConvertEmptyValuesToZero());
        contentValues.put("ordination", object.getOrdination());
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        return new String[]{"ordination"};
    }

    public DataResult<ValueExpressionVO> deleteByActivityId(long id) {
        Criteria criteria = new Criteria("objectType", 1)
                .and("objectId", id);
        return delete(criteria);
    }

    public DataResult<ValueExpressionVO> deleteBySectionId(long id) {
        Criteria criteria = new Criteria("objectType", 2)
                .and("objectId", id);
        return delete(criteria);
    }

    public DataResult<ValueExpressionVO> deleteByFieldId(long id) {
        Criteria criteria = new Criteria("objectType", 3)
                .and("objectId", id);
        return delete(criteria);
    }

    /**
     * Uses a count instead of loading rows; returns true when the section owns one or more
     * expressions with objectType 2.
     */
    public boolean thereIsValueExpressionsForSection(Section section) {
        Criteria criteria = new Criteria("objectType", 2)
                .and("objectId", section.getId());
        return getRecordsCount(criteria)>0;
    }

    public boolean thereIsValueExpressionsForActivityTask(long itemId) {
        Criteria criteria = new Criteria("objectType", 1)
                .and("objectId", itemId);
        return getRecordsCount(criteria)>0;
    }

    /**
     * Counts value expressions whose expression text equals resource and whose field sits in a
     * section of the given activity. The joins follow activity to section, section to field, and
     * field to value expression, each by id. The parameters array is in placeholder order:
     * resource binds to v.expression, and the activity id, turned into a string, binds to a.id.
     * Example: resource "x" with activityId 5 counts rows where v.expression is "x" and a.id is 5.
     */
    public int countValueExpressionsFromActivity(long activityId, String resource) {
        SQLiteDatabase sQLiteDatabase = getDataBaseManager().getSqLiteDatabase();
        String[] parameters = new String[]{resource, String.valueOf(activityId)};
        String sql = " select count(*) expressions " +
                "from ACTIVITYTASK a " +
                    "inner join SECTION s " +
                        "on s.activityId = a.id " +
                    "inner join FIELD f " +
                        "on f.sectionId = s.id " +
                    "inner join VALUEEXPRESSION v " +
                        "on v.fieldId = f.id " +
                "where v.expression = ? and a.id = ?";
        Cursor cursor = sQLiteDatabase.rawQuery(sql, parameters);
        // An aggregate count(*) always yields exactly one row, even when nothing matches. Moving
        // to the first row therefore succeeds, and column 0 holds the count, which is 0 when
        // nothing matches.
        cursor.moveToFirst();
        int valueExpressionCount = cursor.getInt(0);
        cursor.close();
        return valueExpressionCount;
    }

    public boolean thereIsValueExpressionByField(long id) {
        // Matches on the fieldId column rather than on objectType and objectId, so it finds
        // expressions by their fieldId whatever their owner.
        Criteria criteria = new Criteria("fieldId", id);
        return !retrieve(criteria).getQueryResult().isEmpty();
    }
}
