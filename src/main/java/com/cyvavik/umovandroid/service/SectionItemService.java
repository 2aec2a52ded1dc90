/*
 * CRUD service for section items that keeps its SectionItemDAO typed so it can reach
 * section-scoped deletion and a listing of every stored ID.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.SectionItemDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SectionItem;

import java.util.HashSet;

public class SectionItemService extends CrudService<SectionItem> {

	private SectionItemDAO sectionItemDAO;

	public SectionItemService(Context context) {
		super(new SectionItemDAO(context));
		this.sectionItemDAO = (SectionItemDAO) this.getDAO();
	}

	public HashSet<Long> retrieveAllIds() {
		// Passes the column name "id", so the set holds that column's values.
		return this.sectionItemDAO.retrieveAllIds("id");
	}

	public DataResult<SectionItem> deleteBySection(long sectionId) {
		return this.sectionItemDAO.deleteBySection(sectionId);
	}

}
