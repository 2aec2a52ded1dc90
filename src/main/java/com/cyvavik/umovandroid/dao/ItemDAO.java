/*
 * Reads and writes rows of the ITEM table as Item objects, and builds the SQL that lists, counts
 * and searches a section's items. Most queries follow one path: a Criteria is built, optionally
 * narrowed to items linked to a task or location, then passed to CustomSelectCriteriaItemFactory
 * or CustomCountCriteriaItem. The resulting SQL string goes to the inherited doQueryBySQL,
 * getRecordsCountBySQL or getCursorFromSQL. Free-text search is instead assembled piece by piece
 * in a StringBuilder, using the search settings list that must be set on the instance beforehand.
 * The groupingByHeader flag is the other piece of shared state: one query switches it on, and
 * cursorToList reads it while mapping rows.
 */
package com.cyvavik.umovandroid.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.dao.customcriteria.CustomCountCriteriaItem;
import com.cyvavik.umovandroid.dao.customcriteria.CustomSelectCriteriaItemFactory;
import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.db.CursorReader;
import com.cyvavik.umovandroid.lib.expressions.operand.item.ItemOperandFieldType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.SearchItemsSettings;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.util.CleanerAccentsAndCedilla;
import com.cyvavik.umovandroid.util.SearchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ItemDAO extends DAO<Item> {

    /**
     * When true, cursorToList inserts a header-only Item before each run of rows that share a
     * header. retrieveByItemsTagsAndSectionId is the only method here that sets it, and it resets
     * the flag to false once its query returns.
     */
    private boolean groupingByHeader = false;
    /**
     * Search settings that decide which attributes searchByAttributesFilteredByItemsTask matches
     * against. The search helpers iterate this list without a null check, so it must be set
     * through setCriterionsForSearchItems before any search runs.
     */
    private List<SearchItemsSettings> searchItemsCriterions;

    /**
     * Passes ITEM to the base DAO, the same table name that retrieveItemGroupId queries directly.
     */
    public ItemDAO(Context context) {
        super("ITEM", context);
    }

    /**
     * Este metodo verifica se existem itens vinculados a uma lista.
     *
     * @param section a lista
     * @return true, se não existem itens vinculados. false, se existem itens vinculados.
     */
    public boolean thereAreNotItemsOnSection(Section section) {
        // The count statement is built for the whole section with no extra Criteria, so the result
        // covers every item the section's join yields.
        String sql = new CustomCountCriteriaItem(getContext(), section, false, true).toString();
        // A count of 0 makes the method return true, meaning the section has no linked items.
        int count = getRecordsCountBySQL(sql);

        return (count == 0);

    }

    @Override
    protected Item readFromCursor(Cursor cursor) {
        // Maps one row to an Item through CursorReader, looking columns up by name.
        CursorReader reader = new CursorReader(cursor);
        Item entity = new Item();

        entity.setId(reader.getLong("id"));
        entity.setDescription(reader.getString("description"));
        entity.setItemGroupId(reader.getLong("groupId"));
        entity.setAlternativeId(reader.getString("alternativeId"));

        entity.setCustomField1(reader.getString("customField1"));
        entity.setCustomField2(reader.getString("customField2"));
        entity.setCustomField3(reader.getString("customField3"));
        entity.setCustomField4(reader.getString("customField4"));
        entity.setCustomField5(reader.getString("customField5"));
        entity.setCustomField6(reader.getString("customField6"));
        entity.setCustomField7(reader.getString("customField7"));
        entity.setCustomField8(reader.getString("customField8"));
        entity.setCustomField9(reader.getString("customField9"));
        entity.setCustomField10(reader.getString("customField10"));

        entity.setMasterGroupId(reader.getLong("masterGroupId"));
        entity.setUrlIconDownload(reader.getString("urlIconDownload"));

        // The column holds an integer flag, and only the value 1 counts as mandatory, so 0, 2 or
        // any other value all map to false.
        entity.setMandatory(reader.getInt("mandatory") == 1);
        entity.setTags(reader.getString("tags"));
        entity.setCustomFieldsUniqueField(reader.getString("customFieldsUniqueField"));

        // Only queries that join the item group table return these description columns, so their
        // presence is checked before reading. The master group column is looked up under the
        // spelling masterGroupDescritpion.
        if (isColumnOnCursor(cursor, "itemGroupDescription")) {
            entity.setItemGroupDescription(reader.getString("itemGroupDescription"));
        }

        if (isColumnOnCursor(cursor, "masterGroupDescritpion")) {
            entity.setMasterGroupDescription(reader.getString("masterGroupDescritpion"));
        }

        entity.setAdditionalInfo(reader.getString("additionalInfo"));

        return entity;
    }

    @Override
    protected List<Item> cursorToList(Cursor cursor, boolean useSimplifiedFormat) {
        // Starts as an empty string, so the first row gets a header item unless its own header
        // compares equal to "" ignoring case.
        String previousHeader = "";
        List<Item> list = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    // The simplified format skips header grouping entirely.
                    if (useSimplifiedFormat) {
                        list.add(readSimplifiedFromCursor(cursor));
                    } else {
                        Item item = readFromCursor(cursor);

                        // Header rows are emitted when the header changes, so grouping only comes
                        // out right if rows arrive already ordered by header. For example, rows
                        // with headers A, A, B produce [header A, item1, item2, header B, item3].
                        if (groupingByHeader) {
                            if (!item.getHeader().equalsIgnoreCase(previousHeader)) {
                                list.add(createNewItemFromHeaderInRetrieveForTags(item));
                                previousHeader = item.getHeader();
                            }
                        }

                        list.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs in finally, so the cursor is closed even when mapping a row throws.
            closeCursor(cursor);
        }

        return list;
    }

    /**
     * Builds a placeholder Item that carries only the two group descriptions and the onlyHeader
     * flag. It has no id, so callers can tell it apart from real items.
     */
    private Item createNewItemFromHeaderInRetrieveForTags(Item itemModel) {
        Item item = new Item();
        item.setMasterGroupDescription(itemModel.getMasterGroupDescription());
        item.setItemGroupDescription(itemModel.getItemGroupDescription());
        item.setOnlyHeader(true);
        return item;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(Item entity) {
        // The base DAO matches an existing row on the id column alone.
        return new Criteria("id", entity.getId());
    }

    /**
     * Writes the columns stored in the ITEM table. The mandatory, additionalInfo and group
     * description values that readFromCursor reads are not written here.
     */
    @Override
    protected void setContentValuesToCreateOrUpdate(Item entity, ContentValues contentValues) {
        contentValues.put("id", entity.getId());
        contentValues.put("description", entity.getDescription());
        // Stores a lowercased copy of the description with accents and cedilla removed. The
        // description search matches against this column, cleaning each term the same way, so
        // accented and unaccented input find the same rows.
        contentValues.put("cleanDescription", CleanerAccentsAndCedilla.getInstance().getCleanAndLowerCase(entity.getDescription()));
        contentValues.put("groupId", entity.getItemGroupId());
        contentValues.put("alternativeId", entity.getAlternativeId());

        contentValues.put("customField1", entity.getCustomField1());
        contentValues.put("customField2", entity.getCustomField2());
        contentValues.put("customField3", entity.getCustomField3());
        contentValues.put("customField4", entity.getCustomField4());
        contentValues.put("customField5", entity.getCustomField5());
        contentValues.put("customField6", entity.getCustomField6());
        contentValues.put("customField7", entity.getCustomField7());
        contentValues.put("customField8", entity.getCustomField8());
        contentValues.put("customField9", entity.getCustomField9());
        contentValues.put("customField10", entity.getCustomField10());

        contentValues.put("masterGroupId", entity.getMasterGroupId());
        contentValues.put("urlIconDownload", entity.getUrlIconDownload());
        contentValues.put("tags", entity.getTags());
        contentValues.put("customFieldsUniqueField", entity.getCustomFieldsUniqueField());
    }

    public DataResult<Item> retrieveMandatoryItemsFromSectionFilteredByItemsTask(Section section, long idTask, long idTaskLocation) {

        // Mandatory flags live on the section-item link table SI, which the queries here only use
        // when the link type is 0. Any other link type returns a result holding an empty list
        // without querying the database.
        if (section.getTypeLinkItems() == 0) {
            Criteria criteria = new Criteria("SI.mandatory", true);

            if (section.isTypeFilterItemsByTaskAndLocation()) {
                criteria = criteria.and(getTaskItemAndLocationItemFilterSQLStatement(idTask, idTaskLocation));
            }
            String sql = CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, criteria, false, true, false, false, idTaskLocation, false).toString();
            return doQueryBySQL(sql);
        }
        return new DataResult<>(true, "", new ArrayList<Item>());
    }

    /**
     * Counts one group's items in the section, or all of the section's items when group is null.
     * The task/location restriction is added to the criteria with AND when the section asks for
     * it.
     */
    public int countItemsFromItemGroup(ItemGroup group, Section section, long idTask, long idTaskLocation) {
        Criteria criteria = null;
        if (group != null) {
            criteria = new Criteria("I.groupId", group.getId());
        }

        if (section.isTypeFilterItemsByTaskAndLocation()) {
            if (criteria == null) {
                criteria = new Criteria(getTaskItemAndLocationItemFilterSQLStatement(idTask, idTaskLocation));
            } else {
                criteria = criteria.and(getTaskItemAndLocationItemFilterSQLStatement(idTask, idTaskLocation));
            }
        }

        String sql = new CustomCountCriteriaItem(getContext(), section, criteria, false, false).toString();

        return getRecordsCountBySQL(sql);
    }

    /**
     * This overload returns one count row per item group instead of a single total. The caller
     * owns the returned cursor and must close it.
     */
    public Cursor countItemsFromItemGroup(Section section, long idTask, long currentIdLocation) {
        Criteria criteria = null;

        if (section.isTypeFilterItemsByTaskAndLocation()) {
            criteria = new Criteria(getTaskItemAndLocationItemFilterSQLStatement(idTask, currentIdLocation));
        }

        StringBuilder builder = new StringBuilder(new CustomCountCriteriaItem(getContext(), section, criteria, false, false, true, false).toString());

        builder.append(" group by I.groupId ");

        return getCursorFromSQL(builder.toString());
    }

    /**
     * Counts items per master group. The criteria always includes I.groupId = IG.id, which ties
     * each item to its group row IG so the count can be grouped by master group.
     */
    public Cursor countItemFromMasterGroup(Section section, long idTask, long idTaskLocation) {

        Criteria criteria = null;

        if (section.isTypeFilterItemsByTaskAndLocation()) {
            criteria = new Criteria(getTaskItemAndLocationItemFilterSQLStatement(idTask, idTaskLocation));
        }

        // When the task filter is already present, the join condition is appended with AND.
        // Otherwise it becomes the only condition.
        criteria = criteria == null ? new Criteria("I.groupId = IG.id") : criteria.and("I.groupId = IG.id");

        StringBuilder builder = new StringBuilder(new CustomCountCriteriaItem(getContext(), section, criteria, false, true, true, false).toString()).append(" group by I.masterGroupId");

        return getCursorFromSQL(builder.toString());
    }

    public int countItensFromSectionWithOrWithoutMixAndGroupFilteredByItemsTask(Section section, ItemGroup group, long idTask, long idTaskLocation) {
        // Uses the same group and task/location criteria as retrieveItemsToList, so the count and
        // the listed rows come from one filter.
        String statementSQL = new CustomCountCriteriaItem(getContext(), section, getGroupFilteredByItemsTaskCriteria(section, group, idTask, idTaskLocation), false, false).toString();
        return getRecordsCountBySQL(statementSQL);
    }

    /**
     * Shared by the list and count methods so a page of items and the total count always use
     * identical criteria.
     */
    private Criteria getCriteriaToListOrCountItems(Section section, ItemGroup itemGroup, long idTask, long idTaskLocation) {
        return getGroupFilteredByItemsTaskCriteria(section, itemGroup, idTask, idTaskLocation);
    }

    public DataResult<Item> retrieveItemsToList(Section section, ItemGroup itemGroup, long idTask, Integer offset, Integer limit, Set<ItemOperandFieldType> fieldsForControllerType, long currentIdLocation) {

        // Limits the selected columns to what the list screen and the given controller fields
        // need, instead of loading every item column.
        String[] columns = getColumnsToListItems(fieldsForControllerType, section);

        Criteria criteria = getCriteriaToListOrCountItems(section, itemGroup, idTask, currentIdLocation);

        String sql = CustomSelectCriteriaItemFactory.getInstance(getContext(), section, columns, criteria, false, true, false, false, currentIdLocation, false).toString();

        // offset and limit page the result, and countItemsToList gives the matching total for
        // those pages.
        return doQueryBySQL(sql, offset, limit);
    }

    public int countItemsToList(Section section, ItemGroup itemGroup, long idTask, long currentIdLocation) {

        Criteria criteria = getCriteriaToListOrCountItems(section, itemGroup, idTask, currentIdLocation);

        String sql = new CustomCountCriteriaItem(getContext(), section, criteria, false, false).toString();
        int count = getRecordsCountBySQL(sql);
        return count;
    }

    /**
     * A HashSet drops columns that appear both among the controller fields and among the fixed
     * columns. Because of the set, the returned array has no defined order.
     */
    public String[] getColumnsToListItems(Set<ItemOperandFieldType> fieldsForControllerType, Section section) {
        Set<String> columnsSet = new HashSet<>();
        if (fieldsForControllerType != null) {
            for (ItemOperandFieldType fieldType : fieldsForControllerType) {
                columnsSet.add("I." + fieldType.getDatabaseTableColumn());
            }
        }

        columnsSet.add("I.id");
        columnsSet.add("I.alternativeId");
        columnsSet.add("I.description");

        // SI.mandatory is only selectable when the section links items through SI, which is the
        // link type 0 case, matching retrieveMandatoryItemsFromSectionFilteredByItemsTask.
        if (section.getTypeLinkItems() == 0) {
            columnsSet.add("SI.mandatory");
        }
        columnsSet.add("I.urlIconDownload");
        columnsSet.add("I.groupId");
        columnsSet.add("I.masterGroupId");

        String[] columns = new String[columnsSet.size()];
        columnsSet.toArray(columns);
        return columns;
    }

    /**
     * Returns null when there is no group and the section does not filter by task and location.
     * The factories then receive no extra condition.
     */
    private Criteria getGroupFilteredByItemsTaskCriteria(Section section, ItemGroup group, long idTask, long idTaskLocation) {
        Criteria criteria = null;
        if (group != null) {
            criteria = new Criteria("I.groupId", group.getId());
        }

        if (section.isTypeFilterItemsByTaskAndLocation()) {
            if (criteria == null) {
                criteria = new Criteria(getTaskItemAndLocationItemFilterSQLStatement(idTask, idTaskLocation));
            } else {
                criteria = criteria.and(getTaskItemAndLocationItemFilterSQLStatement(idTask, idTaskLocation));
            }
        }
        return criteria;
    }

    public DataResult<Item> retrieveItemsFromSectionFilteredByItemsTask(Section section, long idTask, long idTaskLocation) {

        Criteria criteria = fromSectionFilteredByItemsTaskCriteria(section, idTask, idTaskLocation);

        // No paging is applied, so every matching item in the section is loaded.
        String sql = CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, criteria, false, true, false, false, idTaskLocation, false).toString();

        return doQueryBySQL(sql);
    }

    /**
     * Same query as retrieveItemsFromSectionFilteredByItemsTask, but paged with offset and limit.
     */
    public DataResult<Item> retrieveItemsFromSectionFilteredByItemsTaskForRunSectionValueExpressions(Section section, long idTask, int offset, int limit, long idLocation) {

        Criteria criteria = fromSectionFilteredByItemsTaskCriteria(section, idTask, idLocation);

        String sql = CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, criteria, false, true, false, false, idLocation, false).toString();

        return doQueryBySQL(sql, offset, limit);
    }

    /**
     * Returns null when the section does not filter by task and location, leaving only the
     * section's own conditions.
     */
    private Criteria fromSectionFilteredByItemsTaskCriteria(Section section, long idTask, long idLocation) {
        Criteria criteria = null;
        if (section.isTypeFilterItemsByTaskAndLocation()) {
            criteria = new Criteria(getTaskItemAndLocationItemFilterSQLStatement(idTask, idLocation));
        }
        return criteria;
    }

    /**
     * Retrieve the item by id and section filtered by task or location depending on
     * section configurations.
     *
     * @param id       item id.
     * @param section  item section.
     * @param idTask   id task to filter if necessary.
     * @param idTaskLocation   id to filter if necessary.
     * @return the query result holding the item, if found.
     */
    public DataResult<Item> retrieveItemByIdFromSectionFilteredByItemsTask(long id, Section section, long idTask, long idTaskLocation) {
        // Starts from the id match, and the task/location filter can only narrow it further. An
        // item that exists but is not linked to the task or location gives an empty result.
        Criteria criteria = new Criteria("I.id", id);

        if (section.isTypeFilterItemsByTaskAndLocation()) {
            criteria = criteria.and(getTaskItemAndLocationItemFilterSQLStatement(idTask, idTaskLocation));
        }

        String sql = CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, criteria, false, true, false, false, idTaskLocation, false).toString();

        return doQueryBySQL(sql);
    }

    /**
     * Retrieve the items by ids and section.
     */
    public DataResult<Item> retrieveByIdsAndSectionId(List<Long> ids, Section section, long currentLocation) {
        // Matches the ids with an IN clause. Unlike the method above, no task/location filter is
        // applied.
        String sql = CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, new Criteria("I.id", "IN", ids), false, true, false, false, currentLocation, false).toString();
        return doQueryBySQL(sql);
    }

    /**
     * Retrieve the item by id and section.
     */
    public DataResult<Item> retrieveByIdAndSection(long id, Section section, long idLocation) {
        String sql = CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, new Criteria("I.id", id), false, true, false, false, idLocation, false).toString();
        return doQueryBySQL(sql);
    }

    public DataResult<Item> retrieveItemGroupId() {
        // Selects each distinct groupId once, and the rows go through the same cursor mapping as
        // full item rows.
        String sql = "SELECT DISTINCT groupId FROM ITEM";
        return doQueryBySQL(sql);
    }

    @SuppressLint("DefaultLocale")
    public DataResult<Item> searchByAttributesFilteredByItemsTask(String search, Section section, MasterGroup masterGroup, ItemGroup itemGroup, Integer offset, Integer limit, long idTask, long idLocation) {
        // A null search is treated as empty text, then trimmed and lowercased so it can be
        // compared against lowercased columns.
        if (search == null) {
            search = "";
        }
        search = search.trim();
        search = search.toLowerCase();
        // Escape single quotes, the search text is embedded in SQL literals
        search = search.replace("'", "''");
        // The query is assembled as base select, filter clauses each ending in AND, then one
        // parenthesized group of alternatives. The OR terms inside the parentheses cannot escape
        // the AND chain in front of them.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(createBaseSelectStatamentSearch(section, masterGroup, itemGroup, idTask, idLocation));
        stringBuilder.append("(");
        addStatementByAlternativeIdOrDescriptionForSearch(search, section, stringBuilder);
        addStatementByCustomFieldForSearch(search, section, stringBuilder);
        stringBuilder.append(")");
        stringBuilder.append(" ORDER by I.description");
        return doQueryBySQL(stringBuilder.toString(), offset, limit);
    }

    /**
     * Adds the custom field match. It is joined with OR only when an alternativeId or description
     * term was already written, so the group never starts with OR.
     */
    private void addStatementByCustomFieldForSearch(String search, Section section, StringBuilder stringBuilder) {
        if (isExistCustomFieldCriteriaForConsult()) {
            if (isAlternativeIdOrDescriptionAddCriteriaBySearch()) {
                stringBuilder.append(" OR ");
            }

            stringBuilder.append(createStatementByCustomFieldForSearch(search, section));
        }
    }

    private boolean isAlternativeIdOrDescriptionAddCriteriaBySearch() {
        return isAlternativeIdAddToCriteriaBySearch() || isDescriptionAddToCriteriaBySearch();
    }

    /**
     * Writes nothing when neither alternativeId nor description is enabled in the search settings.
     */
    private void addStatementByAlternativeIdOrDescriptionForSearch(String search, Section section, StringBuilder stringBuilder) {
        if (isAlternativeIdOrDescriptionAddCriteriaBySearch()) {
            stringBuilder.append(" ");
            stringBuilder.append(addAlternativeIdAndDescriptionIfIsToConsult(search, section));
        }
    }

    /**
     * Combines the enabled terms into one parenthesized clause. With both enabled and search mode
     * 1, searching for x yields "(lower(I.alternativeId)  = 'x'  OR <description terms>)". With
     * only the alternativeId enabled it yields "(lower(I.alternativeId)  LIKE '%x%' )".
     */
    private String addAlternativeIdAndDescriptionIfIsToConsult(String search, Section section) {
        boolean addAlternativeIdToCriteriaBySearch = isAlternativeIdAddToCriteriaBySearch();
        boolean addDescriptionToCriteriaBySearch = isDescriptionAddToCriteriaBySearch();

        StringBuilder builder = new StringBuilder();

        if (addAlternativeIdToCriteriaBySearch) {
            builder.append("(lower(I.alternativeId) ");
            builder.append(addOperatorLikeOrEqualsToClauseByAlternativeId(section, search));
        }

        if (addDescriptionToCriteriaBySearch) {
            if (addAlternativeIdToCriteriaBySearch) {
                builder.append(" OR ");
            } else {
                builder.append("(");
            }

            builder.append(addDescriptionCriteriaUsingFullTextSearch(search));
            builder.append(")");

        } else {
            builder.append(")");
        }

        return builder.toString();
    }

    private String addOperatorLikeOrEqualsToClauseByAlternativeId(Section section, String search) {
        StringBuilder builder = new StringBuilder();
        // Search modes 1 and 2 compare the alternativeId exactly. Every other mode matches it as a
        // substring.
        if (section.getItemSearchMode() == 1
                || section.getItemSearchMode() == 2) {
            builder.append(" = '").append(search).append("' ");
        } else {
            builder.append(" LIKE '%").append(search).append("%' ");
        }
        return builder.toString();
    }

    /**
     * Each term returned by SearchUtils must appear somewhere in the cleaned description. For
     * example, the terms red and box give "lower(I.cleanDescription) LIKE '%red%' AND
     * lower(I.cleanDescription) LIKE '%box%'".
     */
    private String addDescriptionCriteriaUsingFullTextSearch(String search) {
        StringBuilder builder = new StringBuilder();

        String[] termsSearch = SearchUtils.searchTextFormatted(search);

        boolean addingAtLeastOne = false;
        for (String term : termsSearch) {
            builder.append("lower(I.cleanDescription) LIKE '%");
            builder.append(CleanerAccentsAndCedilla.getInstance().getCleanAndLowerCase(term.trim()));
            builder.append("%'");
            builder.append(" AND ");

            addingAtLeastOne = true;
        }

        // Cuts the trailing " AND " left after the last term. With no terms, nothing is cut and an
        // empty string is returned.
        if (addingAtLeastOne) {
            int posi = builder.lastIndexOf(" AND ");
            builder.delete(posi, builder.length());
        }

        return builder.toString();
    }

    private String createStatementByCustomFieldForSearch(String search, Section section) {
        // Matches an item when any value of the consulted custom fields contains the search text.
        // It is only reached after isExistCustomFieldCriteriaForConsult is true, so the id list is
        // not empty.
        return " exists(select 1 from customFieldValue CFV where CFV.entityId = I.id and (CFV.customFieldId in ( " + getCustomFieldIdsAddToCriteriaBySearch() + ") and  lower(CFV.externalValue) LIKE '%" + search + "%' ))";
    }

    private String createBaseSelectStatamentSearch(Section section, MasterGroup masterGroup, ItemGroup itemGroup, long idTask, long idTaskLocation) {
        // Builds the base select from the factory, then appends the where fragments, which end in
        // AND so the caller's parenthesized group completes the condition.
        return CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, null, true, true, false, false, idTaskLocation, false).toString() + createMainWhereClauseForSearch(section, masterGroup, itemGroup, idTask, idTaskLocation);
    }

    private String createMainWhereClauseForSearch(Section section, MasterGroup masterGroup, ItemGroup itemGroup, long idTask, long idTaskLocation) {

        StringBuilder where = new StringBuilder();

        // For every link type except 2, a leading AND joins these clauses onto the conditions the
        // base select already carries.
        if (section.getTypeLinkItems() != 2) {
            where.append(" AND");
        }

        // For example, master group 5, no item group and link type 0 give " AND I.masterGroupId =
        // 5 AND", followed by the search group.
        if (masterGroup != null) {
            where.append(" I.masterGroupId = ");
            where.append(masterGroup.getId());
            where.append(" AND");
        }

        if (itemGroup != null) {
            where.append(" I.groupId = ");
            where.append(itemGroup.getId());
            where.append(" AND");
        }

        // The task/location subquery comes from the same helper used by the other queries, wrapped
        // in a Criteria and rendered to text.
        if (section.isTypeFilterItemsByTaskAndLocation()) {
            where.append(" ");
            where.append(new Criteria(getTaskItemAndLocationItemFilterSQLStatement(idTask, idTaskLocation)).toString());
            where.append(" AND");
        }

        return where.toString();
    }

    public DataResult<Item> getItemsWithSomeIncompletedFieldHistoricalByActivityHistoricalAndSection(long idActivityHistorical, Section section, long currentLocation) {
        // Selects items that have at least one field historical row with completed = 0 for this
        // activity historical and section.
        Criteria criteria = new Criteria("I.id in (select distinct itemId from FIELDHISTORICAL where activityHistoricalId = " + idActivityHistorical + " and sectionId = " + section.getId() + " and completed = 0)");
        String sql = CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, criteria, false, true, false, false, currentLocation, false).toString();
        return doQueryBySQL(sql);
    }

    public DataResult<Item> retrieveByItemsTagsAndSectionId(Set<String> tagsSet, Section section, long idTaskLocation, long idTask) {
        // The header grouping is enabled only for sections grouped by subgroup alone or by group
        // and subgroup. The same flag is passed to the factory so the rows come back ordered for
        // cursorToList.
        groupingByHeader = section.isItemGroupingByOnlySubgroup() || section.isItemGroupingByGroupAndSubgroup();
        String sql = CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, new Criteria(getCriteriaForItemTagsQuery(tagsSet, idTask, section, idTaskLocation)), false, true, groupingByHeader, false, idTaskLocation, false).toString();
        DataResult<Item> result = doQueryBySQL(sql);
        // Reset right after the query so later queries on this instance return plain item lists.
        groupingByHeader = false;
        return result;
    }

    /**
     * The last factory argument is true here and false everywhere else. It is the only query that
     * restricts results to items carrying additional information.
     */
    public DataResult<Item> retrieveOnlyItemsWithAdditionalInfo(Section section, long idTaskLocation) {
        String sql = CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, null, false, true, false, false, idTaskLocation, true).toString();
        return doQueryBySQL(sql);
    }

    public DataResult<Item> retrieveItemsOfNotContainsFieldHistorical(List<Long> itemsId, Section section, long taskLocation, ItemGroup itemGroup, long taskId) {
        Criteria criteria = getCriteriaToListOrCountItems(section, itemGroup, taskId, taskLocation);
        // Adds a NOT IN condition on the given ids to the list criteria built above.
        criteria.and("I.id", "NOT IN", itemsId);
        String sql = CustomSelectCriteriaItemFactory.getInstance(getContext(), section, null, criteria, false, true, false, false, taskLocation, false).toString();
        return doQueryBySQL(sql);
    }

    // Builds e.g. "I.tags like '%,tag1,%' or I.tags like '%,tag2,%'"
    private String getCriteriaForItemTagsQuery(Set<String> tagsSet, long idTask, Section section, long idTaskLocation) {
        Iterator<String> iterator = tagsSet.iterator();
        StringBuilder where = new StringBuilder();

        // Each tag becomes one LIKE term, and every term except the last is followed by "or", so
        // no dangling operator remains.
        while (iterator.hasNext()) {
            // Quotes are doubled because each tag is embedded in a SQL string literal.
            String singleTag = iterator.next().replace("'", "''");
            if (iterator.hasNext()) {
                where.append("I.tags like '%," + singleTag + ",%' or ");
            } else {
                where.append("I.tags like '%," + singleTag + ",%'");
            }
        }

        // Parentheses around the OR chain are needed because AND binds tighter than OR. Without
        // them the task/location filter would only apply to the last tag.
        if (section.isTypeFilterItemsByTaskAndLocation()) {
            where.insert(0, "(");
            where.append(") and ");
            where.append(getTaskItemAndLocationItemFilterSQLStatement(idTask, idTaskLocation));
        }

        return where.toString();
    }

    /**
     * Keys the loaded items by id. An id listed twice still yields a single map entry, and ids
     * with no matching row are simply absent from the map.
     */
    public HashMap<Long, Item> getItemsByIds(List<Long> ids) {
        List<Item> list = retrieve(new Criteria("id", "IN", ids)).getQueryResult();
        HashMap<Long, Item> hashMap = new HashMap<>(list.size());

        for (Item item : list) {
            hashMap.put(item.getId(), item);
        }

        return hashMap;
    }

    public List<SearchItemsSettings> getCriterionsForSearchItems() {
        return searchItemsCriterions;
    }

    public void setCriterionsForSearchItems(List<SearchItemsSettings> searchItemsCriterions) {
        this.searchItemsCriterions = searchItemsCriterions;
    }

    /**
     * Returns the first setting whose recordId equals the given one, or null when none matches.
     */
    private SearchItemsSettings getCriteriaByRecordId(final String recordId) {

        for (SearchItemsSettings criteria : getCriterionsForSearchItems()) {
            if (criteria.getRecordId().equals(recordId)) {
                return criteria;
            }
        }

        return null;
    }

    /**
     * Collects the settings that are custom fields and marked to consult, and returns their ids as
     * an SQL list. It returns an empty string when there are none, which keeps
     * generateCustomFieldsIdsCriteria from ever seeing an empty list.
     */
    private String getCustomFieldIdsAddToCriteriaBySearch() {
        final List<SearchItemsSettings> filteredCriteriaByCustomField = new ArrayList<>();
        for (SearchItemsSettings criteria : getCriterionsForSearchItems()) {
            if (criteria.isCustomField() && criteria.getToConsult()) {
                filteredCriteriaByCustomField.add(criteria);
            }
        }

        if (filteredCriteriaByCustomField.isEmpty()) {
            return "";
        }

        return generateCustomFieldsIdsCriteria(filteredCriteriaByCustomField);
    }

    private boolean isAlternativeIdAddToCriteriaBySearch() {
        SearchItemsSettings criteria = getCriteriaByRecordId(SearchItemsSettings.Companion.getALTERNATIVE_ID_RECORD_ID());
        // A missing setting counts as not consulted, so that attribute is left out of the search.
        return criteria != null ? criteria.getToConsult() : false;
    }

    private boolean isDescriptionAddToCriteriaBySearch() {
        SearchItemsSettings criteria = getCriteriaByRecordId(SearchItemsSettings.Companion.getDESCRIPTION_RECORD_ID());
        return criteria != null ? criteria.getToConsult() : false;
    }

    private boolean isExistCustomFieldCriteriaForConsult() {
        for (SearchItemsSettings criteria : getCriterionsForSearchItems()) {
            if (criteria.isCustomField() && criteria.getToConsult()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requires a non-empty list. For recordIds 12 and 15 the builder holds "12, 15, ", and
     * deleting the character at length minus 2 removes the final comma, giving "12, 15 ".
     */
    private String generateCustomFieldsIdsCriteria(final List<SearchItemsSettings> criteria) {
        StringBuilder stringBuilder = new StringBuilder();

        for (SearchItemsSettings record : criteria) {
            stringBuilder.append(record.getRecordId());
            stringBuilder.append(", ");
        }

        stringBuilder.deleteCharAt(stringBuilder.toString().length() - 2);

        return stringBuilder.toString();
    }

    /**
     * Accepts items linked either to the task in TaskItem or to the location in LocationItem. For
     * taskId 7 and location 3, the union holds the items of both, with duplicates merged by UNION.
     */
    private String getTaskItemAndLocationItemFilterSQLStatement(final long taskId, final long taskLocationId) {
        return "I.id in (select TI.itemId from TaskItem TI where TI.taskId = " + taskId + " union select LI.itemId from LocationItem LI where LI.locationId = " + taskLocationId + ")";
    }
}
