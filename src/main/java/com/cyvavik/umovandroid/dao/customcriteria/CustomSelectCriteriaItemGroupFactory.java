package com.cyvavik.umovandroid.dao.customcriteria;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Section;

/**
 * Picks the item group query by how the section links items, in the same order as
 * CustomSelectCriteriaItemFactory: mix first, then typeLinkItems 0 for items, 1 for item groups and
 * any other value for all items. Each query lists the distinct groups (alias IG) of the section's
 * items, ordered like the master groups: exhibitionOrder, then description.
 */
public class CustomSelectCriteriaItemGroupFactory {

	private static final String SELECT = "select distinct IG.* from ITEMGROUP IG";
	private static final String ORDER_BY = " order by IG.exhibitionOrder, IG.description collate nocase";

	public static CustomSelectCriteriaItemGroup getInstance(Section section) {
		if (section.hasMixId())
			return new LinkedByMix();
		else if (section.getTypeLinkItems() == 0)
			return new LinkedByItems();
		else if (section.getTypeLinkItems() == 1)
			return new LinkedBySubgroup();
		else
			return new LinkedByAllItems();
	}

	private static class LinkedByItems extends CustomSelectCriteriaItemGroup {
		@Override
		public String getSql(Section section, Criteria criteria) {
			return integrityClause(SELECT + ", ITEM I, SECTIONITEM SI where I.groupId = IG.id AND I.id = SI.itemId AND SI.sectionId = "
					+ section.getId() + addCriteria(criteria, section) + ORDER_BY);
		}
	}

	private static class LinkedBySubgroup extends CustomSelectCriteriaItemGroup {
		@Override
		public String getSql(Section section, Criteria criteria) {
			return integrityClause(SELECT + ", SECTIONITEMGROUP SIG where IG.id = SIG.itemGroupId AND SIG.sectionId = "
					+ section.getId() + addCriteria(criteria, section) + ORDER_BY);
		}
	}

	private static class LinkedByMix extends CustomSelectCriteriaItemGroup {
		@Override
		public String getSql(Section section, Criteria criteria) {
			return integrityClause(SELECT + ", ITEM I, ITEMMIX IM where I.groupId = IG.id AND I.id = IM.itemId AND IM.mixId = "
					+ section.getMixId() + addCriteria(criteria, section) + ORDER_BY);
		}
	}

	/**
	 * Every group that holds an item. With typeLinkItems 2 addCriteria gives the criteria without
	 * a leading AND.
	 */
	private static class LinkedByAllItems extends CustomSelectCriteriaItemGroup {
		@Override
		public String getSql(Section section, Criteria criteria) {
			String where = " where IG.id in (select I.groupId from ITEM I)";
			String criteriaClause = addCriteria(criteria, section);
			if (criteria != null && section.getTypeLinkItems() == 2) {
				criteriaClause = " AND " + criteriaClause;
			}
			return integrityClause(SELECT + where + criteriaClause + ORDER_BY);
		}
	}
}
