/*
 * Builds a select over ITEM rows for a section and appends it, during construction, to the builder
 * returned by getSql(). The statement is made of the inherited select start and group columns, the
 * additional-item-info join, a left join to the item's custom field values, and the item group
 * joins. A where and order-by tail follows, picked by whether criteria is given and whether the
 * query is for search. Only the additional-item-info join receives fieldId and distinctOnUiFilter.
 */
package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;

public class CustomSelectCriteriaLinkedByAllItems extends CustomSelectCriteriaItem {

	/**
	 * The SQL is appended only after the superclass constructor has run, so everything
	 * getBaseSQLStatementBySectionLinkedByAllItems calls on this object is available.
	 */
	public CustomSelectCriteriaLinkedByAllItems(Context context, Section section, String[] fields, Criteria criteria, boolean loadForSearch, boolean isToShowMagicChooseOption, boolean isItemGroupingEnable, boolean hasOpenOrCloseOrDraftStatus, long fieldId, boolean distinctOnUiFilter){
		super(context, section, fields, criteria, loadForSearch, isToShowMagicChooseOption, isItemGroupingEnable, hasOpenOrCloseOrDraftStatus);
		getSql().append(getBaseSQLStatementBySectionLinkedByAllItems(section, fields, criteria, loadForSearch, isToShowMagicChooseOption,
				isItemGroupingEnable, fieldId, distinctOnUiFilter));
	}

	protected String getBaseSQLStatementBySectionLinkedByAllItems(Section section, 
			String[] fields, Criteria criteria, boolean loadForSearch, boolean isToShowChooseOption,
			boolean isItemGroupingEnable, long fieldId, boolean distinctOnUiFilter) {	

		StringBuilder sql = new StringBuilder();

		sql.append(getStartSQLStatement(fields, null, isToShowChooseOption));
		if(isItemGroupingEnable){
			sql.append(addGroupDescriptionAndSubgroupDescriptionOnSelectWhenItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags(true));
		}else{
			sql.append(addGroupDescriptionAndSubgroupDescriptionOnSelectWhenItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags(false));
		}

		sql.append("from ITEM I ");
		sql.append(addInnerOrLeftJoinWithAdditionalItemInfo(section.getId(), fieldId, distinctOnUiFilter));

		//Left join with the item's custom field values
		sql.append("left join CUSTOMFIELDVALUE CFV on I.id = CFV.entityId AND CFV.entityType = 3 ");

		if(isItemGroupingEnable){
			sql.append(addInnerJoinWithItemGroupAndLeftJoinMasterGroup(true));
		}else{
			sql.append(addInnerJoinWithItemGroupAndLeftJoinMasterGroup(false));		
		}

		if(criteria == null){
			// Search mode ends the text with "where " (or with the expression followed by "AND ")
			// and adds no order by, so it forms a complete statement only once a condition is
			// appended after it.
			if(loadForSearch){
				sql.append("where ");

				if(thereIsValidationExpressionOnShowItems()){
					String valueStatementExpression = createValueStatementWithExpression();
					sql.append(valueStatementExpression);
					sql.append("AND ");
				}
			}else{

				if(thereIsValidationExpressionOnShowItems()){
					sql.append("where ");
					String valueStatementExpression = createValueStatementWithExpression();
					sql.append(valueStatementExpression);
				}

				// Grouping is always passed as false here, so the grouped ordering text is empty
				// and the fallback orders by description.
				sql.append(addClauseOrderByInQuery(section, false, "", "order by I.description ", TaskExecutionManager.getInstance() ));
			}
		}else{
			sql.append("where ");

			if(thereIsValidationExpressionOnShowItems()){
				String valueStatementExpression = createValueStatementWithExpression();
				sql.append(valueStatementExpression);
				sql.append("AND ");
			}

			// The parentheses keep an OR inside the criteria from binding to the preceding AND of
			// the validation expression.
			sql.append("(" + criteria.toString() + ") ");
			sql.append(addClauseOrderByInQuery(section, isItemGroupingEnable, "order by I.masterGroupId, I.groupId, I.description collate nocase ",
					" order by I.description collate nocase ", TaskExecutionManager.getInstance()));
		}

		return sql.toString();

	}
}
