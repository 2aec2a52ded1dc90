/*
 * Builds the select for a section whose items come from a mix, matching ITEMMIX rows on the
 * section's mix id and appending the SQL to the inherited builder in the constructor. After the
 * start columns, optional group columns and joins, it adds the validation filter and then branches
 * on criteria. With none, it orders by mix ordination or description without grouping unless
 * newGroup is set. With criteria, it wraps them in parentheses and then chooses a grouped or
 * ungrouped order by.
 */
package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;

public class CustomSelectCriteriaItemLinkedByMix extends CustomSelectCriteriaItem {

	public CustomSelectCriteriaItemLinkedByMix(Context context, Section section, String[] fields,
                                               Criteria criteria, boolean newGroup, boolean withMandatory,
                                               boolean isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags, boolean validationDisabled,
                                               long locationId,
                                               boolean innerJoinAdditionalInfo) {

		// The base constructor uses only the section id and validation flag from these arguments;
		// the select list comes from the fields and withMandatory passed to the builder below.
		super(context, section, null, criteria, newGroup, true,
				isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags, validationDisabled);

		this.getSql().append(getBaseSQLStatementBySectionWithMix(
				section,
				fields,
				criteria,
				newGroup,
				withMandatory,
				isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
				locationId,
				innerJoinAdditionalInfo));
	}

	protected String getBaseSQLStatementBySectionWithMix(Section section,
														 String fields[], Criteria criteria, boolean newGroup, boolean withMandatory,
														 boolean isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
														 long locationId,
														 boolean innerJoinAdditionalInfo) {
		String sql;

		sql = getStartSQLStatement(fields, section, withMandatory);

		sql += addGroupDescriptionAndSubgroupDescriptionOnSelectWhenItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags(
				isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags);

		sql += "from ITEM I inner join ITEMMIX IM on IM.itemId = I.id ";

		// The group joins come right after ITEMMIX, before the additional info and custom field
		// joins.
		sql += addInnerJoinWithItemGroupAndLeftJoinMasterGroup(
				isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags);

		sql += addInnerOrLeftJoinWithAdditionalItemInfo(section.getId(), locationId, innerJoinAdditionalInfo);

		sql += "left join CUSTOMFIELDVALUE CFV on I.id = CFV.entityId AND CFV.entityType = 3 ";

		sql += "where IM.mixId = " + section.getMixId() + " ";

		// Unlike in the items and subgroup builders, the validation filter here comes before the
		// criteria.
		if (this.thereIsValidationExpressionOnShowItems()) {
			sql += "AND ";
			sql += this.createValueStatementWithExpression();
		}

		if (criteria == null) {
			// Grouping is passed as false, so the empty grouped order is never chosen; only the
			// ungrouped order or the received ids order can apply, and neither option here uses
			// collate nocase.
			if (!newGroup) {

				if (section.itemsOrderedByInputOnMix()) {

					sql += this.addClauseOrderByInQuery(
							section,
							false,
							"",
							"order by IM.ordination, I.description ",
							TaskExecutionManager.getInstance());
				} else {

					sql += this.addClauseOrderByInQuery(
							section,
							false,
							"",
							"order by I.description ",
							TaskExecutionManager.getInstance());
				}

			}
		} else {

			// The parentheses keep an OR inside the criteria from widening the mixId condition.
			sql += "AND (" + criteria.toString() + ") ";

			String orderByWithGrouping = "";
			String orderByWithoutGrouping = "";

			if (section.itemsOrderedByInputOnMix()) {
				orderByWithGrouping = "order by I.masterGroupId, I.groupId, " +
						"IM.ordination, I.description collate nocase ";
				orderByWithoutGrouping = "order by IM.ordination, " +
						"I.description collate nocase ";
			} else {
				orderByWithGrouping = "order by I.masterGroupId, I.groupId, " +
						"I.description collate nocase ";
				orderByWithoutGrouping = "order by I.description collate nocase ";
			}
			// This call is made whether newGroup is set or not.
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
