/*
 * Chooses the next screen or action when the user leaves a fields screen. It uses the direction,
 * the current section's settings and the state held by the TaskExecutionManager singleton.
 * doAction first drops section field values not yet applied for the current item, then runs one of
 * two flows picked by a feature toggle. Most branches end by setting a next action on the result,
 * but on an items screen the list is reloaded in place through the activity's handler.
 * mustGoToNextItem fills nextItem as a side effect, and goToNextItem reads it, so goToNextItem is
 * only reached after mustGoToNextItem returned true.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.retroalimentation.RetroalimentationService;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.ActivityItemsNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD;

import java.util.List;
import java.util.Map;

public class ActionQuitFieldsScreen extends LinkedAction {

    /**
     * Forward gates retroalimentation and the next item, next section and finalize checks;
     * backward only leads back to sections, item lists or suspend/cancel.
     */
    public enum Direction {
        DIRECTION_FORWARD, DIRECTION_BACKWARD
    }

    /**
     * Set only by loadNextItem and read by goToNextItem; stays null when no later unfilled item
     * exists.
     */
    private Item nextItem;

    private FieldHistoricalService fieldHistoricalService;
    private ItemService itemService;
    private Direction direction;
    /**
     * Forwarded as the second constructor argument of ActionFinalizeActivityTask1PrePhotos in
     * finalizeActivity.
     */
    private boolean someScreenWasShowed;
    private FeatureToggle featureToggle;
    /**
     * False unless the setter is called before doAction; read only by the new UI flow, where it
     * overrides every other decision.
     */
    private boolean mustBackToSectionsAndConference;

    /**
     * Created once in the constructor; mustGoToNextSection and goToNextSection build their own
     * local SectionService instead of using this one.
     */
    protected SectionService sectionService;

    public ActionQuitFieldsScreen(Activity activity, Direction direction,
                                  boolean someScreenWasShowed) {
        super(activity, true);
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));
        sectionService = new SectionService(activity);
        itemService = new ItemService(activity);
        this.direction = direction;
        this.someScreenWasShowed = someScreenWasShowed;
        // The toggle is read once here, so doAction uses the value from construction time.
        this.featureToggle = new FeatureToggleService(getActivity()).getFeatureToggle();
        fieldHistoricalService = new FieldHistoricalService(getActivity());
    }

    /**
     * Flow for the new interface. With the override flag set, it always goes to the sections list.
     * Forward runs retroalimentation, then either the item path or the no-item path; the no-item
     * path ends in the sections list when more than one section is visible or the service asks for
     * it, else it finalizes or cancels. Backward reloads item lists, or with sections and no items
     * it suspends/cancels when there is exactly one section and shows the sections list otherwise.
     */
    private void laRepublicaUIVersionFlow() {
        if (mustBackToSectionsAndConference) {
            goToSections(true);
        } else {
            switch (direction) {
                case DIRECTION_FORWARD:
                    executeRetroalimentationOnFinalizeItem();
                    if (isUsingItems()) {
                        if (mustGoToNextItem()) {
                            goToNextItem();
                        } else {
                            // Reached only when no later unfilled item exists; with item
                            // completion mode 1 the next-section and finalize checks run before
                            // falling back to the item lists.
                            if (sectionMustFillOnlyOneItem()) {
                                if (mustGoToNextSection()) {
                                    goToNextSection();
                                } else if (mustFinalizeActivity()) {
                                    // Consultation activities are cancelled through
                                    // ActionCancelActivityTask instead of being finalized; the
                                    // same pattern repeats in every finalize branch.
                                    if (isConsultationActivity()) {
                                        cancelActivityTask();
                                    } else {
                                        finalizeActivity(false);
                                    }
                                } else {
                                    flowWithItems();
                                }
                            } else {
                                flowWithItems();
                            }
                        }
                    } else {
                        if (mustGoToNextSection()) {
                            goToNextSection();
                        } else if (mustFinalizeActivityTaskIfSectionIsActivityFinisherAndNotHasItems()) {
                            if (isConsultationActivity()) {
                                cancelActivityTask();
                            } else {
                                finalizeActivity(true);
                            }
                        } else if (mustFinalizeActivity()) {
                            if (isConsultationActivity()) {
                                cancelActivityTask();
                            } else {
                                finalizeActivity(false);
                            }
                        } else if (sectionService.thereAreMoreThanOneVisibleSection()) {
                            goToSections(true);
                        } else if (sectionService.mustBackToSectionsAndConference()) {
                            goToSections(true);
                        } else {
                            if (isConsultationActivity()) {
                                cancelActivityTask();
                            } else {
                                finalizeActivity(true);
                            }
                        }
                    }

                    break;
                case DIRECTION_BACKWARD:
                    if (isUsingItems()) {
                        flowWithItems();
                    } else {
                        // With exactly one section there is no other section to pick, so leaving
                        // backward offers suspend or cancel instead of the sections list.
                        if (TaskExecutionManager.getInstance().getCurrentSections().size() == 1) {
                            getResult().setNextAction(new ActionSuspendOrCancelActivity(getActivity()));
                        } else {
                            goToSections(false);
                        }
                    }

                    break;
            }
        }

        // Runs after every branch of this flow, including the override; oldUIVersionFlow does not
        // clear the current components.
        TaskExecutionManager.getInstance().setCurrentComponents(null);
    }

    /**
     * Flow for the old interface. Retroalimentation runs only when moving forward. Going backward
     * from a section opened by a section-type field returns to that other section before anything
     * else. Otherwise the item logic matches the new flow, and the no-item fallback is
     * flowWithoutItems instead of the sections list.
     */
    private void oldUIVersionFlow() {
        if (Direction.DIRECTION_FORWARD == direction) {
            executeRetroalimentationOnFinalizeItem();
        }

        if (mustGoBackToAnotherSection()) {
            goToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType();
        } else {
            if (isUsingItems()) {
                if (mustGoToNextItem()) {
                    goToNextItem();
                } else {

                    if (sectionMustFillOnlyOneItem()) {

                        if (mustGoToNextSection()) {
                            goToNextSection();
                        } else if (mustFinalizeActivity()) {
                            if (isConsultationActivity()) {
                                cancelActivityTask();
                            } else {
                                finalizeActivity(false);
                            }
                        } else {
                            flowWithItems();
                        }
                    } else {
                        flowWithItems();
                    }

                }
            } else {

                if (mustGoToNextSection()) {
                    goToNextSection();
                } else if (mustFinalizeActivityTaskIfSectionIsActivityFinisherAndNotHasItems()) {
                    if (isConsultationActivity()) {
                        cancelActivityTask();
                    } else {
                        finalizeActivity(true);
                    }
                } else if (mustFinalizeActivity()) {
                    if (isConsultationActivity()) {
                        cancelActivityTask();
                    } else {
                        finalizeActivity(false);
                    }
                } else {
                    flowWithoutItems();
                }
            }
        }
    }

    /**
     * Runs the retroalimentations for the current activity task and activity historical, passing
     * the manager itself; both flows call it before their navigation checks.
     */
    private void executeRetroalimentationOnFinalizeItem() {
        RetroalimentationService retroalimentationService = new RetroalimentationService(getActivity());
        retroalimentationService.executeRetroalimentations(TaskExecutionManager.getInstance().getCurrentActivityTask(), TaskExecutionManager.getInstance().getCurrentActivityHistorical(), 2, TaskExecutionManager.getInstance());
    }

    /**
     * getCurrentItem() is dereferenced before any flow runs, so a current item must be set when
     * this action executes.
     */
    @Override
    public void doAction() {
        TaskExecutionManager.getInstance().removeSectionFieldValuesNotAppliedYetOnItemsList(TaskExecutionManager.getInstance().getCurrentItem().getId());

        if (featureToggle.isEnableLaRepublicaInterface()) {
            laRepublicaUIVersionFlow();
        } else {
            oldUIVersionFlow();
        }
    }

    /**
     * Compares the section's item completion mode with 1; only then are the next-section and
     * finalize checks tried after an item when no next item exists.
     */
    private boolean sectionMustFillOnlyOneItem() {
        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
        return currentSection.getItemCompletionMode() == 1;
    }

    /**
     * True when the section collects items in mode 2 or the manager is in any of the item, group
     * or master group list modes.
     */
    private boolean isUsingItems() {
        return (TaskExecutionManager.getInstance().getCurrentSection().getCollectedItemsMode() == 2) || TaskExecutionManager.getInstance().isUsingItemList() || TaskExecutionManager.getInstance().isUsingGroupList() || TaskExecutionManager.getInstance().isUsingMasterGroupList();
    }

    /**
     * Only backward; depends on the manager recording that the current section was opened from a
     * section-type field.
     */
    private boolean mustGoBackToAnotherSection() {
        return Direction.DIRECTION_BACKWARD == direction
                && TaskExecutionManager.getInstance().currentSectionOpennedBySectionFieldType();
    }

    private void goToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType() {
        getResult().setNextAction(new ActionGoToSectionBeforeSelectItemOfAnotherSectionBySectionFieldType(getActivity()));
    }

    /**
     * Forward only; the decision itself is delegated to SectionService with the current section
     * and the manager.
     */
    private boolean mustGoToNextSection() {
        SectionService sectionService = new SectionService(getActivity());
        return Direction.DIRECTION_FORWARD == direction
                && sectionService.mustGoToNextSectionAfterFillAnItemOnSection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance());
    }

    /**
     * Besides answering, this loads nextItem when the section is set to move to the next item. For
     * example, with items [A, B, C], current A, B already filled and C not, nextItem becomes C and
     * the result is true.
     */
    private boolean mustGoToNextItem() {
        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
        if (Direction.DIRECTION_FORWARD == direction && currentSection.isMustGoToNextItem()) {
            loadNextItem(currentSection);
            return nextItem != null;
        }
        return false;
    }

    private void goToNextItem() {
        getResult().setNextAction(new ActionExecuteItem(getActivity(), nextItem, TaskExecutionManager.getInstance().getCurrentSection()));
    }

    /**
     * Finds the current item by id in the manager's item list, then scans the following positions
     * for the first item with no field historical for this section. If the list is null, the
     * current item is not found, or every later item is filled, nextItem is left unchanged.
     */
    private void loadNextItem(Section currentSection) {
        Item currentItem = TaskExecutionManager.getInstance().getCurrentItem();
        List<Item> itemsFromSectionToBeExecuted = TaskExecutionManager.getInstance().getItems();
        if (itemsFromSectionToBeExecuted != null) {
            Item item;
            for (int i = 0; i < itemsFromSectionToBeExecuted.size(); i++) {
                if (currentItem.getId() == itemsFromSectionToBeExecuted.get(i).getId()) {
                    int indexOfNextItem = i + 1;
                    while (indexOfNextItem < itemsFromSectionToBeExecuted.size()) {
                        item = itemsFromSectionToBeExecuted.get(indexOfNextItem);

                        // caso o item atual já foi preenchido ele vai para o próximo item que ainda não foi preenchido
                        boolean hasSomeHistoricalFromSectionAndItem = fieldHistoricalService.hasSomeHistoricalFromSectionAndItem(currentSection.getId(), item.getId(), TaskExecutionManager.getInstance());
                        if (!hasSomeHistoricalFromSectionAndItem) {
                            nextItem = item;
                            return;
                        }

                        indexOfNextItem++;
                    }
                }
            }
        }
    }

    /**
     * Asks the service for the section that follows the current one and passes the current section
     * along as the previous one. This branch also sets the result to clear the action stack, which
     * no other branch here does.
     */
    private void goToNextSection() {
        SectionService sectionService = new SectionService(getActivity());
        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
        Section nextSection =
                sectionService.getSectionToBeExecutedAfterSection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance());
        getResult().setNextAction(new ActionExecuteSection(getActivity(), nextSection, currentSection));
        getResult().setClearActionStack(true);
    }

    /**
     * Forward only; the decision is delegated to the field-level SectionService.
     */
    private boolean mustFinalizeActivity() {
        return Direction.DIRECTION_FORWARD == direction
                && sectionService.mustFinalizeActivityAfterFillAnItemOnSection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance());
    }

    /**
     * The boolean is forwarded to setDontExecuteActivityFinisherSectionOnFinalizeActivityTask;
     * callers pass true from the finisher-section and no-section-list branches and false after
     * mustFinalizeActivity.
     */
    private void finalizeActivity(boolean goToNextMandatorySectionsOrfinalizeActivityTaskExecutingActivityFinisherSection) {
        ActionFinalizeActivityTask1PrePhotos finalizeActivityTask1PrePhotos =
                new ActionFinalizeActivityTask1PrePhotos(getActivity(), someScreenWasShowed);
        finalizeActivityTask1PrePhotos.setDontExecuteActivityFinisherSectionOnFinalizeActivityTask(goToNextMandatorySectionsOrfinalizeActivityTaskExecutingActivityFinisherSection);
        getResult().setNextAction(finalizeActivityTask1PrePhotos);
    }

    /**
     * Depois de fazer um fluxo que não usa itens...
     * Se a tarefa for acelerada ele tenta ir para a próxima seção (se houver) senão ele tenta ir para o flow de fotos... se não tiver ele finaliza a tarefa
     * Se não existe seção acelerada ele segue o fluxo normal de voltar para a lista de seções/atividades/etc...
     */
    protected void flowWithoutItems() {
        // The accelerated path applies only when moving forward; backward always takes the
        // list-return branch below.
        if (Direction.DIRECTION_FORWARD == direction && TaskExecutionManager.getInstance().getCurrentActivityTask().isAccelerated()) {
            if (sectionService.hasNextSection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance().getCurrentSections())) {
                goToNextMandatorySectionOrSectionsList();
            } else {
                if (TaskExecutionManager.getInstance().getCurrentActivityTask().isTakePhotos()) {
                    getResult().setNextAction(new ActionPhotoFlow(getActivity()));
                } else {
                    // Passes true where finalizeActivity passes someScreenWasShowed, so this path
                    // ignores that field.
                    getResult().setNextAction(new ActionFinalizeActivityTask1PrePhotos(getActivity(), true));
                }
            }
        } else {
            if (TaskExecutionManager.getInstance().isUsingSectionList()) {
                goToSections(false);
            } else {
                getResult().setNextAction(new ActionBackToActivities(getActivity()));
            }
        }
    }

    /**
     * With collected-items mode 2, or mode 1 when the section already has historicals, it shows
     * the collected items. Otherwise the outcome depends on the screen type: fields screens
     * navigate through goToItems, and items screens reload their list in place. Any other activity
     * type gets no next action from this method.
     */
    private void flowWithItems() {
        Section currentSection = TaskExecutionManager.getInstance().getCurrentSection();
        if (currentSection.getCollectedItemsMode() == 2
                || (currentSection.getCollectedItemsMode() == 1 && hasCollectedItems())) {

            goToCollectedItems();

        } else {

            if (getActivity() instanceof ActivityFieldsNew || getActivity() instanceof ActivityFieldsMD) {
                goToItems();
            } else if (getActivity() instanceof ActivityItemsNew) {
                final ActivityItemsNew activityItems = (ActivityItemsNew) getActivity();
                // The reload is queued on the items screen's handler instead of running inline,
                // and no next action is set, so the current screen stays open.
                activityItems.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        activityItems.loadListOrGridView(TaskExecutionManager.getInstance().getCurrentTask());
                    }
                });
            } else if (getActivity() instanceof ActivityItemsMD) {
                final ActivityItemsMD activityItems = (ActivityItemsMD) getActivity();
                activityItems.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        activityItems.getItemsFragment().loadMasterGroups(true);
                    }
                });
            }

        }
    }

    /**
     * When a search text is stored, it clears the text and replaces the stored search result with
     * the result of a query of type 1 with null keywords. In every case the current activity is
     * finished and the collected items view mode is opened.
     */
    private void goToCollectedItems() {
        TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

        Section currentSection = taskExecutionManager.getCurrentSection();

        if (!TextUtils.isEmpty(taskExecutionManager.getValueToFindOnItemsSearch())) {
            // limpar o campo de pesquisa por itens
            taskExecutionManager.setValueToFindOnItemsSearch("");

            Task currentTask = taskExecutionManager.getCurrentTask();
            MasterGroup currentMasterGroup = taskExecutionManager.getCurrentMasterGroup();
            ItemGroup currentItemGroup = taskExecutionManager.getCurrentItemGroup();

            ItemQuery itemQuery = new ItemQuery();
            itemQuery.setQueryType(1);
            itemQuery.setSearchKeywords(null);
            taskExecutionManager.setCurrentItemsSearchResult(
                    itemService.searchItems(itemQuery, currentTask, currentSection, currentMasterGroup, currentItemGroup, taskExecutionManager).getQueryResult());
        }

        getResult().setFinishActivity(true);
        getResult().setNextAction(new ActionManageCollectedItemsViewMode(getActivity(), null, ActionManageCollectedItemsViewMode.VIEW_MODE_COLLECTED_ITEMS));
    }

    /**
     * Finishes the current activity. The Material Design fields screen always goes to
     * ActionShowItemsMD; the other screens pick an action from the list mode and search state.
     */
    private void goToItems() {
        TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

        getResult().setFinishActivity(true);
        if (getActivity() instanceof ActivityFieldsMD) {
            getResult().setNextAction(new ActionShowItemsMD(getActivity()));
        } else {
            // Posso ir para o próximo item ?
            if (taskExecutionManager.getCurrentSection().isMustGoToNextItem()
                    && itemService.isQuantityItemsIsGreaterThanOne(taskExecutionManager.getCurrentItemGroup(),
                    taskExecutionManager.getCurrentSection(), taskExecutionManager.getCurrentTask().getId(),
                    taskExecutionManager.getCurrentTask().getLocationId())) {

                // The checks below run after this one and may also set a next action, so this
                // action only takes effect when none of them sets one.
                getResult().setNextAction(new ActionExecuteItemsGroup(getActivity()));

            }
            // With no search text, the next action follows the list mode: item list → items group,
            // group list → master group, master group list → the current section, section list →
            // sections, otherwise activities.
            if ((getActivity() instanceof ActivityFieldsNew) && TextUtils.isEmpty(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch())) {

                if (TaskExecutionManager.getInstance().isUsingItemList()) {

                    getResult().setNextAction(new ActionExecuteItemsGroup(getActivity()));

                } else if (TaskExecutionManager.getInstance().isUsingGroupList()) {

                    getResult().setNextAction(new ActionExecuteMasterGroup(getActivity()));

                } else if (TaskExecutionManager.getInstance().isUsingMasterGroupList()) {
                    getResult().setNextAction(new ActionExecuteSection(getActivity(),
                            taskExecutionManager.getCurrentSection()));

                } else if (TaskExecutionManager.getInstance().isUsingSectionList()) {

                    getResult().setNextAction(new ActionBackToSections(getActivity()));

                } else {
                    getResult().setNextAction(new ActionBackToActivities(getActivity()));
                }
            } else if ((getActivity() instanceof ActivityFieldsNew)
                    && taskExecutionManager.getCurrentActivityTask().isAccelerated() && !TextUtils.isEmpty(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch())) {
                // se a tarefa é acelerada e estava fazendo uma pesquisa ele volta para a tela de pesquisa depois de finalizar um item
                getResult().setNextAction(new ActionSearchItems(getActivity()));
            }
        }
    }

    /**
     * Vai para a próxima seção obrigatória se houver, senão vai para a lista de seções
     */
    private void goToNextMandatorySectionOrSectionsList() {
        // If there is no later mandatory section, the sections list is shown without setting its
        // only-one-register option, unlike goToSections.
        Section nextMandatorySection =
                sectionService.getNextMandatorySection(TaskExecutionManager.getInstance().getCurrentSection(), TaskExecutionManager.getInstance().getCurrentSections());
        if (nextMandatorySection != null) {
            getResult().setNextAction(new ActionExecuteSection(getActivity(), nextMandatorySection));
        } else {
            ActionShowSections actionShowSections = new ActionShowSections(getActivity());
            getResult().setNextAction(actionShowSections);
        }
    }

    private boolean hasCollectedItems() {
        // True only when the section's historicals map is non-null and non-empty; a null map
        // counts as no collected items.
        Map<String, Map<Long, FieldHistorical>> fieldHistoricalsData =
                FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(TaskExecutionManager.getInstance().getCurrentSection().getId(), TaskExecutionManager.getInstance());
        return (fieldHistoricalsData != null && !fieldHistoricalsData.isEmpty());
    }

    private boolean isConsultationActivity() {
        return TaskExecutionManager.getInstance().getCurrentActivityTask().isConsultation();
    }

    private void cancelActivityTask() {
        getResult().setNextAction(new ActionCancelActivityTask(getActivity(), false));
    }

    private boolean mustFinalizeActivityTaskIfSectionIsActivityFinisherAndNotHasItems() {
        boolean isActivityFinisherSection = TaskExecutionManager.getInstance().getCurrentSection().isActivityFinisher();

        // se o usuário está preenchendo seções de levantamento dentro da atividade, não tem que finalizar a atividade mesmo que seja a seção finalizadora
        boolean isGroupList = TaskExecutionManager.getInstance().isUsingMasterGroupList() || TaskExecutionManager.getInstance().isUsingGroupList() || TaskExecutionManager.getInstance().isUsingItemList();

        // Applies only when moving forward.
        return Direction.DIRECTION_FORWARD == direction && isActivityFinisherSection && !isGroupList;
    }

    /**
     * Vai para a lista de seções
     * @param showOnlyOneRegister Somente uma se caso a atividade só tem uma seção
     */
    private void goToSections(boolean showOnlyOneRegister) {
        ActionShowSections actionShowSections = new ActionShowSections(getActivity());
        // Callers pass true on forward or override paths and false when going back or returning
        // from flowWithoutItems.
        actionShowSections.setShowSectionsListWithOnlyOneRegister(showOnlyOneRegister);
        getResult().setNextAction(actionShowSections);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }

    /**
     * Must be called before doAction to have any effect; oldUIVersionFlow never reads the flag.
     */
    public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
        this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
    }
}
