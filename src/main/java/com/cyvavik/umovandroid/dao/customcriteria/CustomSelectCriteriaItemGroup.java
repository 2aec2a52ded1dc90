/*
 * Base for group query builders; it offers subclasses that implement getSql helpers for appending
 * criteria and tidying the where clause.
 */
package com.cyvavik.umovandroid.dao.customcriteria;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Section;

public abstract class CustomSelectCriteriaItemGroup {
	
	public CustomSelectCriteriaItemGroup() {
	}
	
	abstract public String getSql(Section section, Criteria criteria);

	protected String addCriteria(Criteria criteria, Section section) {
		// Link type 2 takes the criteria as they are, with no leading AND; other types prefix AND,
		// and null yields an empty string.
		String retorno = criteria != null ? section.getTypeLinkItems() == 2 ? criteria
				.toString() : " AND " + criteria.toString()
				: "";
		return retorno;
	}

	protected String integrityClause(String sql) {
		if (sql.contains("where  AND")) 
			sql = sql.replace("where  AND", " where ");
		return sql;
	}
}
