/*
 * Builds a SQL statement that counts the distinct items of a section and stores it in the
 * inherited builder, which toString returns. The constructor picks one of four builders: a section
 * with a mix id counts through ITEMMIX; otherwise link type 0 goes through SECTIONITEM, 1 through
 * SECTIONITEMGROUP, and any other value counts over all of ITEM. Each builder adds the custom
 * field join and the show-items validation filter only when the inherited check reports the filter
 * active, then appends the caller's criteria.
 */
package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Section;

public class CustomCountCriteriaItem extends CustomCriteriaItem {

    /**
     * When true, every builder puts I.groupId and I.masterGroupId after the COUNT in the select
     * list.
     */
    private boolean includeGroupIds;
	private boolean withItemGroup;

    public CustomCountCriteriaItem(Context context, Section section, Criteria criteria, boolean thereIsFollowingClause,
                                   boolean withItemGroup, boolean includeGroupIds, boolean validationDisabled) {
        // The flags are assigned after super returns and before any builder runs, because the
        // builders read them. The base constructor also loads the validation expression that
        // thereIsValidationExpressionOnShowItems checks.
        super(context, section.getId(), validationDisabled);

        this.includeGroupIds = includeGroupIds;
		this.withItemGroup = withItemGroup;

        // The mix check comes first, so a section with a mix id is counted through ITEMMIX
        // whatever its link type. Link types other than 0 and 1 fall to the all-items query, which
        // is the only one that uses thereIsFollowingClause.
        if (section.hasMixId())
            this.getSql().append(getBaseCountSQLStatementBySectionWithMix(section, criteria));
        else if (section.getTypeLinkItems() == 0)
            this.getSql().append(getBaseSQLCountStatementBySectionLinkedByItems(section, criteria));
        else if (section.getTypeLinkItems() == 1)
            this.getSql().append(getBaseSQLCountStatementBySectionLinkedBySubgroup(section, criteria));
        else
            this.getSql().append(getBaseCountSQLStatementBySectionLinkedByAllItems(criteria, thereIsFollowingClause));
    }

    public CustomCountCriteriaItem(Context context, Section section, Criteria criteria, boolean thereIsFollowingClause,
                                   boolean validationDisabled) {
        // Convenience form with both group flags off, so the select list holds only the count and
        // no ITEMGROUP is listed.
        this(context, section, criteria, thereIsFollowingClause, false, false, validationDisabled);
    }

    public CustomCountCriteriaItem(Context context, Section section, boolean thereIsFollowingClause, boolean validationDisabled) {
        // Null criteria add no extra AND clause; in the all-items case, thereIsFollowingClause
        // alone then decides how the where clause ends.
        this(context, section, null, thereIsFollowingClause, false, false, validationDisabled);
    }

    @Override
    public String toString() {
        // Returns what the constructor built; anything appended later through getSql shows up here
        // too.
        return this.getSql().toString();
    }

    ////////////////////////////////////////////////////////////////
    //////////////////// BASE SQL STATEMENT FOR COUNT //////////////
    ////////////////////////////////////////////////////////////////

    private String getBaseSQLCountStatementBySectionLinkedByItems(Section section, Criteria criteria) {
        String sql;

        if (this.withItemGroup) {
            sql = "SELECT COUNT(DISTINCT I.id) " + this.addGroupIdAndMasterGroupIdOnSql() + "from ITEM I, ITEMGROUP IG, SECTIONITEM SI ";
        } else {
			sql = "SELECT COUNT(DISTINCT I.id) " + this.addGroupIdAndMasterGroupIdOnSql() + "from ITEM I, SECTIONITEM SI ";
		}

        // This join and the AND clause below test the same condition, so CFV is joined exactly
        // when the validation statement is appended.
        if (thereIsValidationExpressionOnShowItems())
            sql += "left join CUSTOMFIELDVALUE CFV on I.id = CFV.entityId AND CFV.entityType = 3 ";

        // Example: section id 7 gives where I.id = SI.itemId AND SI.sectionId = 7; the validation
        // statement, when active, comes before the criteria.
        sql += "where I.id = SI.itemId AND SI.sectionId = " + section.getId() + " ";

        if (thereIsValidationExpressionOnShowItems()) {
            sql += "AND ";
            sql += this.createValueStatementWithExpression();
        }

        sql += addCriteria(criteria);

        return sql;
    }

    private String getBaseSQLCountStatementBySectionLinkedBySubgroup(Section section, Criteria criteria) {

        String sql;

        if (this.withItemGroup) {
            sql = "SELECT COUNT(DISTINCT I.id) " + this.addGroupIdAndMasterGroupIdOnSql() + "from ITEM I, ITEMGROUP IG, SECTIONITEMGROUP SIG ";
        } else {
			sql = "SELECT COUNT(DISTINCT I.id) " + this.addGroupIdAndMasterGroupIdOnSql() + "from ITEM I, SECTIONITEMGROUP SIG ";
		}

        if (thereIsValidationExpressionOnShowItems())
            sql += "left join CUSTOMFIELDVALUE CFV on I.id = CFV.entityId AND CFV.entityType = 3 ";

        // Items belong to the section through their group: an item is counted when its groupId is
        // one of the item groups linked to the section.
        sql += "where I.groupId = SIG.itemGroupId AND SIG.sectionId = " + section.getId() + " ";

        if (thereIsValidationExpressionOnShowItems()) {
            sql += "AND ";
            sql += this.createValueStatementWithExpression();
        }

        sql += addCriteria(criteria);

        return sql;
    }

    private String getBaseCountSQLStatementBySectionLinkedByAllItems(Criteria criteria, boolean thereIsFollowingClause) {

        String sql;

        if (this.withItemGroup) {
            sql = "SELECT COUNT(DISTINCT I.id) " + this.addGroupIdAndMasterGroupIdOnSql() + "from ITEM I, ITEMGROUP IG ";
        } else {
			sql = "SELECT COUNT(DISTINCT I.id) " + this.addGroupIdAndMasterGroupIdOnSql() + "from ITEM I ";
		}

        if (thereIsValidationExpressionOnShowItems())
            sql += "left join CUSTOMFIELDVALUE CFV on I.id = CFV.entityId AND CFV.entityType = 3 ";

        // Without criteria, thereIsFollowingClause decides the ending. If true, the statement ends
        // with where, plus the validation statement and AND when active, so the caller can append
        // a condition. If false, where is written only with the validation statement, and
        // otherwise every item is counted.
        if (criteria == null) {

            if (thereIsFollowingClause) {
                sql += "where ";

                if (thereIsValidationExpressionOnShowItems()) {
                    sql += this.createValueStatementWithExpression();
                    sql += "AND ";
                }

            } else {

                if (thereIsValidationExpressionOnShowItems()) {
                    sql += "where ";
                    sql += this.createValueStatementWithExpression();
                }
            }

        } else {

            // Criteria here are wrapped in parentheses, as addCriteria does, but without the leading AND.
            sql += "where ";

            if (thereIsValidationExpressionOnShowItems()) {
                sql += this.createValueStatementWithExpression();
                sql += "AND ";
            }

            sql += "(" + criteria.toString() + ")";
        }

        return sql;
    }

    private String getBaseCountSQLStatementBySectionWithMix(Section section, Criteria criteria) {
        String sql;

        if (this.withItemGroup) {
            sql = "SELECT COUNT(DISTINCT I.id) " + this.addGroupIdAndMasterGroupIdOnSql() + "from ITEM I, ITEMGROUP IG inner join ITEMMIX IM on IM.itemId = I.id ";
        } else {
			sql = "SELECT COUNT(DISTINCT I.id) " + this.addGroupIdAndMasterGroupIdOnSql() + "from ITEM I inner join ITEMMIX IM on IM.itemId = I.id ";
		}

        if (thereIsValidationExpressionOnShowItems())
            sql += "left join CUSTOMFIELDVALUE CFV on I.id = CFV.entityId AND CFV.entityType = 3 ";

        // Membership comes from ITEMMIX by the section's mix id rather than from the section id.
        sql += "where IM.mixId = " + section.getMixId() + " ";

        if (thereIsValidationExpressionOnShowItems()) {
            sql += "AND ";
            sql += this.createValueStatementWithExpression();
        }

        sql += addCriteria(criteria);

        return sql;
    }

    @Override
    protected String addCriteria(Criteria criteria) {
        // Overrides the base version to wrap the criteria in parentheses, so an OR inside them
        // cannot escape the preceding AND conditions; null criteria give an empty string.
        if (criteria != null)
            return "AND (" + criteria.toString() + ") ";
        return "";
    }

    private String addGroupIdAndMasterGroupIdOnSql() {

        String sql = "";

        // The leading comma and trailing space let the result sit between COUNT(DISTINCT I.id) and
        // from; with the flag off, the empty string leaves the select unchanged.
        if (this.includeGroupIds) {
            sql += ", I.groupId, I.masterGroupId ";
        }

        return sql;
    }
}
