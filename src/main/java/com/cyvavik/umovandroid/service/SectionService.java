/*
 * Holds the rules for an activity task's sections: which section comes next, when a section counts
 * as completed, running a section's pre-section value and validation expressions, and starting a
 * barcode read. Most methods read shared execution state from a TaskExecutionManager, which is
 * either passed in or taken from its singleton: the current sections, the current activity
 * historical and the in-memory field historicals. A section counts as completed when its id is in
 * the ActivityHistorical's set of completed section ids, which is persisted through
 * ActivityHistoricalService each time it changes. Expression runs go in this order: value
 * expressions, then a completion check, then validation expressions unless the value flow came
 * back as 3.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionShowSections;
import com.cyvavik.umovandroid.component.input.BarcodeScanner;
import com.cyvavik.umovandroid.component.input.ScanditScanner;
import com.cyvavik.umovandroid.component.input.solvilio.SolvilioScanner;
import com.cyvavik.umovandroid.dao.FieldHistoricalDAO;
import com.cyvavik.umovandroid.dao.SectionDAO;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SectionFieldAnswersOnListItems;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.payment.PaymentService;
import com.cyvavik.umovandroid.type.UMovTroublesOnExecutionLogCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A CRUD service for Section backed by a SectionDAO; each instance is built from a Context and
 * gets its other services either by constructing them or through the service provider.
 */
public class SectionService extends CrudService<Section> {

	/**
	 * The same DAO handed to the superclass, kept with its concrete type for the section-specific
	 * queries.
	 */
	private SectionDAO sectionDAO;
	/**
	 * Read once at construction, so this instance keeps the toggle values it saw then.
	 */
	private FeatureToggle featureToggle;


	public SectionService(Context context) {
		super(new SectionDAO(context));
		sectionDAO = (SectionDAO) getDAO();
		featureToggle = new FeatureToggleService(context).getFeatureToggle();
	}

	/**
	 * True only when the list holds exactly one section and its item completion mode is 1, the
	 * mode onItemIncompleted treats as "just one item must be completed". An empty list gives
	 * false.
	 */
	public boolean thereIsOnlyOneSectionAndItemCompletionIsJustOne(List<Section> sections){

		return (sections.size() == 1 && sections.get(0).getItemCompletionMode() == 1) ? true : false;
	}


	/**
	 * Returns the first section in list order whose exhibition order is greater than the current
	 * one and whose mandatory flag is 1, or null. That is the nearest mandatory section only when
	 * the list is sorted by exhibition order.
	 */
	public Section getNextMandatorySection(Section currentSection, List<Section> sections){

		return getNextSection(currentSection, true, sections);
	}

	/**
	 * True when any section in the list has a greater exhibition order than the current one,
	 * mandatory or not.
	 */
	public boolean hasNextSection(Section currentSection, List<Section> sections){

		return getNextSection(currentSection, false, sections) != null;
	}
	
	/**
	 * Scans in list order and returns on the first match. Sections with the same exhibition order
	 * as the current one are skipped. Example: current order 2 and orders [1, 2, 3 (not
	 * mandatory), 4 (mandatory)]: with searchMandatory the result is order 4, without it order 3.
	 */
	private Section getNextSection(Section currentSection, boolean searchMandatory, List<Section> sections){
		
		int currentExhibitionOrder = currentSection.getExhibitionOrder();

		for(Section section : sections){
			
			if(section.getExhibitionOrder() > currentExhibitionOrder){
				if(searchMandatory){
				 if(section.getMandatory() == 1) // 1 = TRUE
					 return section;
				}else{
					return section;
				}
			}
	    }
		
		return null;
	}

	/**
	 * True when the section has in-memory field historicals but its id is not in the current
	 * activity historical's completed set, meaning work was started and not finished.
	 */
	public boolean isSectionWithCurrentHistoricalsAndIncompleted(Section section, TaskExecutionManager manager) {

		boolean sectionWithCurrentFieldsHistoricalsAndIncompleted;

		boolean thereAreFieldshistoricalsFromSection = thereAreFieldsHistoricalsFromSection(section, manager);

		boolean containsCompletedSectionId = manager.getCurrentActivityHistorical().containsCompletedSectionId(section.getId());

		boolean sectionIsIncompleted = !(containsCompletedSectionId);

		sectionWithCurrentFieldsHistoricalsAndIncompleted = (thereAreFieldshistoricalsFromSection && sectionIsIncompleted);

		return sectionWithCurrentFieldsHistoricalsAndIncompleted;
	}
	
	/**
	 * Only a null map counts as "no historicals"; an empty non-null map returns true.
	 */
	public boolean thereAreFieldsHistoricalsFromSection(Section section, TaskExecutionManager manager) {

		Map<String, Map<Long, FieldHistorical>> fieldsHistoricals = FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(section.getId(), manager);

		boolean thereAreFieldshistoricalsFromSection = !(fieldsHistoricals == null);

		return thereAreFieldshistoricalsFromSection;
	}

	public DataResult<Section> retrieveSectionsFromActivity(ActivityTask activityTask) {

		return retrieveSectionsFromActivityId(activityTask.getId());
	}

	/**
	 * Turns a successful but empty query into a failed result carrying a localized message and a
	 * null list. A failed DAO result is returned as it is.
	 */
	public DataResult<Section> retrieveSectionsFromActivityId(long activityTaskId) {

		DataResult<Section> dataResult = sectionDAO.retrieveSectionsFromActivityId(activityTaskId);

		if (dataResult.isOk()) {

			if (dataResult.getQueryResult().isEmpty()) {

				return new DataResult<Section>(false,
						LanguageService.getValue(getContext(), "message.noSectionForSelectedActivity"), null);
			}

		}

		return dataResult;
	}

	/**
	 * An empty list of mandatory-or-incomplete items means every mandatory item is filled. A
	 * failed query gives false, never true.
	 */
	public boolean hasAllMandatoryItemsWithFieldsFilled(Section section, Task task, TaskExecutionManager manager) {

		ItemService itemService = new ItemService(getContext());

		DataResult<Item> dataResult = itemService.retrieveMandatoryItemsAndIncompleteItemsFromSectionFilteredByItemsTask(section, task, manager);

		return (dataResult.isOk() && dataResult.getQueryResult().isEmpty());
	}

	/**
	 * Acts only while the section is marked completed, and may take that mark away. Modes 2 and 1
	 * always lose it. Mode 0 keeps it only when the incompleted item is not mandatory and another
	 * item still has historicals. Any other mode value keeps it. Example: mode 0, a non-mandatory
	 * item, and historicals keyed only by this item, so the id is removed.
	 */
	public void onItemIncompleted(Item item, TaskExecutionManager manager, Section section) {

		ActivityHistorical activityHistorical = manager.getCurrentActivityHistorical();
		ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());

		if (activityHistorical.containsCompletedSectionId(section.getId())) {

			boolean allItemsMustBeCompleted = (section.getItemCompletionMode() == 2);
			boolean justOneItemMustBeCompleted = (section.getItemCompletionMode() == 1);
			boolean mandatoryItemsMustBeCompleted = (section.getItemCompletionMode() == 0);

			// the section stays completed only when a non mandatory item was incompleted and other items still have historicals
			boolean sectionRemainsCompleted = !allItemsMustBeCompleted && !justOneItemMustBeCompleted
					&& (!mandatoryItemsMustBeCompleted || (!item.isMandatory() && thereIsHistoricalsFromAnotherItem(section, item, manager)));

			if (!sectionRemainsCompleted) {

				// The removal is persisted at once; the update result is not checked.
				activityHistorical.removeCompletedSectionId(section.getId());
				activityHistoricalService.update(activityHistorical);
			}



		}

	}

	/**
	 * The map's keys combine item id and grouping duplicate id. Returns true on the first key that
	 * differs from this item's key, so another duplicate of the same item also counts. A null map
	 * gives false.
	 */
	private boolean thereIsHistoricalsFromAnotherItem(Section section, Item item,
			TaskExecutionManager manager) {

		Map<String, Map<Long, FieldHistorical>> fieldHistoricals = FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(section.getId(), manager);

		if (fieldHistoricals != null) {

			// Built with the same key function as the map keys so the comparison lines up.
			String itemWithGroup = FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(item.getId(), item.getGroupingDuplicateItemId());
			
			Set<String> itemIds = fieldHistoricals.keySet();

			for (String currentItem : itemIds) {

				if (!currentItem.equals(itemWithGroup)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Can only add the section to the completed set, never remove it. Mode 2 asks ItemService
	 * whether all items are completed. Mode 0 needs at least one stored field historical record
	 * for this section and activity historical, and then all mandatory items filled. Every other
	 * mode, 1 included, counts as completed at once.
	 */
	public void verifySectionIsCompleted(Task task, Section section, ActivityHistorical activityHistorical, TaskExecutionManager manager) {

		boolean sectionIsCompleted;
		boolean allItensAreCompleted = false;
		boolean hasHistoricalFromSectionFields = false;
		boolean hasAllMandatoryItensWithFieldsFilled = false;



		if (section.getItemCompletionMode() == 2) {

			allItensAreCompleted = new ItemService(getContext()).isAllItensAreCompleted(task, section, manager);

		} else if (section.getItemCompletionMode() == 0) {

			// Counted in the database for this activity historical, not taken from the in-memory
			// map that thereAreFieldsHistoricalsFromSection uses.
			int recordsQty = new FieldHistoricalDAO(getContext()).getRecordsCountBySectionAndActivityHistorical(section.getId(), activityHistorical.getId());
			hasHistoricalFromSectionFields = (recordsQty != 0);

			if (!hasHistoricalFromSectionFields) {

				allItensAreCompleted = false;

			} else {

				hasAllMandatoryItensWithFieldsFilled = new SectionService(getContext()).hasAllMandatoryItemsWithFieldsFilled(section, task, manager);

				allItensAreCompleted = hasAllMandatoryItensWithFieldsFilled;

			}

		} else {

			allItensAreCompleted = true;

		}

		sectionIsCompleted = (allItensAreCompleted);

		if (sectionIsCompleted) {

			updateCompletedSectionOnActivityHistorical(activityHistorical, section);

		}

	}

	/**
	 * The id is added to the in-memory historical before persisting, so it stays there even when
	 * the update fails. A failure is only logged at DEBUG level and is not returned to the caller.
	 */
	public void updateCompletedSectionOnActivityHistorical(ActivityHistorical activityHistorical, Section section) {

		activityHistorical.addCompletedSectionId(section.getId());
		DataResult dataResult = new ActivityHistoricalService(getContext()).update(activityHistorical);

		if (!dataResult.isOk()) {

			UMovTroublesOnExecutionLogService troublesOnExecutionLogService = new UMovTroublesOnExecutionLogService(getContext());
			troublesOnExecutionLogService.createLog("O id da seção concluída não persistido no ActivityHistorical: " + dataResult.getMessage(),
					UMovTroublesOnExecutionLogCategory.DEBUG);

		}

	}

	/**
	 * Starts from flow 1 with an empty message. Value expressions run only when the section has
	 * some: once for a default-item section, or item by item otherwise. The completion check
	 * follows them. Validation expressions are skipped when the value flow is 3. A section without
	 * value expressions goes straight to validation and is not re-checked for completion here.
	 */
	public ExpressionsFlow executeExpressionsForSection(Section section, Task task, ActivityHistorical historical, TaskExecutionManager manager) {

		ExpressionsFlow finalFlow = new ExpressionsFlow((byte) 1, "");

		if (thereIsValueExpressionsForSection(section)) {

			boolean sectionUsesDefaultItem = (section.isUsesDefaultItem());

			if (!sectionUsesDefaultItem) {

				finalFlow = executeValueExpressionsForAllItensOfSection(section, task, manager);

			} else {

				finalFlow = executeValueExpressionsForDefaultItemOfSection(section, manager);

			}

			verifySectionIsCompleted(task, section, historical, manager);

		}

		if (finalFlow.getFlow() != 3) {

			// most important flow are from value expressions, if has interrupt, we must not
			// execute validations expressions. 
			ExpressionsFlow flowFromValdationExpressions = executeValidationExpressionsForSection(section, manager);
			// How the two flows combine is decided by ExpressionsFlow.mergeExpressionsFlow.
			finalFlow = ExpressionsFlow.mergeExpressionsFlow(finalFlow, flowFromValdationExpressions);
		}

		return finalFlow;
	}

	/**
	 * For each item in turn: set it as the manager's current item, run the pre-section value
	 * expressions, clear it, merge the result into the running flow and record the item's group
	 * with its master group id in the caller's set. Stops after the first item whose merged flow
	 * is 3. That item's group is still added.
	 */
	public ExpressionsFlow executeValueExpressionsForItemsChunck(List<Item> itemsChunck, ExpressionsFlow flow, Section section, Set<ItemGroup> itemGroups, TaskExecutionManager manager) {

		for (Item item : itemsChunck) {

			// The current item must be set before the expressions run and cleared right after, so
			// the next item's expressions never see the previous item.
			manager.setCurrentItemForExpression(item);

			ExpressionsFlow currentItemExpressionsFlow = manager.getExpressionsController().executePreSectionValueExpressions(section.getId(), manager);

			manager.clearCurrentItemForExpression();

			flow = ExpressionsFlow.mergeExpressionsFlow(flow, currentItemExpressionsFlow);
			ItemGroup newItemGroup = new ItemGroup(item.getItemGroupId());
			newItemGroup.setMasterGroupId(item.getMasterGroupId());

			itemGroups.add(newItemGroup);

			if (flow.getFlow() == 3) {

				break;
			}

		}

		return flow;
	}

	/**
	 * Pages through the section's items 100 at a time: chunks 0, 1, 2 read offsets 0, 100, 200. It
	 * stops at the first empty chunk or when the flow becomes 3. All of it, the item group
	 * verification included, runs inside one database transaction.
	 */
	public ExpressionsFlow executeValueExpressionsForAllItensOfSection(Section section, Task task, TaskExecutionManager manager) {

		ItemService itemService = getServiceProvider().getService(ItemService.class);

		HashSet<ItemGroup> itemGroups = new HashSet<ItemGroup>();
		ExpressionsFlow flow = new ExpressionsFlow((byte) 1, "");


		try {
			DataBaseManager.getInstance(getContext()).beginDatabaseTransaction();

			int limit = 100;

			int chunckCont = 0;

			while (true) {

				int offSet = chunckCont * limit;

				// Uses the query result without checking isOk.
				List<Item> itemsChunck = itemService.retrieveItemsFromSectionFilteredByItemsTaskForRunSectionValueExpressions(section, task, offSet, limit).getQueryResult();

				if (itemsChunck.isEmpty()) {
					break;
				}

				// The same itemGroups set fills up across every chunk, so groups are checked once
				// after all paging ends.
				flow = executeValueExpressionsForItemsChunck(itemsChunck, flow, section, itemGroups, manager);

				// most important flow are from value expressions, if has interrupt, we must not execute validations expressions.
				if (flow.getFlow() == 3) {

					break;
				}

				chunckCont++;
			}

			// Runs even when the loop stopped on flow 3, using only the groups of items processed
			// so far. It takes the manager's current task, not the task argument.
			verifyItemGroupsAndMasterGroupsAsCompleted(manager.getCurrentTask(), getContext(), manager.getCurrentActivityHistorical(), section, itemGroups, manager);

			// Reached only when no exception was thrown. Otherwise the transaction is ended in
			// finally without this success mark.
			DataBaseManager.getInstance(getContext()).setTransactionSuccessful();

			return flow;

		} finally {

			// Clears the current item on every exit path, including an exception in the middle of
			// a chunk.
			manager.clearCurrentItemForExpression();
			DataBaseManager.getInstance(getContext()).endDataBaseTransaction();
		}

	}

	/**
	 * Checks the completion of the collected item groups and their master groups through
	 * ItemGroupService; protected so subclasses can replace it.
	 */
	protected void verifyItemGroupsAndMasterGroupsAsCompleted(Task task, Context context, ActivityHistorical activityHistorical,Section section, Set<ItemGroup> itemGroups, TaskExecutionManager manager) {

		new ItemGroupService(context).verifyItemGroupIsCompleted(task, activityHistorical, section, itemGroups, manager);
	}

	/**
	 * A single run with no current item set on the manager, used for sections that have a default
	 * item instead of linked items.
	 */
	public ExpressionsFlow executeValueExpressionsForDefaultItemOfSection(Section section, TaskExecutionManager manager) {

		ExpressionsFlow expressionsFlow = manager.getExpressionsController().executePreSectionValueExpressions(section.getId(), manager);
		return expressionsFlow;
	}

	public ExpressionsFlow executeValidationExpressionsForSection(Section section, TaskExecutionManager manager) {

		ExpressionsFlow expressionsFlow = manager.getExpressionsController().executePreSectionValidationExpressions(section.getId(), manager);

		return expressionsFlow;

	}



	public boolean thereIsValueExpressionsForSection(Section section) {

		ValueExpressionService valueExpressionService = new ValueExpressionService(getContext());

		boolean thereIsValueExpressionsForSection = valueExpressionService.thereIsValueExpressionsForSection(section);
		return thereIsValueExpressionsForSection;
	}

	/**
	 * True only when the section names a previous section and that section has no in-memory field
	 * historicals. Example: section B has previous section A and A was never filled, so the result
	 * is true. With no previous section the result is false.
	 */
	public boolean hasPredecessorSection(Section section, TaskExecutionManager manager) {

		boolean hasPredecessorSection = section.hasPreviousSection();

		Map<String, Map<Long, FieldHistorical>> fieldsHistoricals = null;

		if (hasPredecessorSection) {

			fieldsHistoricals = FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(section.getPreviousSectionId(), manager);
		}


		return (hasPredecessorSection && fieldsHistoricals == null);
	}

	/**
	 * Every value of the "id" column, as a set.
	 */
	public HashSet<Long> retrieveAllIds() {

		return sectionDAO.retrieveAllIds("id");
	}

	/**
	 * A section uses the default item when its link-items type is 0 and it has no items of its
	 * own.
	 */
	public boolean sectionUsesDefaultItem(Section section) {


		ItemService itemService = getServiceProvider().getService(ItemService.class);
		boolean thereAreNotItemsOnSection = itemService.thereAreNotItemsOnSection(section);

		return ((section.getTypeLinkItems() == 0) && thereAreNotItemsOnSection);
	}

	/**
	 * Only a finisher section can return true. It does so when any other section in the list is
	 * mandatory (1) and not complete. An empty list or a non-finisher section gives false.
	 */
	public boolean isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted(Section section,
			List<Section> sections) {

		if (section.isActivityFinisher() ) {

            for (Section otherSection : sections) {
                boolean notIsCurrentSection = otherSection.getId() != section.getId();
                boolean isMandatoryAndNotIsComplete = (otherSection.getMandatory() == 1) && !otherSection.isComplete();

                if (notIsCurrentSection && isMandatoryAndNotIsComplete) {
                    return true;
                }

            }

		}


		return false;
	}

	/**
	 * Marks the section and gives it a bare Item that carries only the system's default item id.
	 * Sections that don't qualify are left unchanged; their flag is not reset to false.
	 */
	public void checkSectionUsingDefaultItem(Section section) {

		boolean sectionUsesDefaultItem = sectionUsesDefaultItem(section);

		if (sectionUsesDefaultItem) {
			SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);

			Item defaultItem = new Item();
			defaultItem.setId(systemParametersService.getSystemParameters().getDefaultItemId());

			section.setUsesDefaultItem(true);
			section.setDefaultItem(defaultItem);
		}
	}

	/**
	 * Deletes the stored historicals first and clears the in-memory ones only when the delete
	 * succeeded, so on failure both stay as they were.
	 */
	public DataResult<FieldHistorical> cancelCurrentSectionHistoricals(Section section, TaskExecutionManager manager) {

		FieldHistoricalService fieldHistoricalService = getServiceProvider().getService(FieldHistoricalService.class);

		DataResult<FieldHistorical> deletedDataResult = fieldHistoricalService.deleteByActivityHistoricalAndSection(manager.getCurrentActivityHistorical().getId(),
				section.getId());

		if (deletedDataResult.isOk()) {

			fieldHistoricalService.removeCurrentFieldHistoricalsFromSection(section, manager);
		}

		return deletedDataResult;
	}

	/**
	 * Despite the name, this looks for a completed section in the current sections whose previous
	 * section is this one. It does so only when the section itself is complete and the toggle does
	 * not disable the check.
	 */
	public boolean hasCompletedPredecessorSection(Section section) {

		if (featureToggle.isDisableValidationOfDeleteOrInsertSectionWithDependSection() == false) {

			if (section.isComplete()) {
				// find a dependent section on activity
				List<Section> activitySections = TaskExecutionManager.getInstance().getCurrentSections();
				for (Section activitySection : activitySections) {

					// True for any section other than the given one.
					boolean isSearchedSection = (activitySection.getId() != section.getId());
					boolean isPredecessorDependentOnSearchedSection = (activitySection.getPreviousSectionId() == section
							.getId());

					if (isSearchedSection && isPredecessorDependentOnSearchedSection) {

						if (activitySection.isComplete()) {

							return true;
						}

					}

				}
			}
		}

		return false;
	}

	/**
	 * Builds: part1 "description" part2, then each completed dependent section as "name" followed
	 * by ", ", then the last two characters are deleted, then ". " and part3. Example: dependents
	 * A and B give ...part2 "A", "B". part3. The deletion expects at least one dependent to have
	 * been appended.
	 */
	public String getMessageForCompletedDependentSection(Section section) {

		StringBuilder messageForCompletedDependentSection = new StringBuilder(getContext().getString(R.string.dependentSectionPart1));
		messageForCompletedDependentSection.append(" \"");
		messageForCompletedDependentSection.append(section.getDescription());
		messageForCompletedDependentSection.append("\" ");
		messageForCompletedDependentSection.append(getContext().getString(R.string.dependentSectionPart2));
		messageForCompletedDependentSection.append(" ");


		// find dependent completed sections
		List<Section> activitySections = TaskExecutionManager.getInstance().getCurrentSections();
		for (Section activitySection : activitySections) {

			boolean isSearchedSection = (activitySection.getId() != section.getId());
			boolean isPredecessorDependentOnSearchedSection = (activitySection.getPreviousSectionId() == section.getId());

			if (isSearchedSection && isPredecessorDependentOnSearchedSection) {

				if (activitySection.isComplete()) {

					messageForCompletedDependentSection.append("\"" + activitySection.getDescription() + "\"");
					messageForCompletedDependentSection.append(", ");


				}

			}

		}

		messageForCompletedDependentSection.delete(messageForCompletedDependentSection.length() - 2, messageForCompletedDependentSection.length());
		messageForCompletedDependentSection.append(". ");
		messageForCompletedDependentSection.append(getContext().getString(R.string.dependentSectionPart3));

		return messageForCompletedDependentSection.toString();
	}

    /**
     * True when the section must go forward after it is completed and either uses the default item
     * or completes with just one item (mode 1).
     */
    public boolean mustGoToNextSectionOrFinalizeActivityAfterFillAnItemOnSection(Section section, TaskExecutionManager manager){
        boolean mustGoForwardAfterCompleted = section.mustGoForwardAfterCompleted();

        boolean sectionUseDefaultItem = section.isUsesDefaultItem();
        boolean justOneItemCanBeCompleted = (section.getItemCompletionMode() == 1);

        return (mustGoForwardAfterCompleted && (sectionUseDefaultItem || justOneItemCanBeCompleted));
    }
	/**
	 * Also needs a section after this one in the manager's current section order.
	 */
	public boolean mustGoToNextSectionAfterFillAnItemOnSection(Section section, TaskExecutionManager manager) {

        boolean mustGoToNextSecionOrFinalizeActivityAfterFillAnItemOnSection = mustGoToNextSectionOrFinalizeActivityAfterFillAnItemOnSection(section, manager);

		boolean hasNextSection = (getSectionToBeExecutedAfterSection(section, manager) != null);

		return (mustGoToNextSecionOrFinalizeActivityAfterFillAnItemOnSection && hasNextSection);

	}
	/**
	 * With the toggle on and the current activity set to show the sections screen for a single
	 * section, always false. Otherwise true in any of three cases: forward-after-fill with no next
	 * section; no section, item, group or master group list in use; or mode 1 without a section
	 * list.
	 */
	public boolean mustFinalizeActivityAfterFillAnItemOnSection(Section section, TaskExecutionManager manager) {

        if(featureToggle.isEnableLaRepublicaInterface()){

            if (TaskExecutionManager.getInstance().getCurrentActivityTask().isShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection()) {
                return false;
            }
        }

        boolean mustGoToNextSecionOrFinalizeActivityAfterFillAnItemOnSection = mustGoToNextSectionOrFinalizeActivityAfterFillAnItemOnSection(section, manager);

        boolean hasNextSection = (getSectionToBeExecutedAfterSection(section, manager) != null);


        return ( (mustGoToNextSecionOrFinalizeActivityAfterFillAnItemOnSection && !hasNextSection) ||
                (!manager.isUsingSectionList() && !manager.isUsingItemList() && !manager.isUsingGroupList() && !manager.isUsingMasterGroupList()) ||
                (section.getItemCompletionMode() == 1 && !manager.isUsingSectionList()));
    }

	/**
	 * Looks only at the section's go-forward flag and whether a section follows it in the current
	 * order.
	 */
	public boolean mustGoToNextSectionAfterFinalizeSection(Section section, TaskExecutionManager manager) {

        boolean mustGoForwardAfterCompleted = section.mustGoForwardAfterCompleted();

        boolean hasNextSection = (getSectionToBeExecutedAfterSection(section, manager) != null);

        return (mustGoForwardAfterCompleted && hasNextSection);
    }

	/**
	 * True when the section finishes the activity, when the activity is accelerated and this is
	 * the last section, when no section list is in use, or when the section goes forward after
	 * completion but nothing follows. Example: not a finisher, not accelerated, section list in
	 * use and no go-forward flag, so false.
	 */
	public boolean mustFinalizeActivityAfterFinalizeSection(Section currentSection, TaskExecutionManager manager) {

		boolean accelerated = manager.getCurrentActivityTask().isAccelerated();
		boolean actualSectionIsFinisher = currentSection.isActivityFinisher();
		boolean usingSectionList = manager.isUsingSectionList();
		boolean goForwardAfterCompleted = currentSection.mustGoForwardAfterCompleted();

        Section sectionToBeExecutedAfterSection = getSectionToBeExecutedAfterSection(currentSection, manager);

        boolean hasNextSection = (sectionToBeExecutedAfterSection != null);


		return (actualSectionIsFinisher ||
                (accelerated && !hasNextSection) ||
            ((!usingSectionList || (goForwardAfterCompleted && !hasNextSection))));

	}

	/**
	 * Goes by position in the manager's current sections, unlike getNextSection, which goes by
	 * exhibition order. Returns null when the section is last or not in the list.
	 */
	public Section getSectionToBeExecutedAfterSection(Section currentSection, TaskExecutionManager manager) {

        for(int i=0; i<manager.getCurrentSections().size(); i++){

            if(currentSection.getId() == manager.getCurrentSections().get(i).getId()){


                // Steps to the following element; the method returns right away, so the loop never
                // continues past this extra increment.
                i++;
                if(i < manager.getCurrentSections().size())
                    return manager.getCurrentSections().get(i);
                else return null;
            }
        }

        return null;
    }

    /**
     * Copies every non-hidden section into a new list in the same order; the input list is not
     * changed.
     */
    public List<Section> getVisibleSections(List<Section> sectionList){
        List<Section> visibleSections = new ArrayList<Section>();
        for (Section section : sectionList) {
            if (!section.isHidden()) {
                visibleSections.add(section);
            }
        }
        return visibleSections;
    }

    /**
     * Returns the first section that has a section structural function with the search-items flag
     * set. Sections with a structural function but without that flag are logged to the error file
     * and skipped, and the loop goes on.
     */
    public Section retrieveSearchSection(ActivityTask activityTask){
        Section searchSection = null;

        UMovTroublesOnExecutionLogService troublesOnExecutionLogService = new UMovTroublesOnExecutionLogService(getContext());

        DataResult<Section> dataResult = retrieveSectionsFromActivity(activityTask);

        for (Section section : dataResult.getQueryResult()) {
            if(section.isSectionStructuralFunction()){
                if(section.isSearchItemsStructuralFunction()){
                    searchSection = section;
                    break;
                }else{
                    troublesOnExecutionLogService.saveErrorLogFile("A função estrutural(search_items) de seção não está cadastrada corretamente.");
                }
            }
        }

        return searchSection;
    }

    /**
     * The default result is not ok, with an empty message and a null list. Only item execution
     * modes 1 and 2 are checked. The result is ok with just the search section when that section
     * is neither the current section nor the next one. A null nextSection only rules out the
     * current-section match.
     */
    public DataResult<Section> mustExecuteSearchSectionBeforeNextSection(Section currentSection, Section nextSection, ActivityTask activityTask) {
        DataResult<Section> dataResultSection = new DataResult<Section>(false, "", null);

        if(currentSection.getModeExecuteItem() == 2 || currentSection.getModeExecuteItem() == 1){

            Section searchSection = retrieveSearchSection(activityTask);

            if(searchSection != null) {

                boolean sameSearchSectionInCurrentSection = (searchSection.getId() == currentSection.getId());
                boolean sameSearchSectionInNextSection = (nextSection != null) && (searchSection.getId() == nextSection.getId());

                boolean sameSearch = (sameSearchSectionInCurrentSection || sameSearchSectionInNextSection );

                if(!sameSearch){
                    dataResultSection = new DataResult<Section>(true, "", Arrays.asList(searchSection));
                }
            }

        }


        return dataResultSection;
    }

    /**
     * True when the section executes items by search or select with focus, or only by search, and
     * the activity has no search section.
     */
    public boolean mustFocusSearchTextFieldWhenStartSection(Section currentSection, ActivityTask activityTask) {
        boolean userIsOfflineAndExecuteItemWithSearchOrSelectModeAndThereIsItemsAddressed = (currentSection.isExecuteItemBySearchOrSelectWithFocus() || currentSection.isExecuteItemOnlyBySearch()) &&
                (retrieveSearchSection(activityTask) == null);

        return userIsOfflineAndExecuteItemWithSearchOrSelectModeAndThereIsItemsAddressed;
    }

    /**
     * Returns true whenever the section executes items by barcode focus, once a read is started.
     * Reader type 0 defers to the mobile parameters; 2, 3 and 4 are passed through; any other
     * value becomes 1. Example: 7 starts a read with code type 1.
     */
    public boolean readBarcodeWhenExecuteItemBarcodeFocus(Activity activity, Section currentSection){

        if(currentSection.isExecuteItemByBarcodeFocus()){

            int codeReaderType = currentSection.getAdditionalItemsSearch();

            // 0 means the code type defined by the user on the mobile parameters
            if(codeReaderType != 0){

                switch (codeReaderType) {
                    case 2:
                        readByCodeType(activity, 2);
                        break;
                    case 3:
                        readByCodeType(activity, 3);
                        break;
                    case 4:
                        readByCodeType(activity, 4);
                        break;
                    default:
                        readByCodeType(activity, 1);
                        break;
                }

        	}else{
                readCodeByUserDefined(activity, new MobileParametersService(activity).getMobileParameters());
            }

            return true;
        }

       return false;
    }

    /**
     * Maps the user's mobile parameter to a code type: 5 becomes 4, 2 and 3 stay the same, and
     * anything else becomes 1.
     */
    private void readCodeByUserDefined(Activity activity, MobileParameters mobileParameters) {
        int itemSearchType = mobileParameters.getAdditionalSearchTypeByItems();

        if (itemSearchType != 5) {
            switch (itemSearchType) {
                case 2:
                    readByCodeType(activity, 2);
                    break;
                case 3:
                    readByCodeType(activity, 3);
                    break;
                default:
                    readByCodeType(activity, 1);
                    break;
            }
        } else {
            readByCodeType(activity, 4);
        }
    }

    /**
     * Each reader gets the same codeType. This method only starts the read and returns nothing to
     * its caller.
     */
    private void readByCodeType(Activity activity, int codeType) {

        // Scandit takes precedence when both the Scandit and Solvilio toggles are on. The built-in
        // scanner is used only when neither is on.
        if (featureToggle.isEnableScanditAsBarcodeReader()) {

            ScanditScanner scanner = new ScanditScanner();
            scanner.read((Activity) getContext(), null, codeType);

        } else if (featureToggle.isEnableSolvilioAsBarcodeReader()) {

            SolvilioScanner solvilioScanner = new SolvilioScanner(activity);
            solvilioScanner.read(null, codeType);

        } else {

            BarcodeScanner barcodeScanner = new BarcodeScanner(activity);
            barcodeScanner.read(codeType);
        }

    }

    /**
     * Returns the first section in list order marked to execute automatically, or null.
     */
    public Section getSectionMustExecuteAutomatically(List<Section> sections){

        for(Section section : sections)
            if(section.isMustExecuteAutomatically())
                return section;

        return null;
    }

    /**
     * Opens the sections list even when it has only one entry, running the action on the calling
     * thread.
     */
    public void gotSectionsAndConferenceOnStructuralFunctionErrorOrBack(Activity activity){
        ActionShowSections actionShowSections = new ActionShowSections(activity);
        actionShowSections.setShowSectionsListWithOnlyOneRegister(true);
        actionShowSections.executeOnCurrentThread();
    }

    /**
     * A null or empty list gives false.
     */
    public boolean thereIsPaymentSection(List<Section> sections){

        if(sections!=null){
            for(Section section: sections) {
                if (section.isPaymentStructuralFunction()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first section with the scheduling structural function; a null or empty list
     * gives false.
     */
    public boolean hasCreateTaskForSchedulingStructuralFunction(List<Section> sections) {

		if (sections == null || sections.isEmpty()) {
			return false;
		}

        boolean containsCreateTaskForSchedulingStructuralFunction = false;

         for(Section section: sections) {
			if (section.isCreateTaskForSchedulingStructuralFunction()) {
                containsCreateTaskForSchedulingStructuralFunction = true;
                break;
             }
         }

        return containsCreateTaskForSchedulingStructuralFunction;
    }

	/**
	 * Ok when no section is a payment section. Otherwise ok only when PaymentService finds all the
	 * mandatory payment fields, and a fixed message is set on failure.
	 */
	public GeneralStatusAndMessage verifyPaymentStructuralFunction(List<Section> sections){

        GeneralStatusAndMessage result = new GeneralStatusAndMessage();

        if(thereIsPaymentSection(sections)){

            PaymentService paymentService = new PaymentService(getContext(), sections);

            boolean thereIsAllPaymentFieldsOnConfiguration = paymentService.verifyMandatoryPaymentSectionFields();

            if(thereIsAllPaymentFieldsOnConfiguration){
                result.setOk(true);
            }else{
                result.setOk(false);
                result.setMessage("Não foram encontrados os campos estruturais obrigatórios para a seção de pagamento.");
            }
        }else{
            result.setOk(true);
        }


        return result;
    }

    /**
     * Counts only visible sections. Any count other than one, zero included, gives true. A single
     * consultation section gives false; any other single section follows the current activity's
     * show-sections flag.
     */
    public boolean mustBackToSectionsAndConference(){

        List<Section> sections = getVisibleSections(TaskExecutionManager.getInstance().getCurrentSections());

        if(sections.size() == 1){
            if(sections.get(0).isConsultationSection())
                return false;
            if(TaskExecutionManager.getInstance().getCurrentActivityTask().isShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection())
                return true;
            else
                return false;
        }else{
            return true;
        }
    }

    /**
     * Counts only visible sections of the singleton manager's current sections.
     */
    public boolean thereAreMoreThanOneVisibleSection(){
        return getVisibleSections(TaskExecutionManager.getInstance().getCurrentSections()).size()>1;
    }

	/**
	 * True when any non-null unapplied entry reports a changed editable answer. Null entries are
	 * skipped, and an empty map gives false.
	 */
	public boolean hasPendingEditions() {

		boolean hasPendingEditions = false;

		if (TaskExecutionManager.getInstance().getEditableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId().isEmpty() == false) {

			Collection<SectionFieldAnswersOnListItems> nonAppliedSectionFieldAnswersOnListItemsByItemId = TaskExecutionManager.getInstance().getEditableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId().values();

			for (SectionFieldAnswersOnListItems nonAppliedSectionFieldAnswersOnListItems : nonAppliedSectionFieldAnswersOnListItemsByItemId) {

				if (nonAppliedSectionFieldAnswersOnListItems != null) {

					boolean editableFieldsAnswerWasChanged = nonAppliedSectionFieldAnswersOnListItems.editableFieldsAnswerWasChanged();

					if (editableFieldsAnswerWasChanged) {

						hasPendingEditions = true;
						break;
					}

				}
			}
		}

		return hasPendingEditions;
	}

	public void cancelSection(Section currentSection, TaskExecutionManager manager) {

		/**
		 * Delete the current field historicals of the section, remove it from the completed
		 * sections of the activity historical and clear the incomplete section subgroup and
		 * item information.
		 */
		cancelCurrentSectionHistoricals(currentSection, manager);

		// The delete result from the step above is not checked, so removing completion and
		// clearing the execution state happen even when the delete failed.
		ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());

		activityHistoricalService.removeCompletedSectionFromActivityHistorical(currentSection, manager);

		new ExecutionStateService(getContext()).clearIncompleteSectionSubgroupAndItemInformation();
	}

}
