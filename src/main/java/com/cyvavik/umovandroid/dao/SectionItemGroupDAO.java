/*
 * Maps SECTIONITEMGROUP rows to SectionItemGroup objects and back; each row has its own id and
 * links a section id to an item group id. It also adds a bulk delete of every link that belongs to
 * one section.
 */
package com.cyvavik.umovandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SectionItemGroup;

public class SectionItemGroupDAO extends DAO<SectionItemGroup>{

	public SectionItemGroupDAO(Context ctx) {
		super("SECTIONITEMGROUP", ctx);
	}

	@Override
	protected SectionItemGroup readFromCursor(Cursor cursor) {
		SectionItemGroup sectionItemGroup = new SectionItemGroup();
		
		sectionItemGroup.setId(cursor.getLong(cursor.getColumnIndex("id")));
		sectionItemGroup.setSectionId(cursor.getLong(cursor.getColumnIndex("sectionId")));
		sectionItemGroup.setItemGroupId(cursor.getLong(cursor.getColumnIndex("itemGroupId")));
		
		return sectionItemGroup;
	}

	@Override
	protected Criteria getDefaultCriteriaToCompare(SectionItemGroup model) {
		// Matches a stored link by its own id, not by the section and item group pair.
		return new Criteria("id", model.getId());
	}

	@Override
	protected void setContentValuesToCreateOrUpdate(SectionItemGroup sectionItemGroup, ContentValues values) {
		values.put("id", sectionItemGroup.getId());
		values.put("sectionId", sectionItemGroup.getSectionId());
		values.put("itemGroupId", sectionItemGroup.getItemGroupId());
		
	}
	
	/**
	 * Remove todos os relacionamentos de sessão com grupo item por sessão.
	 * 
	 * @param sectionId
	 * 				id da seção.
	 * @return DataResult<SectionItemGroup>
	 * 				resultado da remoção.
	 */
	public DataResult<SectionItemGroup>deleteBySection(long sectionId){
		// Filters only on sectionId, so one call removes every item group link of that section; a
		// section with no links matches no rows.
		Criteria criteria = new Criteria("sectionId", sectionId);
		
		return this.delete(criteria);
	}



}
