/*
 * Reads and writes custom entity entries in the CUSTOMENTITYENTRY table and builds SQL that
 * filters them by their own columns or by rows of CustomFieldValue. The mapping overrides convert
 * between cursor rows, ContentValues and CustomEntityEntry objects for the inherited retrieve and
 * delete calls. The query methods put raw SQL strings together, doubling single quotes in text
 * values and passing numeric ids through toSqlNumber. Some hand the string to retrieve or
 * doQueryBySQL. Others open a cursor and read the first column of the first row. A few public
 * methods only return where-clause fragments for callers to embed.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.expressions.ExpressionToSqlConverter;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.CustomEntityMultipleFilter;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.retroalimentation.RetroalimentationCriteria;
import com.cyvavik.umovandroid.type.ExpressionToSqlDynamicDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomEntityEntryDAO extends DAO<CustomEntityEntry>
{

    public CustomEntityEntryDAO(Context ctx)
    {
        super("CUSTOMENTITYENTRY", ctx);
    }

    @Override
    protected String[] getOrderByCollumnNames()
    {
        return new String[] { "description" };
    }

    /**
     * Matches a stored row to an object by entry id alone; customEntityId plays no part in the
     * comparison.
     */
    @Override
    protected Criteria getDefaultCriteriaToCompare(CustomEntityEntry objectToCompare)
    {
        return new Criteria("id", objectToCompare.getId());
    }

    /**
     * Columns are found by name, so their order in the row does not matter; the four read here are
     * the same four written by setContentValuesToCreateOrUpdate, and a new column needs both
     * methods changed.
     */
    @Override
    protected CustomEntityEntry readFromCursor(Cursor cursor)
    {
        CustomEntityEntry customEntityEntry = new CustomEntityEntry();
        customEntityEntry.setCustomEntityId(cursor.getLong(cursor.getColumnIndex("customEntityId")));
        customEntityEntry.setId(cursor.getLong(cursor.getColumnIndex("id")));
        customEntityEntry.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        customEntityEntry.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
        return customEntityEntry;
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(CustomEntityEntry customEntityEntry, ContentValues values)
    {
        values.put("customEntityId", customEntityEntry.getCustomEntityId());
        values.put("id", customEntityEntry.getId());
        values.put("description", customEntityEntry.getDescription());
        values.put("alternativeId", customEntityEntry.getAlternativeId());
    }

    /**
     * Removes every entry whose customEntityId equals the given entity's id.
     */
    public DataResult<CustomEntityEntry> deleteByCustomEntity(CustomEntity customEntity)
    {
        return delete(new Criteria("customEntityId", customEntity.getId()));
    }

    public DataResult<CustomEntityEntry> retrieveByCustomEntity(long customEntityId)
    {
        return retrieve(new Criteria("customEntityId", customEntityId));
    }

    public DataResult<CustomEntityEntry> retrieveByIds(List<Long> ids)
    {
        return retrieve(new Criteria("id", "IN", ids));
    }

    /**
     * Restricts to one custom entity and ANDs the converted formula. For example, customEntityId 7
     * gives select distinct CUSTOMENTITYENTRY.* from CUSTOMENTITYENTRY where
     * CUSTOMENTITYENTRY.customEntityId = 7 and (<converted formula>).
     */
    public DataResult<CustomEntityEntry> retrieveByCustomEntityAndFilterWithFormula(long customEntityId,
            ValidationExpressionVO expressionToFilter, TaskExecutionManager taskExecutionManager)
    {

        StringBuffer sql = new StringBuffer();
        sql.append("select distinct ");
        sql.append("CUSTOMENTITYENTRY");
        sql.append(".*");
        sql.append(" from ");
        sql.append("CUSTOMENTITYENTRY");
        sql.append(" ");
        sql.append("where ");
        sql.append("CUSTOMENTITYENTRY");
        sql.append(".customEntityId = " + customEntityId + " and ");
        // The parentheses keep an or inside the converted formula from binding to the
        // customEntityId test.
        sql.append("(");
        sql.append(createStatementWithExpressionConverted(expressionToFilter, taskExecutionManager));
        sql.append(")");

        // All values are already written into the SQL text, so an empty argument array is passed.
        return retrieve(sql.toString(), new String[0]);
    }

    /**
     * Converts the expression into a list of SQL fragments for the CUSTOMENTITY data type, then
     * joins them with createStatementExpressionWithCustomFieldAndUsingSelect.
     */
    private String createStatementWithExpressionConverted(ValidationExpressionVO expression,
            TaskExecutionManager taskExecutionManager)
    {
        StringBuilder sql = new StringBuilder();

        ExpressionToSqlConverter converterSql = new ExpressionToSqlConverter(getContext(), taskExecutionManager);
        ArrayList<String> listExpressionConverted = converterSql.convertExpressionToSQLWhereClause(expression,
                ExpressionToSqlDynamicDataType.CUSTOMENTITY);

        createStatementExpressionWithCustomFieldAndUsingSelect(listExpressionConverted, sql);

        return sql.toString();
    }

    private void createStatementExpressionWithCustomFieldAndUsingSelect(ArrayList<String> listExpressionConverted,
            StringBuilder sql)
    {
        // Each fragment is appended exactly once. A bare " and " or " or " connector is copied as
        // is. A fragment mentioning CustomFieldValue is wrapped in an exists subquery. Anything
        // else is copied as is. The three ifs cannot overlap because a connector never contains
        // CustomFieldValue. Fragments are concatenated with no separator, so the spacing comes
        // from the connectors themselves.
        for (String expression : listExpressionConverted)
        {
            if (existsOperatorAndOrOperatorOr(expression))
            {
                sql.append(expression);
            }

            if (expression.contains("CustomFieldValue"))
                sql.append(getSelectWithCustomFieldValueToSqlConvertedExpression(expression));

            if (!existsOperatorAndOrOperatorOr(expression) && !expression.contains("CustomFieldValue"))
                sql.append(expression);
        }
    }

    /**
     * Exact, case-sensitive match including the surrounding spaces; a connector spelled any other
     * way is treated as an ordinary fragment.
     */
    private boolean existsOperatorAndOrOperatorOr(String expression)
    {
        return expression.equals(" and ") || expression.equals(" or ");
    }

    /**
     * The fragment becomes the where of an inner select of CustomFieldValue.entityId, and the
     * exists ties that set to the current CustomEntityEntry row by entry id and custom entity id.
     * The runs of spaces inside each literal piece are what keep the keywords apart after
     * concatenation.
     */
    private String getSelectWithCustomFieldValueToSqlConvertedExpression(String expression)
    {
        return String
                .format("exists ("
                        + "                select"
                        + "                1"
                        + "                from"
                        + "                CustomFieldValue"
                        + "                where"
                        + "                CustomEntityEntry.id = CustomFieldValue.entityId"
                        + "                and CustomEntityEntry.customEntityId = CustomFieldValue.customEntityId"
                        + "                and (        (CustomFieldValue.entityId in (select CustomFieldValue.entityId from CustomFieldValue where %s))            ))",
                        expression);
    }

    /**
     * Case-sensitive test for the two entry-table columns; any other field name is treated as a
     * numeric custom field id.
     */
    private boolean isAlternativeIdOrDescription(String field)
    {
        return field.equals("alternativeId") || field.equals("description");
    }

    /**
     * Trims and parses the text as a long, then prints it back, so " 42 " becomes "42".
     * Non-numeric text throws NumberFormatException, and null throws on trim, so neither reaches
     * the SQL.
     */
    private String toSqlNumber(String value)
    {
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * Finds an entry of one custom entity by one field's value and returns another field's value
     * from it, or "" when nothing matches. fieldCentralId picks the field whose value is returned,
     * and fieldToReturn picks the field compared with fieldValue. Each can be alternativeId,
     * description or a numeric custom field id.
     */
    public String retrieveByCustomEntityIdAndValueOfField(String fieldCentralId, String customEntityId,
            String fieldToReturn, String fieldValue)
    {
        // A null value is searched as the empty string.
        if (fieldValue == null)
            fieldValue = "";

        if (isAlternativeIdOrDescription(fieldCentralId))
        {
            Criteria sql = null;

            // The comparison field is an entry column, so Criteria compares it directly with the
            // unmodified value.
            if (fieldToReturn.equals("description")
                    || fieldToReturn.equals("alternativeId"))
            {
                sql = new Criteria("customEntityId", customEntityId).and(fieldToReturn,
                        fieldValue);
            }
            else
            {
                // Quotes are doubled because the value is written into literal SQL instead of
                // going through Criteria.
                fieldValue = fieldValue.replace("'", "''");

                // The scalar subquery gives the custom field's externalValue for the current
                // entry. For field 15 and value O'Neil, the condition reads (select ... and
                // customFieldId = 15) = 'O''Neil'.
                String customFieldSqlValue = "(select externalValue from CustomFieldValue where "
                        + "entityId = CustomEntityEntry.id "
                        + "and customFieldId = " + toSqlNumber(fieldToReturn) + ")";

                sql = new Criteria("customEntityId", customEntityId).and(customFieldSqlValue + " = '"
                        + fieldValue + "'");
            }

            // Only the first match is used: its alternativeId when fieldCentralId is
            // alternativeId, otherwise its description.
            List<CustomEntityEntry> listCustomEntityEntry = this.retrieve(sql).getQueryResult();
            if (listCustomEntityEntry.isEmpty())
                return "";
            else
            {
                if (fieldCentralId.equals("alternativeId"))
                    return listCustomEntityEntry.get(0).getAlternativeId();
                else
                    return listCustomEntityEntry.get(0).getDescription();
            }
        }
        else
        {
            // Here the returned value belongs to a custom field: cfv2 joins each entry to its
            // value for fieldCentralId, and that externalValue is selected.
            String sql = "select cfv2.externalValue from ";

            if (isAlternativeIdOrDescription(fieldToReturn))
                sql += "CustomEntityEntry cee";
            else
            {
                fieldValue = fieldValue.replace("'", "''");

                sql += "CustomEntityEntry cee ";
                // An inner join on cfv keeps only entries whose fieldToReturn custom field holds
                // fieldValue.
                sql += "inner join CustomFieldValue cfv on cee.id = cfv.entityId "
                        + "and cfv.customFieldId = " + toSqlNumber(fieldToReturn) + " and cfv.externalValue = '" + fieldValue + "'";
            }

            // Example: fieldCentralId "20", fieldToReturn "description", fieldValue "Pump" and
            // customEntityId "3" give select cfv2.externalValue from CustomEntityEntry cee inner
            // join CustomFieldValue cfv2 on cee.id = cfv2.entityId and cfv2.customFieldId = 20
            // where cee.customEntityId = 3 and description = 'Pump' limit 1.
            sql += " inner join CustomFieldValue cfv2 on cee.id = cfv2.entityId and cfv2.customFieldId = " + toSqlNumber(fieldCentralId);

            sql += " where cee.customEntityId = " + toSqlNumber(customEntityId);

            // Entry-column filters go in the where clause; custom-field filters already sit in the
            // cfv join.
            if (isAlternativeIdOrDescription(fieldToReturn))
                sql += " and " + fieldToReturn + " = '" + fieldValue.replace("'", "''") + "'";

            // limit 1 matches reading only the first row below.
            sql += " limit 1";

            Cursor cursor = this.getCursorFromSQL(sql);

            // A null cursor and an empty result both yield ""; the finally block closes the cursor
            // even on the early return.
            if (cursor != null)
            {
                try
                {
                    if (cursor.getCount() <= 0)
                        return "";

                    cursor.moveToFirst();
                    return cursor.getString(0);
                }
                finally
                {
                    closeCursor(cursor);
                }
            }

            return "";
        }
    }

    /**
     * The caller's text becomes the operand of an id in criteria, so it must produce entry ids.
     */
    public DataResult<CustomEntityEntry> retrieveCustomEntityEntryByCustomFieldValue(String query)
    {
        return retrieve(new Criteria("id", "in", query));
    }

    public DataResult<CustomEntityEntry> retrieveByCustomEntityIdAndAlternativeIdentifier(long customEntityId, String alternativeIdentifier)
    {
        Criteria criteria = new Criteria("customEntityId", customEntityId).and("alternativeId", alternativeIdentifier);
        return this.retrieve(criteria);
    }

    /**
     * Each custom-field criterion adds an inner join with its own CFV<n> alias. Any other
     * criterion is set aside and later added as an and-condition on an entry column. For example,
     * two custom-field criteria join CFV1 and CFV2.
     */
    public DataResult<CustomEntityEntry> retrieveByRetroalimentationCriterias(long customEntityId, HashMap<RetroalimentationCriteria, FieldHistorical> historicalByCriteria)
    {
        StringBuilder sql = new StringBuilder("select CUSTOMENTITYENTRY.* from CUSTOMENTITYENTRY ");

        HashMap<RetroalimentationCriteria, FieldHistorical> otherHistoricalValues = new HashMap<RetroalimentationCriteria, FieldHistorical>();
        int aliasIndex = 0;
        for (RetroalimentationCriteria criteria : historicalByCriteria.keySet())
        {
            // The counter is incremented for every criterion, custom field or not, so alias
            // numbers can skip values but are never reused.
            aliasIndex+=1;

            FieldHistorical fieldHistorical = historicalByCriteria.get(criteria);
            if (criteria.isCustomFieldFieldType())
            {
                addRetroalimentationCustomFieldValueInnerJoinSqlStatement(sql, criteria, fieldHistorical, aliasIndex);
            }
            else
                otherHistoricalValues.put(criteria, fieldHistorical);
        }

        // Every join ends with a space, so the where clause follows directly.
        sql.append("where CUSTOMENTITYENTRY.customEntityId = " + customEntityId);

        if (otherHistoricalValues.size() > 0)
        {
            for (RetroalimentationCriteria criteria : otherHistoricalValues.keySet())
            {
                sql.append(" and ");

                FieldHistorical fieldHistorical = historicalByCriteria.get(criteria);
                if (criteria.isPropertyFieldType())
                    addRetroalimentationPropertyValueSqlStatement(sql, criteria, fieldHistorical);
            }
        }

        return doQueryBySQL(sql.toString());
    }

    private void addRetroalimentationCustomFieldValueInnerJoinSqlStatement(StringBuilder sql, RetroalimentationCriteria criteria, FieldHistorical fieldHistorical, int aliasIndex)
    {
        sql.append("inner join CUSTOMFIELDVALUE as CFV" + aliasIndex + " on CUSTOMENTITYENTRY.id = CFV" + aliasIndex + ".entityId");
        sql.append(" and ");
        sql.append("CFV" + aliasIndex + ".customFieldId = " + criteria.getField());
        sql.append(" and ");
        // Numeric fields cast the stored text and compare it with the unquoted value: field 9 with
        // value 5 on alias CFV1 gives cast(CFV1.externalValue as number) = 5. Other fields compare
        // quoted text with single quotes doubled.
        if (criteria.isFieldIsNumeric())
            sql.append("cast(CFV" + aliasIndex + ".externalValue as number) = " + fieldHistorical.getValue());
        else
            sql.append("CFV" + aliasIndex + ".externalValue = '" + String.valueOf(fieldHistorical.getValue()).replace("'", "''") + "'");
        sql.append(" ");
    }

    private void addRetroalimentationPropertyValueSqlStatement(StringBuilder sql, RetroalimentationCriteria criteria, FieldHistorical fieldHistorical)
    {
        // The column name comes from the criterion and is inserted bare, while the value is always
        // compared as quoted text.
        sql.append("CUSTOMENTITYENTRY." + criteria.getPropertyColumnName() + " = '" + String.valueOf(fieldHistorical.getValue()).replace("'", "''") + "'");
    }

    /**
     * Both public wrappers call the same formatter, passing the upper-case column name.
     */
    public String convertEntryDescriptionToSQLClauseWithCustomEntityId(long customEntityId, boolean formatWithCustomEntityId)
    {
        return convertEntryAlternativeIdToSQLClauseWithFieldName("DESCRIPTION", customEntityId, formatWithCustomEntityId);
    }

    public String convertEntryAlternativeIdToSQLClauseWithCustomEntityId(long customEntityId, boolean formatWithCustomEntityId)
    {
        return convertEntryAlternativeIdToSQLClauseWithFieldName("ALTERNATIVEID", customEntityId, formatWithCustomEntityId);
    }

    /**
     * With formatWithCustomEntityId set, DESCRIPTION and id 4 give
     * CustomEntityEntry.CUSTOMENTITYID = 4 and CustomEntityEntry.DESCRIPTION. Without it they give
     * CustomEntityEntry.DESCRIPTION and CustomEntityEntry.CUSTOMENTITYID = 4.
     */
    protected String convertEntryAlternativeIdToSQLClauseWithFieldName(String fieldName, long customEntityId, boolean formatWithCustomEntityId)
    {
        String clause = "";

        if (formatWithCustomEntityId)
        {
            clause = "CustomEntityEntry.CUSTOMENTITYID = %s and CustomEntityEntry.%s";
            return String.format(clause, customEntityId, fieldName);
        }
        else
        {
            clause = "CustomEntityEntry.%s and CustomEntityEntry.CUSTOMENTITYID = %s";
            return String.format(clause, fieldName, customEntityId);
        }
    }

    /**
     * Combines a field-id test with a value expression; putCustomFieldFirst decides whether the
     * value expression ends the fragment or starts it. The coalesce lets a row with a null
     * customFieldId pass the id test. For numeric field 12 placed first:
     * coalesce(CustomFieldValue.customFieldId, 12) = 12 and
     * cast(coalesce(CustomFieldValue.externalValue, 0) as number).
     */
    public String convertEntryCustomFieldToSQLClause(CustomField customField, boolean putCustomFieldFirst)
    {
        String clause = "";

        if (putCustomFieldFirst)
        {
            clause = "coalesce(CustomFieldValue.customFieldId, %s) = %s and %s";
            return String.format(clause, customField.getCentralId(), customField.getCentralId(), addCastNumberToWhereClauseWhenCustomFieldTypeNumeric(customField));
        }
        else
        {
            clause = "%s and coalesce(CustomFieldValue.customFieldId, %s) = %s";
            return String.format(clause, addCastNumberToWhereClauseWhenCustomFieldTypeNumeric(customField), customField.getCentralId(), customField.getCentralId());
        }
    }

    /**
     * Type "N", in any case, is cast to number with a missing value counted as 0. Every other type
     * compares text, with a missing value counted as "". The trailing space separates the
     * expression from whatever the caller appends.
     */
    private String addCastNumberToWhereClauseWhenCustomFieldTypeNumeric(CustomField customField)
    {
        if (customField.getType().equalsIgnoreCase("N"))
            return "cast(coalesce(CustomFieldValue.externalValue, 0) as number) ";
        else
            return "coalesce(CustomFieldValue.externalValue, '') ";
    }

    /**
     * Returns one value for entries of one custom entity that meet the first where pair, plus the
     * second and third pairs when present. The value is either a custom field's externalValue or a
     * distinct entry column. Only the first column of the first row is read; "" comes back when no
     * row matches.
     */
    public String getCustomFieldValueAlternativeIdentifierOrDescriptionFromCustomEntity(CustomEntityMultipleFilter customEntityMultipleFilter)
    {
        String sql = "";

        if (customEntityMultipleFilter.fieldIdToBeReturnedIsCustomField())
            sql += "select CFV.externalValue ";
        else
            sql += "select distinct CEE." + customEntityMultipleFilter.getFieldIdToBeReturned() + " ";

        // The left join keeps entries that have no custom field value. When a custom field is
        // returned, the customFieldId test below narrows CFV to that field.
        sql += "from CustomEntityEntry CEE left join CustomFieldValue CFV on CFV.entityId = CEE.id where CEE.customEntityId = " + customEntityMultipleFilter.getCustomEntityId() + " and ";

        if (customEntityMultipleFilter.fieldIdToBeReturnedIsCustomField())
            sql += "CFV.customFieldId = " + customEntityMultipleFilter.getFieldIdToBeReturned() + " and ";

        // This parenthesis opens a group that the final ")" closes; the second and third pairs are
        // nested inside it as and (...) groups.
        sql += "(";

        if (customEntityMultipleFilter.whereClauseFieldIsCustomField(customEntityMultipleFilter.getWhereClauseField1()))
            sql += createCustomFieldSqlStatement(customEntityMultipleFilter.getWhereClauseField1(), customEntityMultipleFilter.getWhereClauseValue1());
        else
            sql += createAlternativeIdOrDescriptionSqlStatement(customEntityMultipleFilter.getWhereClauseField1(), customEntityMultipleFilter.getWhereClauseValue1());

        if (customEntityMultipleFilter.hasWhereClause2())
        {
            sql += " and (";

            if (customEntityMultipleFilter.whereClauseFieldIsCustomField(customEntityMultipleFilter.getWhereClauseField2()))
                sql += createCustomFieldSqlStatement(customEntityMultipleFilter.getWhereClauseField2(), customEntityMultipleFilter.getWhereClauseValue2());
            else
                sql += createAlternativeIdOrDescriptionSqlStatement(customEntityMultipleFilter.getWhereClauseField2(), customEntityMultipleFilter.getWhereClauseValue2());

            sql += ") ";
        }

        if (customEntityMultipleFilter.hasWhereClause3())
        {
            sql += " and (";

            if (customEntityMultipleFilter.whereClauseFieldIsCustomField(customEntityMultipleFilter.getWhereClauseField3()))
                sql += createCustomFieldSqlStatement(customEntityMultipleFilter.getWhereClauseField3(), customEntityMultipleFilter.getWhereClauseValue3());
            else
                sql += createAlternativeIdOrDescriptionSqlStatement(customEntityMultipleFilter.getWhereClauseField3(), customEntityMultipleFilter.getWhereClauseValue3());

            sql += ") ";
        }

        sql += ")";

        String sqlResult = "";
        Cursor cursor = this.getCursorFromSQL(sql);
        // The count check and moveToFirst both guard the read; with no rows the result stays "".
        if (cursor.getCount() > 0 && cursor.moveToFirst())
            sqlResult = cursor.getString(0);
        this.closeCursor(cursor);

        return sqlResult;
    }

    /**
     * Requires another CustomFieldValue row of the same entity as the CFV row to hold the filter
     * text for the given field. For example, field 8 with value A gives exists(select 1 from
     * CustomFieldValue where CustomFieldValue.entityId = CFV.entityId and
     * (coalesce(CustomFieldValue.customFieldId, 8) = 8 and CustomFieldValue.externalValue = 'A'))
     * .
     */
    private String createCustomFieldSqlStatement(String centralId, String fieldCentralIdFilterValue)
    {
        // The field id must parse as a long, otherwise toSqlNumber throws before any SQL is built.
        String centralIdValue = toSqlNumber(centralId);
        String sql = "exists(select 1 from CustomFieldValue where CustomFieldValue.entityId = CFV.entityId and (coalesce(CustomFieldValue.customFieldId, " + centralIdValue + ") = " + centralIdValue
                + " and CustomFieldValue.externalValue = '" + String.valueOf(fieldCentralIdFilterValue).replace("'", "''") + "')";

        sql += ") ";

        return sql;
    }

    private String createAlternativeIdOrDescriptionSqlStatement(String fieldToFilter, String fieldValueToFilter)
    {
        // The field name is inserted after CEE. as is. String.valueOf turns a null value into the
        // text null, which is then compared as that literal.
        return "CEE." + fieldToFilter + " = '" + String.valueOf(fieldValueToFilter).replace("'", "''") + "' ";
    }
}
