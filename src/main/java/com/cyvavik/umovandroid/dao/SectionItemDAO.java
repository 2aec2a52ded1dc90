package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SectionItem;

/**
 * DAO for the "SECTIONITEM" table, which links a section to an item with a mandatory flag and an
 * ordination.
 */
public class SectionItemDAO extends DAO<SectionItem> {


	public SectionItemDAO(Context ctx) {
		super("SECTIONITEM", ctx);
	}

	/**
	 * Mandatory is true only when the stored integer is 1.
	 */
	@Override
	protected SectionItem readFromCursor(Cursor cursor) {
		SectionItem sectionItem = new SectionItem();
		
		// Define o id.
		sectionItem.setId(cursor.getLong(cursor.getColumnIndex("id")));
		
		// Define a seção.
		sectionItem.setSectionId(cursor.getLong(cursor.getColumnIndex("sectionId")));
		
		// Define o item.
		sectionItem.setItemId(cursor.getLong(cursor.getColumnIndex("itemId")));
		
		// Define obrigatoriedade do item para a seção.
		sectionItem.setMandatory(1 == cursor.getInt(cursor.getColumnIndex("mandatory")));
		
		// Define a ordenação.
		sectionItem.setOrdination(cursor.getInt(cursor.getColumnIndex("ordination")));
		
		return sectionItem;
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(SectionItem model) {
		// Links are matched by their own id, not by the (sectionId, itemId) pair.
		return new Criteria("id", model.getId());
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(SectionItem sectionItem, ContentValues values) {
		values.put("id", sectionItem.getId());
		values.put("sectionId", sectionItem.getSectionId());
		values.put("itemId", sectionItem.getItemId());
		// The Boolean is stored as 1 or 0, which matches the reader's check for 1.
		values.put("mandatory", sectionItem.isMandatory());
		values.put("ordination", sectionItem.getOrdination());
		
	}
	
	/**
	 * Remove todos os relacionamentos de sessão de item por sessão.
	 * 
	 * @param sectionId
	 * 				id da seção.
	 * @return DataResult<SectionItem>
	 * 				resultado da remoção.
	 */
	public DataResult<SectionItem>deleteBySection(long sectionId){
		// This matches every link of the section, so all of its item links are removed in one
		// delete.
		Criteria criteria = new Criteria("sectionId", sectionId);
		
		return this.delete(criteria);
	}
	
	
}
