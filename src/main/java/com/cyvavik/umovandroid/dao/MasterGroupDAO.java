/*
 * Reads and writes master groups in MASTERGROUP, and its ordering hook sorts results by
 * exhibitionOrder and then by description. Besides the per-row mapping, it can load the master
 * groups that a list of item groups refers to, and it can prune the table down to a given set of
 * ids.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data access to MasterGroup
 */
public class MasterGroupDAO extends DAO<MasterGroup> {

	/**
	 * Data access to MasterGroup
	 * @param context context to connect to database
	 */
	public MasterGroupDAO(Context context) {
		super("MASTERGROUP", context);
	}

	@Override
	protected MasterGroup readFromCursor(Cursor cursor) {
		MasterGroup masterGroup = new MasterGroup();

		masterGroup.setId(cursor.getLong(cursor.getColumnIndex("id")));
		masterGroup.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		masterGroup.setUrlIconDownload(cursor.getString(cursor.getColumnIndex("urlIconDownload")));
		masterGroup.setAlternativeId(cursor.getString(cursor.getColumnIndex("alternativeId")));
		masterGroup.setExhibitionOrder(cursor.getInt(cursor.getColumnIndex("exhibitionOrder")));

		return masterGroup;
	}

	/**
	 * Collects each distinct masterGroupId once in the set and adds one OR'ed id condition for it.
	 * For example, item groups with master ids 3, 3 and 7 build id = 3 OR id = 7.
	 */
	public DataResult<MasterGroup> retrieveMasterGroupsFromItemGroupsIds(List<ItemGroup> itemGroupList) {
		Set<Long> masterGroupsKeys = new HashSet<Long>();
		Criteria criteria = new Criteria();
		for (ItemGroup itemGroup : itemGroupList) {
			if(!masterGroupsKeys.contains(itemGroup.getMasterGroupId())){
				masterGroupsKeys.add(itemGroup.getMasterGroupId());
				criteria.or("id", itemGroup.getMasterGroupId());	
			}
		}

		return retrieve(criteria);
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(MasterGroup masterGroup) {
		return new Criteria("id", masterGroup.getId());
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(MasterGroup masterGroup, ContentValues mValues) {
		mValues.put("id", masterGroup.getId());
		mValues.put("description", masterGroup.getDescription());
		mValues.put("urlIconDownload", masterGroup.getUrlIconDownload());
		mValues.put("alternativeId", masterGroup.getAlternativeId());
		mValues.put("exhibitionOrder", masterGroup.getExhibitionOrder());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// exhibitionOrder sorts first, and description only breaks ties. For example, orders 1, 2,
		// 2 put the two groups with order 2 in description order.
		return new String[] { "exhibitionOrder", "description" };
	}
	
	/**
	 * Deletes every row whose id is not in ids, keeping only the listed groups. For example, with
	 * stored ids 1, 2 and 5 and ids [1, 5], row 2 is removed.
	 */
	public DataResult<MasterGroup> deleteMasterGroupWithNotInById(List<Long> ids){
		Criteria criteria = new Criteria("id", "NOT IN", ids);
		return this.delete(criteria);
	}
}
