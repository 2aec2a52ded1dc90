/*
 * Chooses the select builder for a section and passes every argument through unchanged. The mix
 * check comes first, so a section with a mix id always gets the mix builder. Otherwise link type 0
 * selects the items builder, 1 the subgroup builder, and any other value the all-items builder.
 */
package com.cyvavik.umovandroid.dao.customcriteria;

import android.content.Context;

import com.cyvavik.umovandroid.db.Criteria;
import com.cyvavik.umovandroid.model.Section;

public class CustomSelectCriteriaItemFactory {

	public static CustomCriteriaItem getInstance(Context context,
			Section section, String fields[], Criteria criteria,
			boolean newGroup, boolean withMandatory,
			boolean isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
			boolean validationDisabled,
			long locationId,
			boolean innerJoinAdditionalInfo) {


		// Each returned builder has already built its SQL in its constructor, so the caller needs
		// only toString.
		if (section.hasMixId())
			return new CustomSelectCriteriaItemLinkedByMix(context, section,
					fields, criteria, newGroup, withMandatory,
					isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
					validationDisabled,
					locationId,
					innerJoinAdditionalInfo);

		else if (section.getTypeLinkItems() == 0)
			return new CustomSelectCriteriaItemLinkedByItems(context, section,
					fields, criteria, newGroup, withMandatory,
					isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
					validationDisabled,
					locationId,
					innerJoinAdditionalInfo);
		else if (section.getTypeLinkItems() == 1)
			return new CustomSelectCriteriaItemLinkedBySubgroup(context,
					section, fields, criteria, newGroup, withMandatory,
					isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
					validationDisabled,
					locationId,
					innerJoinAdditionalInfo);
		else
			return new CustomSelectCriteriaLinkedByAllItems(context, section,
					fields, criteria, newGroup, withMandatory,
					isItemGroupingBySubgroupOrGroupOnlyRetrieveByItemTags,
					validationDisabled,
					locationId,
					innerJoinAdditionalInfo);

	}

}
