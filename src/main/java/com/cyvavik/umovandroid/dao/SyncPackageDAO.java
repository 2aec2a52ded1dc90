/*
 * Persists sync packages, each an id plus a string data payload, in SYNCPACKAGE. It orders reads
 * by id and offers a simplified read that loads only ids.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.SyncPackage;

public class SyncPackageDAO extends DAO<SyncPackage>{

	public SyncPackageDAO(Context ctx) {
		super("SYNCPACKAGE", ctx);
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(SyncPackage sp, ContentValues values) {
		// An id of 0 is left out of the values, so the insert carries no id and the column gets
		// whatever the table assigns. Any nonzero id is written as given.
		if(sp.getId() != 0){
			values.put("id", sp.getId());			
		}
		values.put("data", sp.getData());
	}

	@Override
	protected SyncPackage readFromCursor(Cursor cursor) {		
		SyncPackage sp = new SyncPackage();
		sp.setId(cursor.getLong(cursor.getColumnIndex("id")));
		sp.setData(cursor.getString(cursor.getColumnIndex("data")));
		return sp;
	}
	
	@Override
	protected SyncPackage readSimplifiedFromCursor(Cursor cursor) {
		
		// Fills only the id, matching the single column named by getSimplifiedCollumnNames, so
		// data stays unset.
		SyncPackage sp = new SyncPackage();
		sp.setId(cursor.getLong(cursor.getColumnIndex("id")));
		return sp;
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(SyncPackage model) {		
		return new Criteria("id", model.getId());
	}

	@Override
	protected String[] getOrderByCollumnNames() {
		// Rows come back by ascending id.
		return new String[] { "id" };
	}
	
	@Override
	protected String[] getSimplifiedCollumnNames() {
		return new String[]{"id"};
	}

}
