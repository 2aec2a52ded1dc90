/*
 * Lists the entries of the custom entity whose id is the first argument, for the list field set
 * through setListFieldId. The field's first filter expression is applied as SQL when a feature
 * toggle allows it and the converter accepts the expression. Otherwise every entry is loaded and
 * the formula is evaluated once per entry. A second toggle can then drop duplicate elements from
 * the built content.
 */
package com.cyvavik.umovandroid.listdatasource;

import android.content.Context;

import com.google.common.collect.Lists;
import com.cyvavik.umovandroid.expressions.CustomEntityEntryManipulator;
import com.cyvavik.umovandroid.lib.expressions.ExpressionToSqlConverter;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.vo.CustomEntity;
import com.cyvavik.umovandroid.lib.vo.CustomEntityEntry;
import com.cyvavik.umovandroid.lib.vo.ValidationExpressionVO;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityListContent;
import com.cyvavik.umovandroid.model.ActivityListContentElement;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.service.CustomEntityEntryService;
import com.cyvavik.umovandroid.service.CustomEntityService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;
import com.cyvavik.umovandroid.type.ExpressionToSqlDynamicDataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CustomEntityListDataSource extends ListDataSource {

	private Context context;
	private CustomEntityEntryService customEntityEntryService;
	private TaskExecutionManager taskExecutionManager;
	private ExpressionToSqlConverter expressionToSqlConverter;
	/**
	 * Read once in the constructor, so toggle changes are only seen by new instances.
	 */
	private FeatureToggle featureToggle; 
	
	public CustomEntityListDataSource(Context context, TaskExecutionManager taskExecutionManager) {
		this.context = context;
		this.taskExecutionManager = taskExecutionManager;
		this.customEntityEntryService = new CustomEntityEntryService(context);
		this.expressionToSqlConverter = new ExpressionToSqlConverter(context,taskExecutionManager);
		this.featureToggle = new FeatureToggleService().getFeatureToggle();
	}

	@Override
	public long getCustomEntityId() {
		// Requires args to be set, with a numeric String first.
		return Long.parseLong((String)getArgs().elementAt(0)); 
	}

	@Override
	public ActivityListContent getData() {
		CustomEntity customEntity = getCustomEntityById(getCustomEntityId()); 
		// An unknown entity gives empty content rather than null, so callers can still count
		// elements.
		if (customEntity == null)
			return new ActivityListContent();
		
		List<CustomEntityEntry> customEntityEntries = getCustomEntityEntriesByCustomEntityForField(customEntity,getListFieldId()); 
		
		ActivityListContent activityListContent = new ActivityListContent(context, customEntity, customEntityEntries,this);
		
		// Duplicates are removed only when the toggle is on. Otherwise elements stay exactly as
		// ActivityListContent built them.
		if(featureToggle.isEnableRemoveDuplicateDataOnCustomEntityListField())
			activityListContent.setElements(getElementsWithoutDuplicateData(activityListContent.getElements()));
		
		return activityListContent;
	}
	
	/*
	 * This method is used to remove any duplicate selectable items in list field using custom entity.
	 * */
	protected List<ActivityListContentElement> getElementsWithoutDuplicateData(List<ActivityListContentElement> elements) {
		// Duplicates are decided by the elements' equals and hashCode. Passing through a LinkedHashSet
		// keeps the original order.
		Set<ActivityListContentElement> elementsSet = new LinkedHashSet<ActivityListContentElement>(elements);
		// The set is copied into a new list, so the caller gets a mutable list in first-seen
		// order.
		return Lists.newArrayList(elementsSet);
	}

	/**
	 * Builds a probe entity holding only the id and asks the service for matches. It returns the
	 * first match, or null when the result is not ok or is empty.
	 */
	public CustomEntity getCustomEntityById(long id){
		CustomEntity customEntity = new CustomEntity();
		customEntity.setId(id);
		DataResult<CustomEntity> result = new CustomEntityService(context).retrieve(customEntity);
		
		if (result.isOkAndNotEmpty())
			return result.getQueryResult().get(0); 
		
		return null;
	}

    /**
     * Usado no momento de montar a lista a ser selecionada da entidade personalizada para um campo.
     */
    public List<CustomEntityEntry> getCustomEntityEntriesByCustomEntityForField(CustomEntity customEntity,long listFieldId){
        // Filter expressions are looked up by the list field id, so that id must be set before
        // getData runs.
        List<ValidationExpressionVO> validationExpressionVOList = new ValidationExpressionService(context).retrieveExpressionsToFilterByFieldId(listFieldId).getQueryResult();

        ValidationExpressionVO validationExpressionVO = null;

        // Only the first expression is used; any others are ignored.
        if(!validationExpressionVOList.isEmpty())
            validationExpressionVO = validationExpressionVOList.get(0);

        // With no expression, with the toggle off, or with an expression the converter rejects,
        // every entry is loaded and filtered in memory instead.
        if(mustFilterValidationExpressionBySQL(validationExpressionVO)){
            // The SQL result is copied into a new ArrayList, so changing it does not touch the
            // service's list.
            return new ArrayList<CustomEntityEntry>(customEntityEntryService.retrieveByCustomEntityAndFilterWithFormula(customEntity,validationExpressionVO,taskExecutionManager).getQueryResult());
        }else {
            List<CustomEntityEntry> customEntityEntries = customEntityEntryService.retrieveByCustomEntity(customEntity).getQueryResult();

            return filterUsingFormulas(customEntityEntries,listFieldId);
        }
    }

    /**
     * The null check comes first, so the converter is never asked about a missing expression.
     */
    private boolean mustFilterValidationExpressionBySQL(ValidationExpressionVO validationExpressionVO){
        return validationExpressionVO != null &&
                featureToggle.isEnableValidationExpressionOnShowListByCustomEntityBySql() &&
                expressionToSqlConverter.canConvertExpressionToSQLWhereClause(validationExpressionVO, ExpressionToSqlDynamicDataType.CUSTOMENTITY);
    }

    private List<CustomEntityEntry> filterUsingFormulas(List<CustomEntityEntry> customEntityEntries,long listFieldId) {
        // Sized to the input, since at most every entry is kept.
        List<CustomEntityEntry> customEntityEntriesToShow = new ArrayList<CustomEntityEntry>(customEntityEntries.size());

        for(CustomEntityEntry customEntityEntry : customEntityEntries){
            //passa a identificacao da customEntityEntry atual para a classe manipuladora
            CustomEntityEntryManipulator.setCurrentCustomEntityEntry(customEntityEntry);

            // The formula reads the current entry from the static manipulator, so it must be set
            // before this call. A flow of 5 hides the entry, and any other flow keeps it, in input
            // order.
            if(ExpressionsController.getInstance(context).executeListValuesFilter(listFieldId, taskExecutionManager).getFlow() != 5) {
                customEntityEntriesToShow.add(customEntityEntry);
            }

            // Cleared after each entry so that later expression runs do not see an entry from this
            // loop.
            CustomEntityEntryManipulator.setCurrentCustomEntityEntry(null);
        }

        return customEntityEntriesToShow;
    }

}
