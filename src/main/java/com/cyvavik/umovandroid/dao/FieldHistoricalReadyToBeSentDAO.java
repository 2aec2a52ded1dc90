/*
 * Maps each FieldHistorical to and from one row of the FIELDHISTORICALREADYTOBESENT table, column
 * by column, with every column written, id included. Sending reads the table in batches of at most
 * 1000 rows whose id is above the last row of the previous batch. Sent rows are then removed by
 * their id list, or all rows of an activity historical are removed at once. Other queries narrow
 * rows by activity historical, section, item, field and duplicated-item grouping, including the
 * distinct item and grouping pairs of a section and the fields flagged for the check-data screen.
 * The column names written and read must stay matched.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.ItemIdAndGroupingDuplicatedItem;
import com.cyvavik.umovandroid.type.FieldSingleValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Historicos de coletas ja finalizadas e prontas para serem enviadas para o servidor
 */
public class FieldHistoricalReadyToBeSentDAO extends DAO<FieldHistorical> {

    /**
     * The table name is also written literally in the raw query of
     * getDistinctByItemIdAndGroupingDuplicatedId, so renaming the table means changing both
     * places.
     */
    public FieldHistoricalReadyToBeSentDAO(Context context) {
        super("FIELDHISTORICALREADYTOBESENT", context);
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(FieldHistorical historical, ContentValues values) {
        // The id comes from the object itself, so a row keeps the id the historical already
        // carries; every column name here must match the one read back in readFromCursor.
        values.put("id", historical.getId());
        values.put("activityHistoricalId", historical.getActivityHistoricalId());
        values.put("sectionId", historical.getSectionId());
        values.put("fieldId", historical.getFieldId());
        values.put("itemId", historical.getItemId());
        values.put("value", historical.getValue());
        // The listValue column holds the external value, and readFromCursor reads it back through
        // setExternalValue.
        values.put("listValue", historical.getExternalValue());
        values.put("listIndexesValue", historical.getListIndexesValue());
        values.put("lastValueSettedByValueExpressions", historical.getLastValueSettedByValueExpressions());
        values.put("mediaIdentifier", historical.getMediaIdentifier());
        // Boolean flags go in as booleans, which ContentValues stores as 1 or 0, and
        // readFromCursor turns them back into true only when the stored integer is 1.
        values.put("mediaAnswer", historical.isMediaAnswer());
        values.put("itemDescription", historical.getItemDescription());
        values.put("itemAlternativeId", historical.getItemAlternativeId());
        values.put("sectionDescription", historical.getSectionDescription());
        values.put("sectionAlternativeId", historical.getSectionAlternativeId());
        values.put("fieldDescription", historical.getFieldDescription());
        values.put("fieldFieldType", historical.getFieldType());
        values.put("fieldVisible", historical.isFieldVisible());
        values.put("fieldShowAtCheckData", historical.isFieldShowAtCheckData());
        values.put("syncCounter", historical.getSyncCounter());
        values.put("fieldAlternativeId", historical.getFieldAlternativeId());
        values.put("lastModificationTimestamp", historical.getLastModificationTimestamp());
        values.put("mustSaveHistorical", historical.isMustSaveHistorical());
        values.put("itemGroupId", historical.getItemGroupId());
        values.put("jsonValue", historical.getJsonValue());
        // Only the numeric identifier of the FieldSingleValue is stored; readFromCursor rebuilds
        // the value with parseByIdentifier.
        values.put("fieldFieldUnique", historical.getFieldSingleValue().getIdentifier());
        // The multimediaType column holds the sub type.
        values.put("multimediaType", historical.getSubType());
        values.put("fieldShowAtItemsList", historical.isFieldShowAtItemsList());
        values.put("fieldListType", historical.getFieldListType());
        values.put("groupingDuplicateItem", historical.getGroupingDuplicateItem());
        values.put("formattedListElementsWithAnswer", historical.getFormattedListElementsWithAnswer());
        values.put("applyMask", historical.getApplyMask());
        values.put("masterGroupId", historical.getMasterGroupId());
        values.put("sectionAllowsMultipleSameItemExecutions", historical.isSectionAllowsMultipleSameItemExecutions());
        values.put("dateTimeOnInsertOrUpdateItem", historical.getDateTimeOnInsertOrUpdateItem());
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        // Giving id as the order-by column lines the rows up with the id-greater-than condition
        // used to page through them in retrieveFieldHistoricalsReadyToBeSent.
        return new String[]{"id"};
    }

    @Override
    protected FieldHistorical readFromCursor(Cursor cursor) {
        final FieldHistorical historical = new FieldHistorical();
        historical.setId(cursor.getLong(cursor.getColumnIndex("id")));
        historical.setActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("activityHistoricalId")));
        historical.setSectionId(cursor.getLong(cursor.getColumnIndex("sectionId")));
        historical.setFieldId(cursor.getLong(cursor.getColumnIndex("fieldId")));
        historical.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
        historical.setValue(cursor.getString(cursor.getColumnIndex("value")));
        historical.setListIndexesValue(cursor.getString(cursor.getColumnIndex("listIndexesValue")));
        historical.setExternalValue(cursor.getString(cursor.getColumnIndex("listValue")));
        historical.setLastValueSettedByValueExpressions(cursor.getString(cursor.getColumnIndex("lastValueSettedByValueExpressions")));
        historical.setMediaIdentifier(cursor.getString(cursor.getColumnIndex("mediaIdentifier")));
        int mediaAnswer = cursor.getInt(cursor.getColumnIndex("mediaAnswer"));
        // True only for a stored 1; 0 or any other integer reads as false.
        historical.setMediaAnswer(mediaAnswer == 1);
        historical.setItemDescription(cursor.getString(cursor.getColumnIndex("itemDescription")));
        historical.setItemAlternativeId(cursor.getString(cursor.getColumnIndex("itemAlternativeId")));
        historical.setSectionDescription(cursor.getString(cursor.getColumnIndex("sectionDescription")));
        historical.setSectionAlternativeId(cursor.getString(cursor.getColumnIndex("sectionAlternativeId")));
        historical.setFieldDescription(cursor.getString(cursor.getColumnIndex("fieldDescription")));
        historical.setFieldType(cursor.getString(cursor.getColumnIndex("fieldFieldType")));
        historical.setFieldAlternativeId(cursor.getString(cursor.getColumnIndex("fieldAlternativeId")));
        historical.setFieldVisible(cursor.getInt(cursor.getColumnIndex("fieldVisible")) == 1);
        historical.setFieldShowAtCheckData(cursor.getInt(cursor.getColumnIndex("fieldShowAtCheckData")) == 1);
        historical.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));
        historical.setLastModificationTimestamp(cursor.getLong(cursor.getColumnIndex("lastModificationTimestamp")));
        historical.setMustSaveHistorical(cursor.getInt(cursor.getColumnIndex("mustSaveHistorical")) == 1);
        historical.setItemGroupId(cursor.getLong(cursor.getColumnIndex("itemGroupId")));
        historical.setJsonValue(cursor.getString(cursor.getColumnIndex("jsonValue")));
        // The stored integer is turned back into a FieldSingleValue, the reverse of the
        // getIdentifier call used when writing.
        historical.setFieldSingleValue(FieldSingleValue.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("fieldFieldUnique"))));
        historical.setSubType(cursor.getString(cursor.getColumnIndex("multimediaType")));
        historical.setFieldShowAtItemsList((cursor.getInt(cursor.getColumnIndex("fieldShowAtItemsList"))) == 1);
        historical.setFieldListType(cursor.getString(cursor.getColumnIndex("fieldListType")));
        historical.setGroupingDuplicateItem(cursor.getLong(cursor.getColumnIndex("groupingDuplicateItem")));
        historical.setFormattedListElementsWithAnswer(cursor.getString(cursor.getColumnIndex("formattedListElementsWithAnswer")));
        historical.setApplyMask(cursor.getInt(cursor.getColumnIndex("applyMask")));
        historical.setMasterGroupId(cursor.getInt(cursor.getColumnIndex("masterGroupId")));
        historical.setSectionAllowsMultipleSameItemExecutions(cursor.getInt(cursor.getColumnIndex("sectionAllowsMultipleSameItemExecutions")) == 1);
        historical.setDateTimeOnInsertOrUpdateItem(cursor.getLong(cursor.getColumnIndex("dateTimeOnInsertOrUpdateItem")));
        return historical;
    }

    /**
     * Busca o proximo lote de FieldHistoricalReadyToBeSent, limitado pelo limite padrao
     *
     * @param lastFieldHistoricalReadyToBeSent ultimo historico do lote anterior
     */
    public DataResult<FieldHistorical> retrieveFieldHistoricalsReadyToBeSent(FieldHistorical lastFieldHistoricalReadyToBeSent) {
        // Paging is by id rather than by offset: if the previous batch ended with id 1000, this
        // asks for rows with id above 1000, up to getDefaultLimit rows; only the id of the
        // argument is used, and the argument must not be null.
        Criteria criteria = new Criteria("id", ">", lastFieldHistoricalReadyToBeSent.getId());
        return retrieve(criteria, getDefaultLimit());
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(FieldHistorical object) {
        // Returns null for every object, so no per-object criteria is supplied for this table.
        return null;
    }

    /**
     * Busca todos os fields historicais a partir de activity historical id e da secao
     *
     * @param activityHistoricalId
     * @param sectionId
     */
    public DataResult<FieldHistorical> retrieveFieldHistoricalsByActivityHistoricalAndSection(long activityHistoricalId, long sectionId) {
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId)
                .and("sectionId", sectionId);
        // No limit is passed here, unlike the batch method, so every matching row is requested.
        return retrieve(criteria);
    }


    /**
     * Verifica a existencia de historicos a partir do activity historical id
     *
     * @param activityHistoricalId
     */
    public boolean thereAreFieldHistoricalsReadyToBeSent(long activityHistoricalId) {
        // True when at least one row of the activity historical remains in the table.
        return getRecordsCount(new Criteria("activityHistoricalId", activityHistoricalId)) > 0;
    }

    @Override
    protected int getDefaultLimit() {
        // Batch size for retrieveFieldHistoricalsReadyToBeSent: at most 1000 rows per call.
        return 1000;
    }

    /**
     * Exclui todos os FieldHistoricalReadyToBeSent de um determinado activityHistoricalId
     *
     * @param activityHistoricalId
     */
    public DataResult<FieldHistorical> deleteByActivityHistorical(long activityHistoricalId) {
        final Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId);
        // Removes every row of the activity historical, without checking whether it was sent.
        return delete(criteria);
    }

    /**
     * Exclui historicos ja enviados para o servidor
     *
     * @param historicalsSent ids dos historicos enviados
     */
    public DataResult<FieldHistorical> deleteSentHistoricals(List<Long> historicalsSent) {
        // Rows are matched with IN on the given ids, so only the listed rows are deleted.
        final Criteria criteria = new Criteria("id", "IN", historicalsSent);
        return delete(criteria);
    }


    /**
     * Busca os FieldHistoricalReadyToBeSent de uma secao, item, campo e agrupamento de item duplicado
     *
     * @param sectionId
     * @param itemId
     * @param fieldId
     * @param groupingDuplicateItem
     */
    public DataResult<FieldHistorical> retrieveCompletedFieldHistoricalReadyToBeSentBySectionIdAndItemIdAndFieldId(long sectionId, long itemId, long fieldId, long groupingDuplicateItem) {
        // activityHistoricalId is not part of this criteria, so rows from any activity historical
        // with the same section, item, field and grouping are returned.
        final Criteria criteria = new Criteria("sectionId", sectionId)
                .and("itemId", itemId)
                .and("fieldId", fieldId)
                .and("groupingDuplicateItem", groupingDuplicateItem);

        return retrieve(criteria);
    }

    /**
     * Returns each distinct pair of itemId and groupingDuplicateItem for one activity historical
     * and section; for example rows (5,0), (5,0), (5,1) give two pairs. On any exception the stack
     * trace is printed and the pairs read so far are returned instead of a thrown error.
     */
    public List<ItemIdAndGroupingDuplicatedItem> getDistinctByItemIdAndGroupingDuplicatedId(long activityHistoricalId, long sectionId) {
        Cursor result = null;
        List<ItemIdAndGroupingDuplicatedItem> list = new ArrayList<ItemIdAndGroupingDuplicatedItem>();
        try {
            // The two long ids are appended as text into the SQL, so no selection arguments are
            // passed.
            result = getDataBaseManager().getSqLiteDatabase().rawQuery("select distinct itemId, groupingDuplicateItem" +
                    " from FIELDHISTORICALREADYTOBESENT where activityHistoricalId = " + activityHistoricalId +
                    " and sectionId = " + sectionId, null);

            // moveToFirst is false for an empty result, which leaves the list empty.
            if (result.moveToFirst()) {
                do {
                    final ItemIdAndGroupingDuplicatedItem item = new ItemIdAndGroupingDuplicatedItem();
                    item.setItemId(result.getLong(result.getColumnIndex("itemId")));
                    item.setGroupingDuplicatedItem(result.getLong(result.getColumnIndex("groupingDuplicateItem")));
                    list.add(item);
                } while (result.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the normal and the exception path.
            closeCursor(result);
        }

        return list;
    }

    /**
     * Busca os fieldHistoricals a serem exibidos na tela de conferencia
     *
     * @param activityHistoricalId
     * @param sectionId
     * @param itemId
     * @param groupingDuplicateItem
     */
    public DataResult<FieldHistorical> retrieveFieldHistoricalsToShowOnConference(long activityHistoricalId, long sectionId,
                                                                                  long itemId, long groupingDuplicateItem) {
        // Only fields flagged to show at check data are returned. The item and grouping pairs from
        // getDistinctByItemIdAndGroupingDuplicatedId fit the itemId and groupingDuplicateItem
        // parameters here.
        final Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId)
                .and("sectionId", sectionId)
                .and("itemId", itemId)
                .and("fieldShowAtCheckData", true)
                .and("groupingDuplicateItem", groupingDuplicateItem);
        return retrieve(criteria);
    }


}
