/*
 * Maps the ITEMGROUP table to ItemGroup objects on top of the generic DAO base, which is given the
 * table name in the constructor. The overridden hooks convert between a cursor row or
 * ContentValues and an ItemGroup, match rows by id and sort by description. The public queries
 * build raw SQL strings and hand them to doQueryBySQL. Section-based reads take their SQL from the
 * builder that CustomSelectCriteriaItemGroupFactory returns for the section, optionally narrowed
 * by one extra criterion.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.dao.customcriteria.CustomSelectCriteriaItemGroupFactory;
import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.db.CursorReader;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;

import java.util.List;

public class ItemGroupDAO extends DAO<ItemGroup> {
    public ItemGroupDAO(Context context) {
        super("ITEMGROUP", context);
    }

    ///Método retonar os grupos de item de acordo com a seção selecionada
    public DataResult<ItemGroup> retrieveItemGroupsBySectionAndLocalItemGroupsIds(Section section, long taskId, long locationId, boolean isByTaskAndLocal) {
        // Stays null when the task/location filter is off, which makes this call produce the same
        // SQL as retrieveItemGroupsFromSection.
        Criteria itemGroupsCriteria = null;
        if(isByTaskAndLocal) {
            // Keeps only groups that own at least one item linked to the task through TaskItem or
            // to the location through LocationItem. The union merges groups reached both ways into
            // one set. For taskId 5 and locationId 9 the criterion ends with "TI.taskId = 5 union
            // select ... LI.locationId = 9)".
            itemGroupsCriteria = new Criteria("IG.id in (" +
                    "select I.groupId from Item I, TaskItem TI where I.id = TI.itemId and TI.taskId = " + taskId + " " +
                    "union " +
                    "select I.groupId from Item I, LocationItem LI where I.id = LI.itemId and LI.locationId = " + locationId +
                    ")");
        }

        return doQueryBySQL(CustomSelectCriteriaItemGroupFactory.getInstance(section).getSql(section, itemGroupsCriteria));
    }

    public DataResult<ItemGroup> retrieveItemGroupsFromSection(Section section) {
        return doQueryBySQL(CustomSelectCriteriaItemGroupFactory.getInstance(section).getSql(section, null));
    }

    @Override
    protected ItemGroup readFromCursor(Cursor c) {

        // Columns are read by name through CursorReader, while the other DAOs here call
        // getColumnIndex on the cursor directly.
        CursorReader cluCursorReader = new CursorReader(c);

        ItemGroup itemGroup = new ItemGroup();
        itemGroup.setId(cluCursorReader.getLong("id"));
        itemGroup.setDescription(cluCursorReader.getString("description"));
        itemGroup.setMasterGroupId(cluCursorReader.getLong("masterGroupId"));
        itemGroup.setUrlIconDownload(cluCursorReader.getString("urlIconDownload"));
        itemGroup.setAlternativeId(cluCursorReader.getString("alternativeId"));
        itemGroup.setExhibitionOrder(cluCursorReader.getInt("exhibitionOrder"));
        return itemGroup;
    }

    @Override
    protected Criteria getDefaultCriteriaToCompare(ItemGroup def) {
        // A row is identified by the id column alone.
        return new Criteria("id", Long.valueOf(def.getId()));
    }

    @Override
    protected void setContentValuesToCreateOrUpdate(ItemGroup def, ContentValues cv) {
        // The id is written explicitly, so its value comes from the ItemGroup.
        cv.put("id", def.getId());
        cv.put("description", def.getDescription());
        cv.put("masterGroupId", def.getMasterGroupId());
        cv.put("urlIconDownload", def.getUrlIconDownload());
        cv.put("alternativeId",def.getAlternativeId());
        cv.put("exhibitionOrder",def.getExhibitionOrder());
    }

    @Override
    protected String[] getOrderByCollumnNames() {
        return new String[]{"description"};
    }

    public DataResult<ItemGroup> retrieveMasterGroupId(List<Long> itemsGroupsIds){
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT ");
        sb.append("masterGroupId");
        sb.append(" FROM ");
        sb.append("ITEMGROUP"+" IG");

        String selectionArgs = "";
        // With a null or empty list no WHERE clause is added, and the query returns every distinct
        // masterGroupId in the table.
        if (itemsGroupsIds != null && !itemsGroupsIds.isEmpty()) {
            sb.append(" WHERE IG.").append("id").append(" IN (");
            for ( Long id : itemsGroupsIds) {
                // For ids [3, 7] the loop builds "3,7,". The trim below turns this into "3,7",
                // giving "... FROM ITEMGROUP IG WHERE IG.id IN (3,7)".
                selectionArgs += id + ",";
            }

            if(selectionArgs.endsWith(","))
                selectionArgs = selectionArgs.substring(0,selectionArgs.length()-1);

            sb.append(selectionArgs);
            sb.append(")");
        }

        // The SELECT names only the masterGroupId column.
        return doQueryBySQL(sb.toString());
    }

    public DataResult<ItemGroup> deleteItemGroupWithNotInById(List<Long> itemGroupId) {
        // Removes the groups whose id is not in the given list, so only the listed ones remain.
        return delete(new Criteria("id", "NOT IN",itemGroupId));
    }
}
