/*
 * Builds the select for a section whose items are linked one by one through SECTIONITEM, appending
 * it to the inherited builder in the constructor. The query takes its start columns from the base
 * and joins additional info, custom field values and, optionally, item groups. It then filters by
 * section id and adds criteria, the validation filter and an order by.
 */
package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;

public class CustomSelectCriteriaItemLinkedByItems extends CustomSelectCriteriaItem {
	
	public CustomSelectCriteriaItemLinkedByItems(Context context, Section section, String[] fields, 
			Criteria criteria, boolean newGroup, boolean withMandatory,
			boolean isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags, boolean validationDisabled,
			long locationId,
			boolean innerJoinAdditionalInfo) {

		super(context, section, fields, criteria, newGroup, withMandatory,
				isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags, validationDisabled);

		// Built after super returns, so the validation expression the base loads is available.
		this.getSql().append(getBaseSQLStatementBySectionLinkedByItems(
				section,
				fields,
				criteria,
				newGroup,
				withMandatory,
				isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
				locationId,
				innerJoinAdditionalInfo));
	}

	protected String getBaseSQLStatementBySectionLinkedByItems(Section section,
                                                               String fields[], Criteria criteria, boolean newGroup, boolean withMandatory,
                                                               boolean isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
                                                               long locationId,
                                                               boolean innerJoinAdditionalInfo) {

		String sql;

		sql = getStartSQLStatement(fields, section, withMandatory);

		sql +=
				addGroupDescriptionAndSubgroupDescriptionOnSelectWhenItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags(
						isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags);



		// SI stays in the from list because getStartSQLStatement may read SI.mandatory when no
		// fields are given.
		sql += "from ITEM I, SECTIONITEM SI ";

		sql += addInnerOrLeftJoinWithAdditionalItemInfo(section.getId(), locationId, innerJoinAdditionalInfo);

		sql += "left join CUSTOMFIELDVALUE CFV on I.id = CFV.entityId AND CFV.entityType = 3 ";

		sql += addInnerJoinWithItemGroupAndLeftJoinMasterGroup(
				isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags);

		sql += "where I.id = SI.itemId AND SI.sectionId = "
				+ section.getId() + " ";

		// Uses the base addCriteria, so the criteria go in without parentheses, ahead of the
		// validation filter.
		sql += addCriteria(criteria);

		sql += " ";

		if (this.thereIsValidationExpressionOnShowItems()) {
			sql += "AND ";
			sql += this.createValueStatementWithExpression();
		}

		// With newGroup true, the statement ends after the filters with no order by.
		if (!newGroup) {

			String orderByWithGrouping = "";
			String orderByWithoutGrouping = "";

			// Manual input ordering sorts by SI.ordination before description, and grouping puts
			// master group and group ids first. The base then picks one of the two, or the
			// received ids order.
			if (section.itemsOrderedByManualInputOnSection()) {
				orderByWithGrouping = "order by I.masterGroupId, I.groupId, " +
						"SI.ordination, I.description collate nocase ";

				orderByWithoutGrouping = "order by SI.ordination, "
						+ "I.description collate nocase ";
			} else {
				orderByWithGrouping = "order by I.masterGroupId, I.groupId, " +
						"I.description collate nocase ";
				orderByWithoutGrouping = "order by I.description collate nocase ";
			}

			sql += this.addClauseOrderByInQuery(
					section,
					isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
					orderByWithGrouping,
					orderByWithoutGrouping,
					TaskExecutionManager.getInstance());

		}

		return sql;
	}

}
