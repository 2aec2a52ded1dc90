/*
 * Builds the select for a section linked to items through their subgroup, appending it to the
 * inherited builder in the constructor. An item is selected when its groupId matches an item group
 * listed for the section in SECTIONITEMGROUP. The rest follows the items builder: additional info
 * and custom field joins, optional group joins, criteria, the validation filter and, unless
 * newGroup is set, an order by.
 */
package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;

public class CustomSelectCriteriaItemLinkedBySubgroup extends CustomSelectCriteriaItem {

	public CustomSelectCriteriaItemLinkedBySubgroup(Context context, Section section, String[] fields,
                                                    Criteria criteria, boolean newGroup, boolean withMandatory,
                                                    boolean isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags, boolean validationDisabled,
                                                    long locationId,
                                                    boolean innerJoinAdditionalInfo) {

		super(context, section, fields, criteria, newGroup, withMandatory, isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags, validationDisabled);

		this.getSql().append(getBaseSQLStatementBySectionLinkedBySubgroup(section, fields, criteria, newGroup,
				withMandatory, isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
				locationId, innerJoinAdditionalInfo));

	}

	protected String getBaseSQLStatementBySectionLinkedBySubgroup(Section section, String[] fields, Criteria criteria, boolean newGroup,
			boolean withMandatory, boolean isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags, long locationId, boolean innerJoinAdditionalInfo) {
		String sql;

		// No SECTIONITEM is joined here, so with no fields the base uses 0 as mandatory instead of
		// SI.mandatory when withMandatory is set.
		sql = getStartSQLStatement(fields, section, withMandatory);

		sql += addGroupDescriptionAndSubgroupDescriptionOnSelectWhenItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags(
				isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags);

		sql += "from ITEM I, SECTIONITEMGROUP SIG ";

		sql += addInnerOrLeftJoinWithAdditionalItemInfo(section.getId(), locationId, innerJoinAdditionalInfo);

		sql += "left join CUSTOMFIELDVALUE CFV on I.id = CFV.entityId AND CFV.entityType = 3 ";

		sql += addInnerJoinWithItemGroupAndLeftJoinMasterGroup(
				isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags);

		// Example: section id 12 gives where I.groupId = SIG.itemGroupId AND SIG.sectionId = 12.
		sql += "where I.groupId = SIG.itemGroupId " + "AND SIG.sectionId = "
				+ section.getId() + " ";

		// Criteria go in without parentheses through the base addCriteria, before the validation
		// filter.
		sql += addCriteria(criteria);

		sql += " ";

		if (this.thereIsValidationExpressionOnShowItems()) {
			sql += "AND ";
			sql += this.createValueStatementWithExpression();
		}

		if (!newGroup) {

			// Ordering is always by description, preceded by master group and group ids when
			// grouping; this link type has no ordination option.
			sql += this.addClauseOrderByInQuery(
					section,
					isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
					"order by I.masterGroupId, I.groupId, " +
							"I.description collate nocase ",
					"order by I.description collate nocase ",
					TaskExecutionManager.getInstance());

		}

		return sql;
	}




}
