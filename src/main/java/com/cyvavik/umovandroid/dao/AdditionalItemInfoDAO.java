/*
 * Maps additional item info records, each an info string tied to a location, section and item, to
 * and from the ADDITIONALITEMINFO table. It also answers whether any record exists for a given
 * location and section.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.AdditionalItemInfo;

public class AdditionalItemInfoDAO extends DAO<AdditionalItemInfo> {

  public AdditionalItemInfoDAO(Context context) {
    super("ADDITIONALITEMINFO", context);
  }

  @Override
  protected AdditionalItemInfo readFromCursor(Cursor cursor) {
    AdditionalItemInfo additionalItemInfo = new AdditionalItemInfo();

    additionalItemInfo.setId(cursor.getLong(cursor.getColumnIndex("id")));
    additionalItemInfo.setLocationId(cursor.getLong(cursor.getColumnIndex("locationId")));
    additionalItemInfo.setSectionId(cursor.getLong(cursor.getColumnIndex("sectionId")));
    additionalItemInfo.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
    additionalItemInfo.setInfo(cursor.getString(cursor.getColumnIndex("info")));

    return additionalItemInfo;
  }

  @Override
  protected Criteria getDefaultCriteriaToCompare(AdditionalItemInfo additionalItemInfo) {

    // A stored record is identified by its id alone.
    Criteria whereClause = new Criteria("id", additionalItemInfo.getId());

    return whereClause;
  }

  @Override
  protected void setContentValuesToCreateOrUpdate(
      AdditionalItemInfo additionalItemInfo, ContentValues contentValues) {

    contentValues.put("id", additionalItemInfo.getId());
    contentValues.put("locationId", additionalItemInfo.getLocationId());
    contentValues.put("sectionId", additionalItemInfo.getSectionId());
    contentValues.put("itemId", additionalItemInfo.getItemId());
    contentValues.put("info", additionalItemInfo.getInfo());
  }

  /**
   * Both ids must match on the same row, and the check counts rows instead of loading them; it is
   * true when the count is above zero.
   */
  public boolean hasAdditionalItemInfoByLocationAndSection(
      long locationId, long sectionId
  ) {

    Criteria conditions = new Criteria("locationId", locationId);
    conditions.and("sectionId", sectionId);

    return this.getRecordsCount(conditions) > 0;
  }
}
