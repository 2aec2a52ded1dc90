/*
 * Stores FieldHistorical rows in the FIELDHISTORICAL table on top of the generic DAO base.
 * readFromCursor and setContentValuesToCreateOrUpdate map each entity property to its column, and
 * the query, count and delete helpers build Criteria objects or raw SQL strings keyed mostly by
 * activityHistoricalId, sectionId, fieldId, itemId and groupingDuplicateItem. Saving matches an
 * answer on a four-column key in createOrUpdate, while single-entity identity is the id column.
 * The class registers itself as its own deletion listener, so after a delete it removes the
 * MediaHistorical row behind each deleted media answer. Two raw queries read a database cursor
 * directly and return plain lists instead of DataResult.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.dao.listener.DeletionListener;
import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemIdAndGroupingDuplicatedItem;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.type.FieldSingleValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the data access object and as the DeletionListener handed to its own base class;
 * of the four listener hooks, only afterDelete does any work.
 */
public class FieldHistoricalDAO extends DAO<FieldHistorical> implements DeletionListener<FieldHistorical> {

    /**
     * Builds a DAO bound to the FIELDHISTORICAL table with the given Android context, which
     * afterDelete later reuses to build a MediaHistoricalService.
     */
    public FieldHistoricalDAO(Context context) {
        super("FIELDHISTORICAL", context);
        // Registration happens here so that every instance has it; without it, afterDelete could
        // not be reached through the base class and linked media rows would remain after deletes.
        setDeletionListener(this);
    }

    /**
     * Counts every row of one activity historical across all sections, fields and items; the query
     * is the same as getCountFieldHistoricalByActivityHistorical.
     */
    public int getFieldHistoricalsCountForActivityHistoricalId(long activityHistoricalId) {

        return getRecordsCount(new Criteria("activityHistoricalId", activityHistoricalId));
    }

    /**
     * Rows match on activity historical, field, item and groupingDuplicateItem, and the update
     * uses the same criteria, so only the rows of that copy of the item are overwritten.
     */
    public DataResult<FieldHistorical> createOrUpdate(FieldHistorical fieldHistorical) {

        // The key leaves out sectionId and id, so two answers for the same field and item in one
        // activity historical differ only by groupingDuplicateItem; for example
        // groupingDuplicateItem 0 and 1 are two separate copies.
        Criteria criteria = new Criteria("activityHistoricalId", fieldHistorical.getActivityHistoricalId())
                .and("fieldId", fieldHistorical.getFieldId())
                .and("itemId", fieldHistorical.getItemId())
                .and("groupingDuplicateItem", fieldHistorical.getGroupingDuplicateItem());

        // A lookup comes first because whether to insert or overwrite depends on whether any row
        // already carries this key.
        DataResult<FieldHistorical> fieldHistoricalsBD = this.retrieve(criteria);
        if (fieldHistoricalsBD.getQueryResult().isEmpty()) {
            // No match, so a new row is inserted; setContentValuesToCreateOrUpdate includes the id
            // column only when the entity already has a non-zero id.
            return this.create(fieldHistorical);
        } else {
            // Every row that matches the key is overwritten, not only the first, because the
            // update reuses the lookup criteria.
            return this.update(fieldHistorical, criteria);
        }
    }

    /**
     * Returns all answers of one activity historical in the base class's default order; the query
     * is the same as retrieveFieldHistoricalsByActivityHistorical.
     */
    public DataResult<FieldHistorical> retrieveByActivityHistorical(long activityHistoricalId) {
        return this.retrieve(new Criteria("activityHistoricalId", activityHistoricalId));
    }

    /**
     * Same count as getFieldHistoricalsCountForActivityHistoricalId: all rows whose
     * activityHistoricalId matches.
     */
    public int getCountFieldHistoricalByActivityHistorical(long activityHistoricalId) {
        return getRecordsCount(new Criteria("activityHistoricalId", activityHistoricalId));
    }

    /**
     * Uses raw SQL so the rows come back sorted by exhibitionOrderSection ascending instead of by
     * id; rows that share an exhibitionOrderSection have no defined order among themselves.
     */
    public DataResult<FieldHistorical> retrieveByActivityHistoricalWithOrderByExhibitionOrderSection(long activityHistoricalId) {
        return doQueryBySQL("select * from FIELDHISTORICAL where activityHistoricalId = " + activityHistoricalId + " order by exhibitionOrderSection");
    }

    /**
     * Filters on the section alone, so answers from every activity historical that used this
     * section are returned together.
     */
    public DataResult<FieldHistorical> retrieveBySection(long sectionId) {
        return this.retrieve(new Criteria("sectionId", sectionId));
    }

    /**
     * Counts the answers saved for one section within one activity historical, across all its
     * items and duplicate copies.
     */
    public int getRecordsCountBySectionAndActivityHistorical(long sectionId, long activityHistoricalId) {
        Criteria criteria = new Criteria("sectionId", sectionId);
        criteria.and("activityHistoricalId", activityHistoricalId);
        return getRecordsCount(criteria);
    }

    /**
     * mandatoryFieldsIds is handed as-is to the Criteria IN operator, so its format must match
     * what Criteria expects for that operator.
     */
    public boolean existsMandatoryFieldWithoutHistorical(long sectionId, long activityHistoricalId, String mandatoryFieldsIds) {
        Criteria criteria = new Criteria("sectionId", sectionId);
        criteria.and("activityHistoricalId", activityHistoricalId);
        criteria.and("fieldId", "IN", mandatoryFieldsIds);
        // Returns true only when none of the listed fields has a row; with ids 3 and 7, a single
        // saved row for field 3 alone is enough to make it false.
        return (getRecordsCount(criteria) <= 0);
    }

    /**
     * Narrows the mandatory-field lookup to one item but not to a groupingDuplicateItem, so
     * answers from every duplicate copy of that item come back together.
     */
    public DataResult<FieldHistorical> getHistoricalsWithMandatoryFieldsWhenHasItems(long sectionId, long activityHistoricalId, long itemId, String mandatoryFieldsIds) {
        Criteria criteria = new Criteria("sectionId", sectionId);
        criteria.and("activityHistoricalId", activityHistoricalId);
        criteria.and("fieldId", "IN", mandatoryFieldsIds);
        criteria.and("itemId", itemId);
        return this.retrieve(criteria);
    }

    /**
     * Deletes on the same four-column key that createOrUpdate matches on, removing every
     * copy-specific row that save would have overwritten.
     */
    public DataResult<FieldHistorical> deleteByFieldItemAndActivityHistorical(FieldHistorical fieldHistorical) {
        Criteria criteria = new Criteria("activityHistoricalId", fieldHistorical.getActivityHistoricalId())
                .and("fieldId", fieldHistorical.getFieldId())
                .and("itemId", fieldHistorical.getItemId())
                .and("groupingDuplicateItem", fieldHistorical.getGroupingDuplicateItem());

        return delete(criteria);
    }

    /**
     * Removes every field answer of one duplicate copy of an item within one section and activity
     * historical, whatever the field.
     */
    public DataResult<FieldHistorical> deleteByItemAndGroupingDuplicateItemAndSectionAndActivityHistoricalId(long itemId, long groupingDuplicateItemId, long sectionId, long activityHistoricalId) {
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId)
                .and("sectionId", sectionId)
                .and("itemId", itemId)
                .and("groupingDuplicateItem", groupingDuplicateItemId);

        return delete(criteria);
    }

    /**
     * Goes through delete(Criteria), so the deleted rows reach afterDelete and the MediaHistorical
     * rows they reference are removed too.
     */
    public DataResult<FieldHistorical> deleteByActivityHistorical(long activityHistoricalId) {
        return delete(new Criteria("activityHistoricalId", activityHistoricalId));
    }

    /**
     * Clears one section of an activity historical; other sections keep their rows.
     */
    public DataResult<FieldHistorical> deleteByActivityHistoricalAndSection(long activityHistoricalId, long sectionId) {
        return delete(new Criteria("activityHistoricalId", activityHistoricalId).and("sectionId", sectionId));
    }

    /**
     * Matches the same rows as
     * deleteByItemAndGroupingDuplicateItemAndSectionAndActivityHistoricalId; only the parameter
     * order differs.
     */
    public DataResult<FieldHistorical> deleteByItemSectionAndActivityHistorical(long itemId, long sectionId, long activityHistoricalId, long groupingDuplicateItemId) {

        Criteria criteria = new Criteria("itemId", itemId)
                .and("sectionId", sectionId)
                .and("activityHistoricalId", activityHistoricalId)
                .and("groupingDuplicateItem", groupingDuplicateItemId);

        return this.delete(criteria);
    }

    /**
     * The item supplies both itemId and groupingDuplicateItem, so only the answer for this field
     * in that one copy of the item is removed.
     */
    public DataResult<FieldHistorical> deleteByFieldItemSectionAndActivityHistorical(long fieldId, Item item, long sectionId, long activityHistoricalId) {

        Criteria criteria = new Criteria("fieldId", fieldId)
                .and("itemId", item.getId())
                .and("sectionId", sectionId)
                .and("activityHistoricalId", activityHistoricalId)
                .and("groupingDuplicateItem", item.getGroupingDuplicateItemId());

        return this.delete(criteria);
    }

    /**
     * Runs the delete as raw SQL instead of delete(Criteria); as the name says, afterDelete is not
     * meant to run here, so MediaHistorical rows referenced by these answers stay in place.
     */
    public DataResult<FieldHistorical> deleteByActivityHistoricalWithoutTriggerDeletionListener(long activityHistoricalId) {
        return doQueryBySQL("delete from FIELDHISTORICAL where activityHistoricalId = " + activityHistoricalId);
    }


    /**
     * Builds one entity from the cursor's current row; every column named here must exist in the
     * result set, which holds for the select * queries used in this class.
     */
    @Override
    protected FieldHistorical readFromCursor(Cursor cursor) {

        FieldHistorical fieldHistorical = new FieldHistorical();
        fieldHistorical.setId(cursor.getLong(cursor.getColumnIndex("id")));
        fieldHistorical.setActivityHistoricalId(cursor.getLong(cursor.getColumnIndex("activityHistoricalId")));
        fieldHistorical.setSectionId(cursor.getLong(cursor.getColumnIndex("sectionId")));
        fieldHistorical.setFieldId(cursor.getLong(cursor.getColumnIndex("fieldId")));
        fieldHistorical.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
        fieldHistorical.setValue(cursor.getString(cursor.getColumnIndex("value")));
        fieldHistorical.setListIndexesValue(cursor.getString(cursor.getColumnIndex("listIndexesValue")));
        // The listValue column holds what the entity calls its external value;
        // setContentValuesToCreateOrUpdate writes it back to the same column.
        fieldHistorical.setExternalValue(cursor.getString(cursor.getColumnIndex("listValue")));
        fieldHistorical.setLastValueSettedByValueExpressions(cursor.getString(cursor.getColumnIndex("lastValueSettedByValueExpressions")));
        fieldHistorical.setMediaIdentifier(cursor.getString(cursor.getColumnIndex("mediaIdentifier")));

        // Stored as an integer; only 1 means the value column holds a MediaHistorical id, and any
        // other number reads as false.
        int mediaAnswer = cursor.getInt(cursor.getColumnIndex("mediaAnswer"));
        fieldHistorical.setMediaAnswer((mediaAnswer == 1));

        fieldHistorical.setItemDescription(cursor.getString(cursor.getColumnIndex("itemDescription")));
        fieldHistorical.setItemAlternativeId(cursor.getString(cursor.getColumnIndex("itemAlternativeId")));
        fieldHistorical.setSectionDescription(cursor.getString(cursor.getColumnIndex("sectionDescription")));
        fieldHistorical.setSectionAlternativeId(cursor.getString(cursor.getColumnIndex("sectionAlternativeId")));
        fieldHistorical.setFieldDescription(cursor.getString(cursor.getColumnIndex("fieldDescription")));
        // The column is named fieldFieldType while the entity property is fieldType; the
        // retrieve-by-types query filters on this column name.
        fieldHistorical.setFieldType(cursor.getString(cursor.getColumnIndex("fieldFieldType")));
        fieldHistorical.setFieldAlternativeId(cursor.getString(cursor.getColumnIndex("fieldAlternativeId")));
        fieldHistorical.setFieldVisible(cursor.getInt(cursor.getColumnIndex("fieldVisible")) == 1);
        fieldHistorical.setFieldShowAtCheckData(cursor.getInt(cursor.getColumnIndex("fieldShowAtCheckData")) == 1);
        fieldHistorical.setSyncCounter(cursor.getLong(cursor.getColumnIndex("syncCounter")));
        fieldHistorical.setLastModificationTimestamp(cursor.getLong(cursor.getColumnIndex("lastModificationTimestamp")));
        fieldHistorical.setMustSaveHistorical((cursor.getInt(cursor.getColumnIndex("mustSaveHistorical")) == 1));
        fieldHistorical.setItemGroupId(cursor.getLong(cursor.getColumnIndex("itemGroupId")));
        fieldHistorical.setJsonValue(cursor.getString(cursor.getColumnIndex("jsonValue")));
        // The column keeps the enum's integer identifier, and parseByIdentifier turns it back into
        // a FieldSingleValue; the write side stores getIdentifier().
        fieldHistorical.setFieldSingleValue(FieldSingleValue.parseByIdentifier(cursor.getInt(cursor.getColumnIndex("fieldFieldUnique"))));
        // The multimediaType column backs the entity's subType property.
        fieldHistorical.setSubType(cursor.getString(cursor.getColumnIndex("multimediaType")));
        fieldHistorical.setFieldShowAtItemsList((cursor.getInt(cursor.getColumnIndex("fieldShowAtItemsList")) == 1));
        fieldHistorical.setFieldListType(cursor.getString(cursor.getColumnIndex("fieldListType")));
        // Copy number of the item this answer belongs to; together with itemId it tells apart
        // repeated executions of the same item.
        fieldHistorical.setGroupingDuplicateItem(cursor.getLong(cursor.getColumnIndex("groupingDuplicateItem")));
        fieldHistorical.setFormattedListElementsWithAnswer(cursor.getString(cursor.getColumnIndex("formattedListElementsWithAnswer")));
        fieldHistorical.setExhibitionOrderSection(cursor.getInt(cursor.getColumnIndex("exhibitionOrderSection")));
        fieldHistorical.setCustomEntityId(cursor.getLong(cursor.getColumnIndex("customEntityId")));
        fieldHistorical.setApplyMask(cursor.getInt(cursor.getColumnIndex("applyMask")));
        fieldHistorical.setMasterGroupId(cursor.getInt(cursor.getColumnIndex("masterGroupId")));
        fieldHistorical.setSectionAllowsMultipleSameItemExecutions(cursor.getInt(cursor.getColumnIndex("sectionAllowsMultipleSameItemExecutions")) == 1);
        fieldHistorical.setDateTimeOnInsertOrUpdateItem(cursor.getLong(cursor.getColumnIndex("dateTimeOnInsertOrUpdateItem")));
        return fieldHistorical;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(FieldHistorical fieldHistorical) {
        // A single entity is identified by its id column alone, unlike createOrUpdate, which
        // matches on the four-column key.
        return new Criteria("id", fieldHistorical.getId());
    }

    /**
     * Every column read in readFromCursor is written here under the same name, so a row saved and
     * read back keeps its values.
     */
    @Override
    protected void setContentValuesToCreateOrUpdate(FieldHistorical fieldHistorical, ContentValues contentValues) {
        // An id of 0 counts as not yet assigned, so the column is left out and the insert does not
        // carry an explicit id of 0.
        if (fieldHistorical.getId() != 0) contentValues.put("id", fieldHistorical.getId());
        contentValues.put("activityHistoricalId", fieldHistorical.getActivityHistoricalId());
        contentValues.put("sectionId", fieldHistorical.getSectionId());
        contentValues.put("fieldId", fieldHistorical.getFieldId());
        contentValues.put("itemId", fieldHistorical.getItemId());
        contentValues.put("value", fieldHistorical.getValue());
        contentValues.put("listValue", fieldHistorical.getExternalValue());
        contentValues.put("listIndexesValue", fieldHistorical.getListIndexesValue());
        contentValues.put("lastValueSettedByValueExpressions", fieldHistorical.getLastValueSettedByValueExpressions());
        contentValues.put("mediaIdentifier", fieldHistorical.getMediaIdentifier());
        // Boolean properties are written as ContentValues booleans and read back by comparing the
        // stored integer with 1.
        contentValues.put("mediaAnswer", fieldHistorical.isMediaAnswer());

        contentValues.put("itemDescription", fieldHistorical.getItemDescription());
        contentValues.put("itemAlternativeId", fieldHistorical.getItemAlternativeId());
        contentValues.put("sectionDescription", fieldHistorical.getSectionDescription());
        contentValues.put("sectionAlternativeId", fieldHistorical.getSectionAlternativeId());
        contentValues.put("fieldDescription", fieldHistorical.getFieldDescription());
        contentValues.put("fieldFieldType", fieldHistorical.getFieldType());
        contentValues.put("fieldVisible", fieldHistorical.isFieldVisible());
        contentValues.put("fieldShowAtCheckData", fieldHistorical.isFieldShowAtCheckData());
        contentValues.put("syncCounter", fieldHistorical.getSyncCounter());

        contentValues.put("fieldAlternativeId", fieldHistorical.getFieldAlternativeId());
        contentValues.put("lastModificationTimestamp", fieldHistorical.getLastModificationTimestamp());
        contentValues.put("mustSaveHistorical", fieldHistorical.isMustSaveHistorical());
        contentValues.put("itemGroupId", fieldHistorical.getItemGroupId());
        contentValues.put("jsonValue", fieldHistorical.getJsonValue());
        // Stores the enum's integer identifier rather than its name, matching parseByIdentifier in
        // readFromCursor.
        contentValues.put("fieldFieldUnique", fieldHistorical.getFieldSingleValue().getIdentifier());
        contentValues.put("multimediaType", fieldHistorical.getSubType());
        contentValues.put("fieldShowAtItemsList", fieldHistorical.isFieldShowAtItemsList());
        contentValues.put("fieldListType", fieldHistorical.getFieldListType());
        contentValues.put("groupingDuplicateItem", fieldHistorical.getGroupingDuplicateItem());
        contentValues.put("formattedListElementsWithAnswer", fieldHistorical.getFormattedListElementsWithAnswer());
        contentValues.put("exhibitionOrderSection", fieldHistorical.getExhibitionOrderSection());
        contentValues.put("customEntityId", fieldHistorical.getCustomEntityId());
        contentValues.put("applyMask", fieldHistorical.getApplyMask());
        contentValues.put("masterGroupId", fieldHistorical.getMasterGroupId());
        contentValues.put("sectionAllowsMultipleSameItemExecutions", fieldHistorical.isSectionAllowsMultipleSameItemExecutions());
        contentValues.put("dateTimeOnInsertOrUpdateItem", fieldHistorical.getDateTimeOnInsertOrUpdateItem());
    }

    /**
     * Supplies id as the ordering column for queries the base class builds from Criteria, so plain
     * retrieves return rows in id order.
     */
    @Override
    protected String[] getOrderByCollumnNames() {
        return new String[]{"id"};
    }

    /**
     * No work is needed before or after a delete-all, so this hook and afterDeleteAll are empty.
     */
    @Override
    public void beforeDeleteAll() {

    }

    @Override
    public void afterDeleteAll() {

    }

    /**
     * Nothing is read or changed before a delete; cleanup waits until the rows are gone, in
     * afterDelete.
     */
    @Override
    public void beforeDelete(List<FieldHistorical> fieldHistoricals) {

    }

    /**
     * Receives the rows just deleted and removes, for each media answer, the MediaHistorical
     * record its value points to.
     */
    @Override
    public void afterDelete(List<FieldHistorical> fieldHistoricals) {
        // A null or empty list means nothing was deleted, so no service is created.
        if (fieldHistoricals != null && !fieldHistoricals.isEmpty()) {
            MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getContext());
            for (FieldHistorical fieldHistorical : fieldHistoricals) {
                // Only rows flagged as media answers hold a media id in value; other rows keep
                // ordinary answers there and are skipped.
                if (fieldHistorical.isMediaAnswer()) {
                    MediaHistorical mediaHistorical = new MediaHistorical();
                    // The value must be a decimal long such as "42"; anything else makes
                    // Long.parseLong throw NumberFormatException, which ends the loop and leaves
                    // later rows' media untouched.
                    mediaHistorical.setId(Long.parseLong(fieldHistorical.getValue()));
                    // Looks the media up through a probe entity carrying only the id, so at most
                    // the record with that id is expected.
                    DataResult<MediaHistorical> medias = mediaHistoricalService.retrieve(mediaHistorical);
                    if (medias.isOk()) {
                        List<MediaHistorical> mediaHistoricalList = medias.getQueryResult();
                        // A missing media record is not an error; only the first match is deleted.
                        if (!mediaHistoricalList.isEmpty()) {
                            mediaHistoricalService.delete(mediaHistoricalList.get(0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Same query as retrieveByActivityHistorical: all rows of one activity historical.
     */
    public DataResult<FieldHistorical> retrieveFieldHistoricalsByActivityHistorical(long activityHistoricalId) {
        return this.retrieve(new Criteria("activityHistoricalId", activityHistoricalId));
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsBySectionIdAndActivityHistoricalId(long sectionId,
                                                                                                  long activityHistoricalId) {
        // Returns every item and duplicate copy answered in one section of one activity
        // historical.
        return this.retrieve(new Criteria("activityHistoricalId", activityHistoricalId)
                .and("sectionId", sectionId));
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsBySectionIdAndItemId(long sectionId, long itemId) {
        // Filters on item and section only, so answers from every activity historical and every
        // duplicate copy are included.
        return this.retrieve(new Criteria("itemId", itemId)
                .and("sectionId", sectionId));
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsBySectionIdAndFieldId(long sectionId, long fieldId) {
        // Collects every saved answer for one field of a section, across activity historicals,
        // items and copies.
        return this.retrieve(new Criteria("fieldId", fieldId)
                .and("sectionId", sectionId));
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsWithFieldAlternativeIdFromActivityHistoricalAndItemsAndTypes(long activityHistoricalId,
                                                                                                                            List<Long> itemIds,
                                                                                                                            List<String> fieldTypes) {

        // Picks answers of one activity historical that have a non-empty field alternative id,
        // belong to one of the given items and have one of the given field types.
        Criteria mediaFieldHistoricalsCriteria = new Criteria("activityHistoricalId", activityHistoricalId);

        // The "<>" comparison with an empty string drops answers whose field has an empty
        // alternative id.
        mediaFieldHistoricalsCriteria.and("fieldAlternativeId", "<>", "");
        // The item ids and field types are passed as lists to the Criteria in operator, which
        // turns each list into the set of allowed values.
        mediaFieldHistoricalsCriteria.and("itemId", "in", itemIds);
        mediaFieldHistoricalsCriteria.and("fieldFieldType", "in", fieldTypes);

        return this.retrieve(mediaFieldHistoricalsCriteria);

    }

    /**
     * Grouping by groupingDuplicateItem gives one row per copy of the item; with copies 0, 0 and 1
     * saved, two rows return, and which field's row stands for each copy is left to SQLite.
     */
    public DataResult<FieldHistorical> retrieveFieldHistoricalsFromActivityHistoricalAndItemAndSectionDistinctGroupingDuplicateItem(long activityHistoricalId,
                                                                                                                                    long sectionId,
                                                                                                                                    long itemId) {

        String sql = "select * from FIELDHISTORICAL " +
                "where activityHistoricalId = " + activityHistoricalId + " " +
                "and sectionId = " + sectionId + " " +
                "and itemId = " + itemId + " " +
                "group by groupingDuplicateItem";
        return doQueryBySQL(sql);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalFromActivityHistoricalDistinctSectionId(long activityHistoricalId) {

        // One row per section that has answers in this activity historical; the other columns come
        // from whichever row SQLite picks for that section.
        String sql = "select * from FIELDHISTORICAL where activityHistoricalId=" + activityHistoricalId + " group by sectionId";
        return doQueryBySQL(sql);
    }

    public DataResult<FieldHistorical> retrieveFieldHistoricalsFromActivityHistoricalIdAndItemIdAndSectionIdAndGroupingDuplicateItem(long activityHistoricalId,
                                                                                                                                      long sectionId,
                                                                                                                                      long itemId,
                                                                                                                                      long groupingDuplicateItem) {

        // Returns all field answers of one specific copy of an item within one section and
        // activity historical.
        return this.retrieve(new Criteria("activityHistoricalId", activityHistoricalId)
                .and("sectionId", sectionId)
                .and("itemId", itemId)
                .and("groupingDuplicateItem", groupingDuplicateItem));
    }

    public DataResult<FieldHistorical> retrieveByActivityHistoricalAndField(long activityHistoricalId,
                                                                            long fieldId) {
        // Gathers the answers for one field across every section, item and copy of one activity
        // historical.
        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId)
                .and("fieldId", fieldId);
        return this.retrieve(criteria);
    }

    /**
     * Lists the distinct (itemId, groupingDuplicateItem) pairs answered in one section, for
     * example rows (5,0), (5,0), (5,1) give two pairs: (5,0) and (5,1).
     */
    public List<ItemIdAndGroupingDuplicatedItem> getDistinctByItemIdAndGroupingDuplicatedId(long activityHistoricalId, long sectionId) {

        Cursor data = null;
        List<ItemIdAndGroupingDuplicatedItem> itemIdAndGroupingDuplicatedItems = new ArrayList<>();
        try {

            String sql = "select distinct itemId, groupingDuplicateItem " +
                    "from FIELDHISTORICAL " +
                    "where activityHistoricalId = " + activityHistoricalId + " " +
                    "and sectionId = " + sectionId;
            // Queries SQLite directly instead of through doQueryBySQL, since the result is plain
            // pairs rather than FieldHistorical entities.
            data = getDataBaseManager().getSqLiteDatabase().rawQuery(sql, null);
            // moveToFirst is false for an empty result, so no pairs are added and an empty list is
            // returned.
            if (data.moveToFirst()) {

                do {
                    ItemIdAndGroupingDuplicatedItem itemIdAndGroupingDuplicatedItem = new ItemIdAndGroupingDuplicatedItem();
                    itemIdAndGroupingDuplicatedItem.setItemId(data.getLong(data.getColumnIndex("itemId")));
                    itemIdAndGroupingDuplicatedItem.setGroupingDuplicatedItem(data.getLong(data.getColumnIndex("groupingDuplicateItem")));
                    itemIdAndGroupingDuplicatedItems.add(itemIdAndGroupingDuplicatedItem);
                }
                while (data.moveToNext());
            }

        } catch (Exception e) {
            // Any failure is only printed; the caller gets the pairs collected so far, possibly
            // none, and cannot tell an error from an empty section.
            e.printStackTrace();
        } finally {
            // Runs in finally so the cursor is released on both the success and the failure path.
            closeCursor(data);
        }

        return itemIdAndGroupingDuplicatedItems;
    }

    /**
     * Returns only the answers of one item copy whose field is marked to show at check data, the
     * flag readFromCursor decodes from 1.
     */
    public DataResult<FieldHistorical> retrieveFieldHistoricalsToShowOnConference(long activityHistoricalId, long sectionId, long itemId, long groupingDuplicateItemId) {
        return retrieve(new Criteria("activityHistoricalId", activityHistoricalId)
                .and("sectionId", sectionId)
                .and("itemId", itemId)
                .and("fieldShowAtCheckData", true)
                .and("groupingDuplicateItem", groupingDuplicateItemId));
    }

    /**
     * Not limited to an activity historical, so when several rows share the field id, only the
     * first one of the result is returned.
     */
    public FieldHistorical retrieveByFieldId(long fieldId) {
        return retrieve(new Criteria("fieldId", fieldId)).getFirstElementFromQueryResult();
    }

    /**
     * Returns each item id answered in the activity historical once, in ascending order; duplicate
     * copies of an item collapse into a single id.
     */
    public List<Long> retrieveDistinctItemsIdsByActivityHistorical(long activityHistoricalId) {
        Cursor data = null;
        List<Long> itemsIds = new ArrayList<>();
        try {

            String sql = "select distinct itemId " +
                    "from FIELDHISTORICAL " +
                    "where activityHistoricalId = " + activityHistoricalId + " " +
                    "order by itemId";
            data = getDataBaseManager().getSqLiteDatabase().rawQuery(sql, null);
            if (data.moveToFirst()) {

                do {
                    itemsIds.add(data.getLong(data.getColumnIndex("itemId")));
                }
                while (data.moveToNext());
            }

        } catch (Exception e) {
            // As in getDistinctByItemIdAndGroupingDuplicatedId, errors are printed and the caller
            // receives whatever ids were read before the failure.
            e.printStackTrace();
        } finally {
            closeCursor(data);
        }

        return itemsIds;

    }

    /**
     * Matches the same four columns as createOrUpdate, so it returns the rows that a save with
     * these values would overwrite.
     */
    public DataResult<FieldHistorical> retrieveByActivityHistoricalFieldItemAndGroupingDuplicatedItem(long activityHistoricalId,
                                                                                                       long fieldId,
                                                                                                       long itemId,
                                                                                                       long groupingDuplicatedItemId) {

        Criteria criteria = new Criteria("activityHistoricalId", activityHistoricalId)
                .and("fieldId", fieldId)
                .and("itemId", itemId)
                .and("groupingDuplicateItem", groupingDuplicatedItemId);
        return this.retrieve(criteria);
    }

    /**
     * True once any row, from any activity historical, carries this master group id.
     */
    public boolean hasAtLeastOneFieldHistoricalByMasterGroup(long masterGroupId) {
        int recordsCount = getRecordsCount(new Criteria("masterGroupId", masterGroupId));
        return recordsCount > 0;
    }

    /**
     * True once any row, from any activity historical, carries this item group id.
     */
    public boolean hasAtLeastOneFieldHistoricalByItemGroup(long itemGroupId) {
        int recordsCount = getRecordsCount(new Criteria("itemGroupId", itemGroupId));
        return recordsCount > 0;
    }
}
