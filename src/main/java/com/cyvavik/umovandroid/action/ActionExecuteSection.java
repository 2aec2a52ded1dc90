/*
 * Runs the checks that decide whether a section of the current activity task can be entered, then
 * routes to the next screen or action. doAction refuses the section in several cases: value
 * expressions combined with duplicate items, a finisher section while other mandatory sections are
 * pending, missing print label fields, another section left incomplete, a completed predecessor
 * dependency, no item mix that can be resolved, or a previous section not yet run. If every check
 * passes, it registers the section as current in the shared TaskExecutionManager singleton and
 * runs the section's expressions. The expression flow then leads to executeSection, which loads
 * item groups and master groups, or to a blocking message. Each outcome is written into the action
 * result as a message, next action, intent or undo flag, and the showMessage helpers replace the
 * result object before filling it.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityLocationMix;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityLocationMixService;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.CustomFieldService;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.ItemsTagsService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocationItemService;
import com.cyvavik.umovandroid.service.MasterGroupService;
import com.cyvavik.umovandroid.service.SearchItemsSettingsService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.TaskItemService;
import com.cyvavik.umovandroid.service.ValueExpressionService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.view.ActivityMasterGroupsNew;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ActionExecuteSection extends LinkedAction {

	/**
	 * Section being entered; doAction and loadItemMix change its show-some-fields flag and mix id
	 * in place.
	 */
	private Section section;
	/**
	 * Section the user came from, null when built with the two-argument constructor; it is only
	 * passed to the search-section check in executeSection.
	 */
	private Section comingFromSection;
	private SectionService sectionService;
	private MasterGroupService masterGroupService;
	private ItemGroupService itemGroupService;
	private ItemService itemService;
	private ItemsTagsService itemsTagsService;
	/**
	 * Shared next action for most blocking messages, so a blocked user is led back to the sections
	 * list.
	 */
	private ActionShowSections actionShowSections;
	private ActivityTaskService activityTaskService;
	private ActivityLocationMixService activityLocationMixService;
	/**
	 * Next action after an expression block when at most one section is current.
	 */
	private ActionSuspendOrCancelActivity actionSuspendOrCancelActivity;
	private FieldService fieldService;
	/**
	 * Filled only when item grouping is 2 and several master groups exist; it becomes the intent
	 * extra for the classic master groups screen.
	 */
	private DataResult<MasterGroup> dataResultMasterGroup;
	/**
	 * Reassigned with a new instance each time createSearchItemsSettings runs.
	 */
	private SearchItemsSettingsService searchItemsSettingsService;
	private TaskItemService taskItemService;
	private LocationItemService locationItemService;

    /**
     * Delegates with a null coming-from section.
     */
    public ActionExecuteSection(Activity activity, Section section) {
		this(activity, section, null);
	}

	/**
	 * Constraints are registered before any field is set; every service is built on the hosting
	 * Android activity.
	 */
	public ActionExecuteSection(Activity activity, Section section, 	Section comingFromSection) {
		super(activity, true);
		this.addConstraint(new TaskAndActivityAvailabilityConstraint());
		this.addConstraint(new DowntimeConstraint(getActivity()));

		this.section = section;
		this.comingFromSection = comingFromSection;
		this.sectionService = new SectionService(getActivity());
		this.masterGroupService = new MasterGroupService(getActivity());
		this.itemGroupService = new ItemGroupService(getActivity());
		this.itemService = new ItemService(getActivity());
		this.itemsTagsService = new ItemsTagsService(getActivity());
		this.actionShowSections = new ActionShowSections(getActivity());
		// Makes the sections list appear even when it holds a single entry, so fallback messages
		// still lead to a list.
		this.actionShowSections.setShowSectionsListWithOnlyOneRegister(true);
		this.activityTaskService = new ActivityTaskService(getActivity());
		this.activityLocationMixService = new ActivityLocationMixService(getActivity());
		this.actionSuspendOrCancelActivity = new ActionSuspendOrCancelActivity(getActivity());
		this.fieldService = new FieldService(getActivity());
		this.searchItemsSettingsService = new SearchItemsSettingsService(getActivity());
		this.taskItemService = new TaskItemService(getActivity());
		this.locationItemService = new LocationItemService(getActivity());
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void doAction() {

		// Checked first: a section that allows duplicate items may not carry value expressions, so
		// execution is refused with a plain message and no next action.
		if (thereIsValueExpressionOnSectionAndSectionAllowsMultipleInsertsOnSameItem()) {
			getResult().setMessage(getActivity().getString(R.string.denySectionExecutionMessageWithValueExpressionOnSection));
			return;
		}
		// In the Material Design interface, any earlier section execution state is cleared before
		// this section starts.
		if (isMaterialDesignInterface()) {
			TaskExecutionManager.getInstance().clearSectionExecution();
		}

		// Reset on every entry so a flag left on this Section object by an earlier run does not
		// carry over.
		section.setShowSomeFieldsPage(false);

		// Returns without setting a message or next action here.
		if (section.isActivityFinisherSectionWithoutAllOthersMandatorySectionsExecuted()) {
			return;
		}

		ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		// For print-label activity tasks the section must contain the label fields; the check
		// takes a one-element list holding only this section.
		if (activityTask.isPrintDPLStructuralFunction()) {

			if (!fieldService.isPrintDPLLabelFieldsExists(Arrays.asList(section))) {
				getResult().setMessage(getActivity().getString(R.string.messagePrintDPLStructuralFunctionFieldsNotFilled));
				return;
			}
		}

		ServiceProvider services = new ServiceProvider(getActivity());
		// Another visible section left with an incomplete item blocks this one; the user is asked
		// to confirm switching to it.
		final Section incompleteSection = verifySectionIncomplete(section);
		if (incompleteSection!=null) {
			getResult().setMessage(getMessageByIncompleteSectionAndSelectIfNecessary(services, incompleteSection));
			return;
		}

		// A completed predecessor dependency blocks entry, and the message leads back to the
		// sections list.
		if (sectionService.hasCompletedPredecessorSection(section)) {
			showMessage(sectionService.getMessageForCompletedDependentSection(section), actionShowSections);
			return;
		}

		// Resolves section.mixId; on failure the helper has already queued a message whose
		// dismissal cancels the section without confirmation.
		if (!loadItemMix()) {
			return;
		}

		// Once this passes, the section is registered as current before expressions run, because
		// loadItemGroupsAndListMasterGroups and its helpers read it back from TaskExecutionManager
		// rather than from the field.
		if (!verifyPredecessorSection()) {
			return;
		}

		//Add current section to list 
		TaskExecutionManager.getInstance().setCurrentSection(section);

		// Executar as expressions
		executeExpressions();

	}

    /**
     * True only when both hold; the expression lookup runs even for sections that do not allow
     * duplicates.
     */
    private boolean thereIsValueExpressionOnSectionAndSectionAllowsMultipleInsertsOnSameItem() {
        ValueExpressionService valueExpressionService = new ValueExpressionService(getActivity());
        boolean thereIsValueExpressionsForSection = valueExpressionService.thereIsValueExpressionsForSection(section);
        return section.isAllowDuplicateItems() && thereIsValueExpressionsForSection;
    }

    /**
     * Cancels the activity when an execution structure was already shown; executeExpressions marks
     * the result for undo when expressions block the section.
     */
    @Override
	public void undoAction() {
		activityTaskService.cancelActivityIfAnyExecutionStructureWasShowed(
				TaskExecutionManager.getInstance(), true);
	};


	/**
	 * More than one current section means there is a list to go back to; with one or none the
	 * activity is suspended or cancelled instead.
	 */
	private boolean mustExecuteShowSectionsAfterBlockedByExpressions() {
		return TaskExecutionManager.getInstance().getCurrentSections().size() > 1;
	}

	/**
	 * Returns false after queuing a message; the prepared cancel action closes the section
	 * silently once that message is dismissed. Sections not linked by mix are given mix id 0.
	 */
	private boolean loadItemMix() {
		if (section.isTypeLinkItemsByMix()) {

			ActionCancelSection actionCancel = new ActionCancelSection(getActivity(), section);
			actionCancel.setCancelWithoutConfirmation(true);
			actionCancel.setShowSectionsListWithOnlyOneRegister(true);

			// Value 3 expects a mix id already on the section, 7 reads it from the activity task
			// and location pair, and any other value reads it from a structural custom field.
			switch (section.getTypeLinkItems()) {

			case 3:
				return loadMixFromSection(actionCancel);

			case 7:
				return loadMixFromRelationshipBetweenActivityTaskAndLocation(actionCancel);

			default:
				return loadMixFromStructuralCustomField(actionCancel);

			}

		} else {
			section.setMixId((long) 0);
		}

		return true;
	}

	private boolean loadMixFromSection(ActionCancelSection actionCancel) {
		// Only validates; a mix id of 0 means none was assigned to the section.
		if (section.getMixId() == 0) {
			showMessage(getActivity().getResources().getString(R.string.section_with_invalid_itemmix), actionCancel);
			return false;
		}

		return true;
	}

	/**
	 * Looks up the mix by the activity task id and the central id of the current task's location;
	 * only the first row is used.
	 */
	private boolean loadMixFromRelationshipBetweenActivityTaskAndLocation(ActionCancelSection actionCancel) {
		Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		long centralId = currentTask.getLocation().getCentralId();
		ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		long id = activityTask.getId();
		DataResult<ActivityLocationMix> dataResult = activityLocationMixService.retrieveByActivityTaskIdAndLocationId(id, centralId);

		List<ActivityLocationMix> queryResult = dataResult.getQueryResult();
		// An empty result and a first row with mix id 0 both count as missing.
		if (queryResult.isEmpty() || queryResult.get(0).getMixId() == 0) {
			showMessage(getActivity().getResources().getString(R.string.withoutItemsMixRelationshipBetweenActivityTaskAndLocation), actionCancel);
			return false;
		}

		ActivityLocationMix activityLocationMix = queryResult.get(0);
		section.setMixId(activityLocationMix.getMixId());
		return true;
	}

	/**
	 * Takes the first structural item-mix custom field for the entity type derived from
	 * typeLinkItems, then the first value stored for it, and parses that value's internal value as
	 * the mix id.
	 */
	private boolean loadMixFromStructuralCustomField(ActionCancelSection actionCancel) {

		// Selecionar o CustomField
		CustomFieldService customFieldService = new CustomFieldService(getActivity());
		DataResult<CustomField> result = customFieldService.retrieveStructuralAndStructuralItemMixFunction(getCustomFieldEntityType(section
				.getTypeLinkItems()));

		if (result.getQueryResult().isEmpty()) {
			// Não encontrou CustomField estrutural
			showMessage(getActivity().getResources().getString(R.string.structural_custom_field_not_localized), actionCancel);
			return false;
		}

		CustomField customField = result.getQueryResult().get(0);

		// Selecionar os CustomFieldValue
		CustomFieldValueService customFieldValueService = new CustomFieldValueService(getActivity());
		DataResult<CustomFieldValue> customFieldValueResult = customFieldValueService.retrieveByCustomField(customField, TaskExecutionManager.getInstance());

		if (customFieldValueResult.getQueryResult().isEmpty()) {
			// Não encontrou o valor do CustomFieldValue
			showMessage(getActivity().getResources().getString(R.string.itemMixNotFound), actionCancel);
			return false;
		}

		long mixId;
		// A non-numeric or null internal value lands in the catch and is reported like a missing
		// value; for example "12" gives mix id 12, while "abc" gives the not-found message.
		try {
			mixId = Long.parseLong(customFieldValueResult.getQueryResult().get(0).getInternalValue());

		}
		catch (Exception e) {
			e.printStackTrace();
			showMessage(getActivity().getResources().getString(R.string.itemMixNotFound), actionCancel);
			return false;
		}

		// A parsed 0 gets its own invalid-value message instead of not-found.
		if (mixId == 0) {
			showMessage(getActivity().getResources().getString(R.string.structural_custom_field_with_invalid_value), actionCancel);
			return false;
		}

		// O ID do ItemMix foi obtido, conclui
		section.setMixId(mixId);
		return true;
	}

	/**
	 * 4 maps to LOCATION, 6 to PERSON, and every other value to LOCATION_TYPE; 3 and 7 never reach
	 * here because loadItemMix routes them elsewhere.
	 */
	private CustomFieldEntityType getCustomFieldEntityType(int typeLinkItems) {
		if (typeLinkItems == 4) {
			return CustomFieldEntityType.LOCATION;

		} else if (typeLinkItems == 6) {
			return CustomFieldEntityType.PERSON;

		} else {
			return CustomFieldEntityType.LOCATION_TYPE;
		}
	}

	/**
	 * Builds a confirmation dialog; confirming queues a new ActionExecuteSection for the
	 * incomplete section, which runs these same checks, while declining leaves no next action.
	 */
	private ActionMessage getMessageByIncompleteSectionAndSelectIfNecessary(ServiceProvider services, final Section incompleteSection) {

		return new ActionMessage("", getMessageToIncompleteSectionAndItem(services, incompleteSection), ActionMessageType.CONFIRMATION,
				new ActionMessage.ActionMessageCallback() {

					@Override
					public void onMessageDismissed(boolean confirmed) {
						if (confirmed) {
							getResult().setNextAction(new ActionExecuteSection(getActivity(), incompleteSection));
						}
					}

				});
	}

	/**
	 * Joins the prompt, the incomplete section's description and a closing hint with blank lines
	 * between them; the description is skipped when the section is null.
	 */
	private String getMessageToIncompleteSectionAndItem(ServiceProvider services, Section incompleteSection) {
		StringBuilder message = new StringBuilder();
		message.append(getActivity().getResources().getString(R.string.incompletedSectionAndItemShouldFinishOrCancel));

		if (incompleteSection!=null) {
			message.append("\n\n");
			message.append(incompleteSection.getDescription());
		}

		message.append("\n\n");
		message.append(getActivity().getResources().getString(R.string.executeTaskToValidationByIncompleteOrSimultaneous));

		return message.toString();
	}

	/**
	 * Runs the section's expressions against the current task and activity historical. Flow 1
	 * proceeds at once, 2 shows a toast or dialog and proceeds when it is dismissed, and 3 blocks
	 * with a message; any other value leaves the result untouched.
	 */
	private void executeExpressions() {

		SectionService sectionService = new SectionService(getActivity());
		ExpressionsFlow expressionsFlow = sectionService.executeExpressionsForSection(section, TaskExecutionManager.getInstance().getCurrentTask(),
				TaskExecutionManager.getInstance().getCurrentActivityHistorical(), TaskExecutionManager.getInstance());

        switch (expressionsFlow.getFlow()) {
            case 1:
                executeSection();
                break;
            case 2:
                showMessage(expressionsFlow.getMessage(), new Runnable() {
                    @Override
                    public void run() {
                        executeSection();
                    }
                }, expressionsFlow.isShowMessageAsToast());
                break;
            case 3:
                showMessage(expressionsFlow.getMessage(), expressionsFlow.isShowMessageAsToast(), mustExecuteShowSectionsAfterBlockedByExpressions() ?
                        actionShowSections : actionSuspendOrCancelActivity);
                // showMessage has already replaced the result, so the undo flag lands on the new
                // result object.
                getResult().setUndo(true);
                break;
        }

    }

	/**
	 * A search section that must run first is queued as a new ActionExecuteSection without a
	 * coming-from section; otherwise item loading continues here.
	 */
	private void executeSection() {
		
		DataResult<Section> dataResult = sectionService.mustExecuteSearchSectionBeforeNextSection(section, comingFromSection, TaskExecutionManager.getInstance().getCurrentActivityTask());
		if (dataResult.isOk()) {
			Section nextSection = dataResult.getQueryResult().get(0);
			getResult().setNextAction(new ActionExecuteSection(getActivity(), nextSection));

		} else {
			loadItemGroupsAndListMasterGroups();

		}
	}

	/**
	 * True only for sections filtered by task and location where neither the current task nor its
	 * location has linked items; every other filter type gives false.
	 */
	private boolean taskAndLocationHasNoItems() {
		boolean filterToSectionIsTaskAndLocation = section.isTypeFilterItemsByTaskAndLocation();
    	boolean itemsInTaskOrLocation = false;
    	if (filterToSectionIsTaskAndLocation) {
			boolean hasTaskFilteredItems = taskItemService.hasItemsOnTask(TaskExecutionManager.getInstance().getCurrentTask().getId());
			boolean hasLocationFilteredItems = locationItemService.hasItemsOnLocation(TaskExecutionManager.getInstance().getCurrentTask().getLocationId());
    		itemsInTaskOrLocation = !hasTaskFilteredItems && !hasLocationFilteredItems;
    		return itemsInTaskOrLocation;
		} else {
    		return false;
		}
	}

	/**
	 * Reads the section from TaskExecutionManager. The specific not-linked messages need the flag
	 * set and a matching link type; otherwise the generic no-items message is used. All three lead
	 * back to the sections list.
	 */
	private void doRollbackActionWithoutItems(boolean itemsInTaskOrLocation) {
		Section section = TaskExecutionManager.getInstance().getCurrentSection();
        if (section.isTypeFilterItemsByTaskAndLocation() && section.isTypeLinkItemsByItems() && itemsInTaskOrLocation) {
            showMessage(LanguageService.getValue(getActivity(), "message.itemsNotLinked"), actionShowSections);
        } else if (section.isTypeFilterItemsByTaskAndLocation() && section.isTypeLinkItemsByItemGroups() && itemsInTaskOrLocation) {
            showMessage(LanguageService.getValue(getActivity(), "message.groupsNotLinked"), actionShowSections);
        } else {
            showMessage(LanguageService.getValue(getActivity(), "message.noItems"), actionShowSections);
        }
    }

	/**
	 * Runs before the default-item checks in loadItemGroupsAndListMasterGroups so they see its
	 * outcome.
	 */
	private void setDefaultItemForSection() {
        sectionService.checkSectionUsingDefaultItem(TaskExecutionManager.getInstance().getCurrentSection());
    }

	/**
	 * Order matters: search settings and the default-item check come first, then the no-items
	 * cases, then item groups, tags and master group selection.
	 */
	private void loadItemGroupsAndListMasterGroups() {
		createSearchItemsSettings();

		setDefaultItemForSection();

		// A default-item section that also allows duplicates stops here with a message.
		if (TaskExecutionManager.getInstance().getCurrentSection().isUsesDefaultItem() && TaskExecutionManager.getInstance().getCurrentSection().isAllowDuplicateItems()) {
			getResult().setMessage(getActivity().getString(R.string.duplicateItemSectionWithoutItems));
			return;
		}

		//Verifica se a seção é do tipo seção de captura de dados sem itens vinculados,
		//e faz o fluxo ir direto para a tela de execução de campos	
		if(TaskExecutionManager.getInstance().getCurrentSection().isUsesDefaultItem()) {
			// Default-item sections skip item groups and go straight on with no master group.
			setAndExecuteMasterGroup(null);
			return;
		}

		boolean itemsInTaskOrLocation = taskAndLocationHasNoItems();
		if (itemsInTaskOrLocation) {
			doRollbackActionWithoutItems(itemsInTaskOrLocation);
			return;
		}


		// Obtem os grupos de item da seção
		TaskExecutionManager.getInstance().setIndexOfLastSelectedMasterGroup(0);
		// The master group index has just been reset to 0; item groups are now fetched for this
		// section, filtered by the current task and its location.
		final long taskId = TaskExecutionManager.getInstance().getCurrentTask().getId();
		final long locationId = TaskExecutionManager.getInstance().getCurrentTask().getLocationId();

		final DataResult<ItemGroup> dataResult = itemGroupService.retrieveItemGroupsFromSectionTaskLocal(section, taskId, locationId);
		final List<ItemGroup> itemGroups = dataResult.getQueryResult();
		// The flag is false at this point, so an empty or fully pruned group list shows the
		// generic no-items message.
		if (itemGroups.isEmpty() || removeItemGroupsByItemValidationExpression(itemGroups)) {
			doRollbackActionWithoutItems(itemsInTaskOrLocation);
			return;
		}

		itemsTagsService.loadItemsTags(TaskExecutionManager.getInstance(), section);

		TaskExecutionManager.getInstance().setCurrentItemGroups(dataResult.getQueryResult());

		// Grouping value 2 gathers item groups under master groups: none or one is executed
		// directly, and more than one opens a chooser.
		if (section.getItemGrouping() == 2) {
			final List<MasterGroup> masterGroupList = masterGroupService.retrieveMasterGroupsWithCountItems(dataResult.getQueryResult());
			dataResultMasterGroup = new DataResult<MasterGroup>(masterGroupList);
			if (masterGroupList.isEmpty()) {
				// Sem master groups 
				setAndExecuteMasterGroup(null);
			} else if (masterGroupList.size() == 1) {
				// MasterGroup único
				setAndExecuteMasterGroup(masterGroupList.get(0));
			} else {
				// Lista de MasterGroup
				// atualiza a lista de MasterGroups na seção atual.
				TaskExecutionManager.getInstance().setUsingMasterGroupList(true);
				TaskExecutionManager.getInstance().setAllGroups(masterGroupList);
				flowWithManyMasterGroups();
			}
		} else {
			setAndExecuteMasterGroup(null);
		}
	}

	/**
	 * Material Design sets the first master group as current when none is set and opens the items
	 * screen. The classic interface opens the master groups screen with the list as an extra and
	 * clears the screens above it.
	 */
	protected void flowWithManyMasterGroups() {
		if (isMaterialDesignInterface()) {
			if(TaskExecutionManager.getInstance().getCurrentMasterGroup() == null) {
				TaskExecutionManager.getInstance().setCurrentMasterGroup(TaskExecutionManager.getInstance().getAllGroups().get(0));
			}
			getResult().setNextAction(new ActionShowItemsMD(getActivity()));

		} else {
			Intent intent = new Intent(getActivity(), ActivityMasterGroupsNew.class);

			// Não mantém a tela de Items na stack de telas, ou seja, caso seleciona outro subsection, a tela será recarregada
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Passed as an Intent extra, so the DataResult must be Serializable or Parcelable.
			intent.putExtra("com.cyvavik.umovandroid.view.ActivityMasterGroupsNew.MASTER_GROUPS_LIST", dataResultMasterGroup);
			getResult().setIntent(intent);

		}
	}


	/**
	 * Only Material Design sections without a default item go through the items screen; every
	 * other case executes the master group directly.
	 */
	protected void flowExecuteMasterGroup() {
		if (isMaterialDesignInterface()) {
            if (TaskExecutionManager.getInstance().getCurrentSection().isUsesDefaultItem()) {
                getResult().setNextAction(new ActionExecuteMasterGroup(getActivity()));
            } else {
                getResult().setNextAction(new ActionShowItemsMD(getActivity()));
            }
        } else {
            getResult().setNextAction(new ActionExecuteMasterGroup(getActivity()));
        }
	}

	/**
	 * Clears the list flag, so an absent or single master group is not treated as a chooser.
	 */
	private void setAndExecuteMasterGroup(MasterGroup masterGroup) {
		TaskExecutionManager.getInstance().setUsingMasterGroupList(false);
		TaskExecutionManager.getInstance().setCurrentMasterGroup(masterGroup);
		flowExecuteMasterGroup();
	}

	/**
	 * Removes groups in place through the iterator, changing the list it is given. Each group is
	 * probed with an argument of 1, and the method returns true when no group is left.
	 */
	private boolean removeItemGroupsByItemValidationExpression(List<ItemGroup> queryResult) {
		Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
		if (currentSection.isRemoveItemGroupsThroughItemValidationExpressions()) {
			Task task = TaskExecutionManager.getInstance().getCurrentTask();
			Iterator<ItemGroup> iterator = queryResult.iterator();
			while (iterator.hasNext()) {
				ItemGroup next = iterator.next();
				if (itemService.retrieveItemsForList(currentSection, next, task, 1,
						TaskExecutionManager.getInstance()).getQueryResult().isEmpty()) {
					iterator.remove();
				}
			}
		}
		return queryResult.isEmpty();
	}

    /**
     * Reads the stored incomplete-item section id; 0 or less means none, and the section being
     * entered does not count. A hidden incomplete section is ignored and null is returned.
     */
    private Section verifySectionIncomplete(Section section) {

        Section result = null;

        ExecutionStateService ess = new ExecutionStateService(
                getActivity());
        long incompleteItemSectionId = ess.getExecutionState().getIncompleteItemSectionId();

        if (incompleteItemSectionId > 0 && incompleteItemSectionId != section.getId()) {
                SectionService ss = new SectionService(getActivity());
                result = ss.retrieveById(incompleteItemSectionId);

                if (result.isHidden()) {
                    result = null;
                }

        }

        return result;

    }

	/**
	 * Applies only when the section names a previous one; a null field-historical result for that
	 * id means the previous section was not run. The previous section is looked up only for its
	 * description, and a failed lookup shows an error with the id and the service message.
	 */
	private boolean verifyPredecessorSection() {
		// Verifica se a section possui uma section que a antecede e se a mesma
		// foi utilizada durante a execução
		if (section.hasPreviousSection()) {
			if (FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(section.getPreviousSectionId(),
					TaskExecutionManager.getInstance()) == null) {

				// Utilizar SectionService para buscar a section que precede a atual
				Section previousSection = new Section();
				previousSection.setId(section.getPreviousSectionId());

				SectionService ss = new SectionService(getActivity());
				DataResult<Section> dr = ss.retrieve(previousSection);

				if (dr.isOk() && dr.getQueryResult().size() > 0) {
					previousSection = dr.getQueryResult().get(0);
					showMessage(LanguageService.getValue(getActivity(), "message.previousSectionNotExecuted", previousSection.getDescription(), section.getDescription()), actionShowSections);
				} else {
					showMessage(LanguageService.getValue(getActivity(), "message.errorSearchPreSectionException") + section.getPreviousSectionId() + "\n" + dr.getMessage(), actionShowSections);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * The toast path sets the message and next action together; the dialog path defers the next
	 * action until dismissal.
	 */
	private void showMessage(String message, boolean isToast, LinkedAction nextAction) {
		setResult(new ActionResult());
		if (isToast) {
			getResult().setMessage(new ActionMessage(null, message, ActionMessageType.TOAST, null));
			getResult().setNextAction(nextAction);
		} else {
			showMessage(message, nextAction);
		}
	}

	/**
	 * On dismissal a fresh result gets the next action and is flagged to clear the action stack.
	 */
	private void showMessage(String message, final LinkedAction nextAction) {
		setResult(new ActionResult());
		getResult().setMessage(new ActionMessage(null, message, new ActionMessage.ActionMessageCallback() {

			@Override
			public void onMessageDismissed(boolean confirmed) {
				setResult(new ActionResult());
				getResult().setNextAction(nextAction);
				getResult().setClearActionStack(true);
			}
		}));
	}

	/**
	 * The runnable runs after a fresh result is set, so executeSection writes into an empty
	 * result.
	 */
	private void showMessage(String message, final Runnable action, boolean isToast) {
		setResult(new ActionResult());
		getResult().setMessage(new ActionMessage(null, message, isToast ? ActionMessageType.TOAST : ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {

            @Override
            public void onMessageDismissed(boolean confirmed) {
                setResult(new ActionResult());
                action.run();
            }
        }));
	}

	/**
	 * Reads the feature toggle again on every call.
	 */
	private boolean isMaterialDesignInterface() {
		return new FeatureToggleService().getFeatureToggle().isEnableMaterialDesignInterface();
	}

	public Section getSection() {
		return section;
	}

	/**
	 * Search modes 2, 3 and 4 rebuild the section's search settings on every entry; other modes
	 * create them only when none exist.
	 */
	private boolean mustClearItemsSearchSettings() {
		return section.getItemSearchMode() == 3
				|| section.getItemSearchMode() == 2
				|| section.getItemSearchMode() == 4;
	}

	private void createSearchItemsSettings() {

		searchItemsSettingsService = new SearchItemsSettingsService(getActivity());

		if (mustClearItemsSearchSettings()) {
			searchItemsSettingsService.deleteBySection(section.getId());
			searchItemsSettingsService.createSearchItemsSettingsBySection(getSection());

		} else if (!searchItemsSettingsService.existsSearchItemsSettingsBySectionId(getSection().getId())) {
			searchItemsSettingsService.createSearchItemsSettingsBySection(getSection());
		}
	}
}
