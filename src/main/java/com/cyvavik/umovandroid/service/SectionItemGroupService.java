/*
 * Thin CRUD service for section item groups: the base class receives a new SectionItemGroupDAO,
 * and the typed reference kept here reaches its section delete and ID listing.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.SectionItemGroupDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SectionItemGroup;

import java.util.HashSet;

public class SectionItemGroupService extends CrudService<SectionItemGroup> {

	private SectionItemGroupDAO sectionItemGroupDAO;

	public SectionItemGroupService(Context context) {
		super(new SectionItemGroupDAO(context));
		// The cast holds because the constructor has just handed this DAO type to the base class.
		this.sectionItemGroupDAO = (SectionItemGroupDAO) this.getDAO();
	}

	public DataResult<SectionItemGroup> deleteBySection(long sectionId) {
		return this.sectionItemGroupDAO.deleteBySection(sectionId);
	}

	public HashSet<Long> retrieveAllIds() {
		return this.sectionItemGroupDAO.retrieveAllIds("id");
	}

}
