/*
 * Base for the item query builders. It owns the StringBuilder that subclasses fill in their
 * constructors, and it supplies shared SQL fragments for the select list, joins, criteria and
 * order by. The constructor loads the section's show-items validation expression and a
 * ValidationExpressionWhenShowItemsCriteria. Both later feed the validation filter and the order
 * by received ids, so subclass SQL can be built only after super returns.
 */
package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.CustomSelectCriteriaItemClauseOrderByModel;
import com.cyvavik.umovandroid.model.FilterOperatorInModel;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.util.SqlTextFormatter;

public abstract class CustomCriteriaItem {

    /**
     * Holds the statement; subclasses append to it, and their toString returns its content.
     */
    private StringBuilder sqlBuilder;
    private ValidationExpressionVO validationExpression;
    private ValidationExpressionWhenShowItemsCriteria validationCriteria;
    /**
     * When true, the validation filter stays off whatever the service decides.
     */
    private boolean validationDisabled;
    private Context context;

    public CustomCriteriaItem(Context context, long sectionId, boolean validationDisabled) {
        this.context = context;
        this.sqlBuilder = new StringBuilder();
        this.validationDisabled = validationDisabled;
        // Looked up once per builder, keyed by section id; every later check and filter uses this
        // same expression.
        this.validationExpression = ExpressionsController.getInstance(context).getValidationExpressionsOnShowItems(sectionId);
        this.validationCriteria = new ValidationExpressionWhenShowItemsCriteria(context);
    }


    protected boolean thereIsValidationExpressionOnShowItems() {
        // Asks a new ItemService on each call whether the expression should filter in SQL, and
        // also requires validation not to be disabled. Builders call this several times per query,
        // repeating the service check each time.
        return new ItemService(context).shouldUseValidationExpressionFilterOnSQL(validationExpression, TaskExecutionManager.getInstance())
                && !validationDisabled;
    }

    public StringBuilder getSql() {
        return this.sqlBuilder;
    }


    /**
     * Delegates to validationCriteria with the stored expression and the TaskExecutionManager
     * singleton; callers place the result after a where or AND they have already written.
     */
    public String createValueStatementWithExpression() {
        return this.validationCriteria.createValueStatementWithExpression(this.validationExpression, TaskExecutionManager.getInstance());
    }

    public String addClauseOrderByInQuery(Section section,
                                          boolean isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
                                          String orderByWithGrouping, String orderByWithoutGrouping, TaskExecutionManager taskExecutionManager) {

        CustomSelectCriteriaItemClauseOrderByModel model = this.createCustomSelectCriteriaItemClauseOrderByModel(
                section, isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags, orderByWithGrouping, orderByWithoutGrouping);

        // Ordering by received ids applies only when the section asks for it and the validation
        // filter is active. If no ids come back, the ungrouped order is used even when grouping is
        // on; otherwise the id order replaces both options.
        if (model.getSection().itemsOrderedByIdsFromContainsExpression() &&
                this.thereIsValidationExpressionOnShowItems()) {
            String orderByReceivedIds = this.addOrderByReceivedIdsOrder(this.validationExpression, taskExecutionManager);

            if (orderByReceivedIds.isEmpty()) {
                return model.getOrderByWithoutGrouping();
            } else {
                return orderByReceivedIds;
            }
        }

        // Example: grouping true returns orderByWithGrouping, such as order by I.masterGroupId,
        // I.groupId, I.description collate nocase; false returns orderByWithoutGrouping.
        if (model.isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags()) {
            return model.getOrderByWithGrouping();
        } else {
            return model.getOrderByWithoutGrouping();
        }
    }

    protected String addOrderByReceivedIdsOrder(ValidationExpressionVO expression, TaskExecutionManager taskExecutionManager) {
        FilterOperatorInModel filterOperatorInModel = this.validationCriteria.getFilterOperatorInModel(expression, taskExecutionManager);

        String statement = "";

        // Without an IN-operator model from the expression there are no ids to order by, so an
        // empty string is returned and addClauseOrderByInQuery falls back.
        if (filterOperatorInModel != null) {
            statement = SqlTextFormatter.Companion.formatSqlToOrderByReceivedIdsOrder(filterOperatorInModel.getFilter(),
                    filterOperatorInModel.getIds());
        }


        return statement;
    }

    protected CustomSelectCriteriaItemClauseOrderByModel createCustomSelectCriteriaItemClauseOrderByModel(
            Section section,
            boolean isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
            String orderByWithGrouping,
            String orderByWithoutGrouping) {

        CustomSelectCriteriaItemClauseOrderByModel model = new CustomSelectCriteriaItemClauseOrderByModel();

        model.setSection(section);
        model.setItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags(
                isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags);
        model.setOrderByWithGrouping(orderByWithGrouping);
        model.setOrderByWithoutGrouping(orderByWithoutGrouping);

        return model;
    }

    protected String getStartSQLStatement(String fields[], Section section, boolean withMandatory) {
        String sqlResult = "";

        // With no fields, the select takes all item columns. Only link type 0 reads mandatory from
        // SI, since only that query joins SECTIONITEM; other link types yield 0 as mandatory when
        // it is asked for.
        if (fields == null || fields.length == 0) {

            if (section != null && section.getTypeLinkItems() == 0) {
                sqlResult =
                        withMandatory ? "SELECT DISTINCT I.*, SI.mandatory as mandatory, AII.info as additionalInfo " : "SELECT DISTINCT I.*, AII.info as additionalInfo ";
            } else {
                sqlResult = withMandatory ? "SELECT DISTINCT I.*, 0 as mandatory, AII.info as additionalInfo " : "SELECT DISTINCT I.*, AII.info as additionalInfo ";
            }

        } else {
            sqlResult = "SELECT DISTINCT ";
            boolean flagMandatory = false;

            // A field equal to SI.mandatory, ignoring case, gets the alias mandatory; each field
            // ends with a comma and a space that are trimmed below.
            for (String field : fields) {
                if (!field.equalsIgnoreCase("SI.mandatory")) {
                    sqlResult += field + ", ";
                } else {
                    sqlResult += field + " ";
                    sqlResult += "as mandatory, ";
                    flagMandatory = true;
                }
            }

            // Example: fields I.id and SI.mandatory give SELECT DISTINCT I.id, SI.mandatory as
            // mandatory after trimming. Field I.id with withMandatory true gives SELECT DISTINCT
            // I.id, 0 as mandatory with no trim, because 0 as mandatory already follows the last
            // comma.
            if (flagMandatory) {
                sqlResult = sqlResult.substring(0, sqlResult.length() - 2);
            } else if (withMandatory) {

                sqlResult += "0 as mandatory ";

            } else
                sqlResult = sqlResult.substring(0, sqlResult.length() - 2);

            // Added in both branches, so the caller must join AII, as
            // addInnerOrLeftJoinWithAdditionalItemInfo does.
            sqlResult += ",AII.info as additionalInfo ";

        }

        return sqlResult;
    }

    protected String addCriteria(Criteria criteria) {
        // Criteria are appended as given, without parentheses; CustomCountCriteriaItem overrides
        // this to wrap them.
        String returnString = criteria != null ? "AND " + criteria.toString() + " " : "";
        return returnString;
    }


    protected String addInnerJoinWithItemGroupAndLeftJoinMasterGroup(
            boolean isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags) {
        // Group and master group are joined only when grouping is on; the left join keeps items
        // whose masterGroupId has no MASTERGROUP row.
        return isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags ?
                this.getInnerJoinWithItemGroupAndLeftJoinMasterGroupStatement() :
                "";
    }

    private String getInnerJoinWithItemGroupAndLeftJoinMasterGroupStatement() {
        return new StringBuilder()
                .append("inner join ITEMGROUP IG ON I.groupId = IG.id ")
                .append("left join MASTERGROUP MG ON I.masterGroupId = MG.id ").toString();
    }

    protected String addInnerOrLeftJoinWithAdditionalItemInfo(long sectionId, long locationId, boolean useInnerJoin) {
        // An inner join drops items that have no additional info for this section and location; a
        // left join keeps them with a null additionalInfo.
        if (useInnerJoin)
            return "inner join ADDITIONALITEMINFO AII on I.id == AII.itemId and AII.sectionId = " + sectionId + " and AII.locationId = " + locationId + " ";
        else
            return "left join ADDITIONALITEMINFO AII on I.id == AII.itemId and AII.sectionId = " + sectionId + " and AII.locationId = " + locationId + " ";
    }

    protected String addGroupDescriptionAndSubgroupDescriptionOnSelectWhenItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags(
            boolean isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags) {
        // Must be used with addInnerJoinWithItemGroupAndLeftJoinMasterGroup under the same flag,
        // since it reads IG and MG.
        return isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags ?
                ", IG.description as itemGroupDescription, MG.description as masterGroupDescritpion " :
                "";
    }

}
