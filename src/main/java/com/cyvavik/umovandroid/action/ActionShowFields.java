/*
 * Builds and shows one page of fields for the current section of a task execution, as an undoable
 * step in a chain of linked actions. doAction first loads the section's fields, or a random subset
 * in quiz mode. It keeps the fields of the current page, creates components holding their stored
 * answers and runs the pre-field expressions. It then sets an intent for the fields screen, opens
 * a lone URL field in a Chrome custom tab, or marks the page as skipped and chains the next action
 * by flow direction. State is shared through the TaskExecutionManager, FieldsPagesManager and
 * ExpressionsController singletons; saveStateForRestore captures their page, components and
 * editable field ids so undoAction can put them back.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.TTSection;
import com.cyvavik.umovandroid.component.chromecustomtabs.TTChromeCustomTab;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMedia;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaCarousel;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaPDFNew;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.ValueExpressionService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Instances are created per page, and the field lists, components and page flags below are filled
 * during doAction, so the getters return null or defaults before it runs.
 */
public class ActionShowFields extends LinkedAction {

    /**
     * Direction of navigation; skipCurrentPage uses it to decide whether a page with nothing to
     * show chains forward (next page, save or delete) or back (previous page or cancel).
     */
    public static final byte MODE_GOING_FORWARD = 1;
    public static final byte MODE_GOING_BACK = 2;

    /**
     * Page number matched against Field.getPage(); the skipped-page scan in
     * filterFieldsForCurrentPage counts pages from 1.
     */
    private int page;

    private byte flowMode;
    private boolean someScreenWasShowed;
    /**
     * Set only by initFieldsScreen when no component must be shown; doAction reads it afterwards
     * to record the page as skipped and chain onward.
     */
    private boolean skipCurrentPage;
    /**
     * Filled only by checkNextAndPreviousItems for the new UI; both stay false when there is no
     * item list or fewer than two items.
     */
    private boolean hasPreviousItem;
    private boolean hasNextItem;

    private FieldHistoricalService fieldHistoricalService;

    private List<Field> allFields;

    private List<Field> currentPageFields;

    /**
     * Snapshot taken by saveStateForRestore and written back by undoAction.
     */
    private int backupOfPreviousPage;
    private List<TTComponent> backupOfPreviousComponents;
    private List<TTComponent> components;
    private long[] backupOfCurrentFieldsIds;
    /**
     * Computed by filterFieldsForCurrentPage; both false means a single-page section, which
     * mustOpenMultimediaUrlOnChromeTab requires.
     */
    private boolean hasNextPage;
    private boolean hasPreviousPage;

    /**
     * Set by verifyWebViewOrImageFullScreenMode, and only when the page ends up with exactly one
     * component.
     */
    private boolean mustOpenMultimediaURLFieldAsStaticHtml;
    private boolean hasOnlyOneMultimediaURLFieldOpenInAppOnPage;
    private TTComponent multimediaUrlToOpenOnChromeTab;
    private boolean mustBackToSectionsAndConference;
    private Section section;

    /**
     * someScreenShowed tells whether an earlier page was actually displayed; without it,
     * filterFieldsForCurrentPage never reports a previous page and going back chains nothing.
     */
    public ActionShowFields(Activity action, int page, byte flowMode, boolean someScreenShowed, Section section) {
        super(action, false);

        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));

        this.page = page;
        this.flowMode = flowMode;

        this.someScreenWasShowed = someScreenShowed;

        this.fieldHistoricalService = new FieldHistoricalService(action);
        this.section = section;
    }

    public int getPage() {
        return page;
    }

    public byte getFlowMode() {
        return flowMode;
    }

    @Override
    public void doAction() {
        // When the device must turn on automatic time and time zone, only that message action is
        // chained and no fields are loaded.
        PhoneParametersService phoneParametersService = new PhoneParametersService(getActivity());

        if (phoneParametersService.mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings()) {
            getResult().setNextAction(new ActionShowAutomaticTimeZoneAndDateAndTimeMessage(getActivity()));
        } else {
            // Clears the manager's components before building, so components of the previously
            // shown page are not left there while this page is built.
            TaskExecutionManager.getInstance().setCurrentPage(page);
            TaskExecutionManager.getInstance().setCurrentComponents(null);

            // Order matters: loadFields fills allFields, the filter builds currentPageFields from
            // it, and profile fields are hidden before components are created from those fields.
            loadFields();
            filterFieldsForCurrentPage();
            hideProfileFieldsForNotVisitorAgent();

            if (createComponentsAndLoadAnswersToFields()) {
                // Empty section components are dropped before expressions run, so expressions and
                // the visibility check only see the remaining ones.
                removeTTSectionComponentsWithoutValue();
                executeExpressions();
            } else {
                getResult().setUndo(true);
            }

            // Skipped pages are recorded so that later pages ignore them when deciding whether a
            // previous page exists.
            if (skipCurrentPage) {
                FieldsPagesManager.getInstance().addSkippedPage(page);
                skipCurrentPage();
            } else {
                FieldsPagesManager.getInstance().removeSkippedPage(page);
                FieldsPagesManager.getInstance().setLastVisiblePage(page);
            }
        }
    }

    @Override
    public void undoAction() {
        // Restores the manager's components and page, then the controller's editable field ids,
        // from the snapshot taken by saveStateForRestore.
        TaskExecutionManager.getInstance().setCurrentComponents(backupOfPreviousComponents);
        TaskExecutionManager.getInstance().setCurrentPage(backupOfPreviousPage);
        ExpressionsController.getInstance(getActivity()).setCurrentEditableFieldsIds(backupOfCurrentFieldsIds, TaskExecutionManager.getInstance());

    }

    @Override
    public void saveStateForRestore() {
        backupOfPreviousPage = TaskExecutionManager.getInstance().getCurrentPage();
        backupOfPreviousComponents = TaskExecutionManager.getInstance().getCurrentComponents();
        backupOfCurrentFieldsIds = ExpressionsController.getInstance(getActivity()).getCurrentFieldsIds();
    }

    /**
     * Pre-field expressions run inside a database transaction unless executeWithTransaction says
     * otherwise.
     */
    private ExpressionsFlow executeExpressionsWithOrWithoutTransaction() {
        if (executeWithTransaction()) {
            return executeExpressionsWithTransaction();
        } else {
            return executeExpressionsWithoutTransaction();
        }
    }

    private ExpressionsFlow executeExpressionsWithoutTransaction() {
        return ExpressionsController.getInstance(getActivity()).executePreFieldExpressions(TaskExecutionManager.getInstance());
    }

    /**
     * The finally block always ends the transaction, but it is marked successful only when
     * executePreFieldExpressions returns normally; an exception skips setTransactionSuccessful and
     * still propagates.
     */
    private ExpressionsFlow executeExpressionsWithTransaction() {
        ExpressionsFlow flow;

        try {
            DataBaseManager.getInstance(getActivity()).beginDatabaseTransaction();

            flow = ExpressionsController.getInstance(getActivity()).executePreFieldExpressions(TaskExecutionManager.getInstance());

            DataBaseManager.getInstance(getActivity()).setTransactionSuccessful();
        } finally {
            DataBaseManager.getInstance(getActivity()).endDataBaseTransaction();
        }
        return flow;

    }

    /**
     * Returns false when the current activity task has a linear distance value expression, so such
     * tasks run their expressions outside a transaction.
     */
    private boolean executeWithTransaction() {
        ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
        return !(new ValueExpressionService(getActivity()).existsLinearDistanceValueExpression(activityTask.getId()));

    }

    /**
     * Registers the ids of the current page's fields as editable, then acts on the flow code: 3
     * aborts and shows a message, 2 shows a message and builds the screen once it is dismissed, 1
     * builds the screen at once; any other code builds nothing and leaves skipCurrentPage false.
     */
    private void executeExpressions() {
        long[] fieldIds = new long[currentPageFields.size()];
        for (int i = 0; i < currentPageFields.size(); i++) {
            fieldIds[i] = currentPageFields.get(i).getId();
        }

        ExpressionsController.getInstance(getActivity()).setCurrentEditableFieldsIds(fieldIds, TaskExecutionManager.getInstance());
        ExpressionsFlow flow = executeExpressionsWithOrWithoutTransaction();

        // Abort path: clears incomplete section, subgroup and item state and marks the result for
        // undo before showing the message.
        if (flow.getFlow() == 3) {
            ExecutionStateService executionStateService = new ExecutionStateService(getActivity());
            executionStateService.clearIncompleteSectionSubgroupAndItemInformation();

            getResult().setUndo(true);

            // Passed to the dismiss behavior: 1 when the flow asks to clear the fields of the last
            // shown page, otherwise 0.
            int backPressedAction = 0;
            if (flow.isClearFieldsOfLastShowedPage()) {
                backPressedAction = 1;
            }

            getResult().setMessage(flow.getMessage(), new DialogDismissBehaviorOnActivityFields(getActivity(), backPressedAction, null, false), flow.isShowMessageAsToast());

        } else if (flow.getFlow() == 2) {
            // The screen is built only from the dismiss callback, so initFieldsScreen runs after
            // the user closes the message rather than during doAction.
            getResult().setMessage(new ActionMessage(null, flow.getMessage(), flow.isShowMessageAsToast() ? ActionMessageType.TOAST : ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {
                @Override
                public void onMessageDismissed(boolean showAgain) {
                    initFieldsScreen();
                }
            }));
        } else if (flow.getFlow() == 1) {
            initFieldsScreen();

        }
    }

    /**
     * Multimedia without content is hidden first so it does not count as visible; if nothing is
     * left to show, the page is flagged for skipping instead of being displayed.
     */
    private void initFieldsScreen() {
        removeMultimediaComponentsWithoutValue();

        if (thereIsVisibleComponentsToShow()) {
                initRealTimeExpressions();
                verifyWebViewOrImageFullScreenMode();
                showFieldsScreen();
        } else {
            skipCurrentPage = true;
        }
    }

    /**
     * Applies only to a page with exactly one component: it records its full-screen and
     * static-HTML flags (subtype "H", any case), forces images to full screen, and stores a
     * one-element list with that component in the manager.
     */
    private void verifyWebViewOrImageFullScreenMode() {
        if (components != null && components.size() == 1) {
            TTComponent component = components.get(0);
            hasOnlyOneMultimediaURLFieldOpenInAppOnPage = component.isFieldFullScreen();
            mustOpenMultimediaURLFieldAsStaticHtml = component.getField().getSubType().equalsIgnoreCase("H");
            if (component.isMultimediaImage()) {
                component.setFieldFullScreenMode(true);
            }

            TaskExecutionManager.getInstance().setCurrentComponents(Arrays.asList(component));
        }
    }

    /**
     * In quiz mode the section's fields are trimmed to visible, editable ones and a random subset
     * becomes allFields; otherwise every field of the section does.
     */
    private void loadFields() {
        FieldService fieldService = new FieldService(getActivity());

        List<Field> sectionFields = fieldService.filterFieldsOfSection(TaskExecutionManager.getInstance().getCurrentActivityFields(), section);

        if (section.isQuizMode()) {
            removeInvisibleAndUneditableFieldsForQuizSection(sectionFields);
            loadRandomFields(sectionFields, section.getNumberFieldsQuiz());
        } else {
            allFields = sectionFields;
        }


    }

    /**
     * After a removal, i is decremented so the element that shifted into position i is checked
     * too.
     */
    private void removeInvisibleAndUneditableFieldsForQuizSection(List<Field> sectionFields) {
        for (int i = 0; i < sectionFields.size(); i++) {
            Field field = sectionFields.get(i);
            if (!field.isVisible() || !field.isEditable()) {
                sectionFields.remove(i);
                i--;
            }
        }
    }

    /**
     * Shuffles the given list in place. For example, with 10 fields and a quiz number of 3,
     * allFields holds the first 3 visible, editable fields in shuffled order; with a quiz number
     * of 10 or more, the whole shuffled list is used. The number must not be null, since the
     * comparison unboxes it.
     */
    protected void loadRandomFields(List<Field> sectionFields, Integer fieldQuizNumber) {
        Collections.shuffle(sectionFields);
        if (fieldQuizNumber < sectionFields.size()) {
            allFields = new ArrayList<>();
            for (int i = 0; allFields.size() < fieldQuizNumber && i < sectionFields.size(); i++) {
                Field f = sectionFields.get(i);
                if (f.isVisible() && f.isEditable())
                    allFields.add(f);
            }
        } else {
            allFields = sectionFields;
        }
    }


    /**
     * In quiz mode every field is put on the current page whatever its page number, so both page
     * flags stay false.
     */
    private void filterFieldsForCurrentPage() {
        currentPageFields = new ArrayList<>();
        hasNextPage = false;
        hasPreviousPage = false;

        for (Field f : allFields) {
            if (section.isQuizMode() || f.getPage() == page) {
                currentPageFields.add(f);
            } else if (f.getPage() > page) {
                hasNextPage = true;
            } else if (f.getPage() < page && someScreenWasShowed) {
                Set<Integer> skippedPages = FieldsPagesManager.getInstance().getSkippedPages();
                for (int i = 1; i <= (page - 1); i++) {
                    if (!skippedPages.contains(i)) {
                        hasPreviousPage = true;
                    }
                }
            }
        }
    }

    /**
     * Only non-visitor agents get the profile login and password fields hidden, by clearing
     * visibility on the Field objects themselves before components are built.
     */
    private void hideProfileFieldsForNotVisitorAgent() {
        if (new AgentService(getActivity()).getCurrentAgent().getLoginType() != LoginType.VISITOR) {
            for (Field field : currentPageFields) {
                if (field.getStructuralFunction() == FieldStructuralFunctionsType.PROFILE_LOGIN_STRUCTURAL_FUNCTION) {
                    field.setVisible(false);
                }
                if (field.getStructuralFunction() == FieldStructuralFunctionsType.PROFILE_PASSWORD_STRUCTURAL_FUNCTION) {
                    field.setVisible(false);
                }
            }
        }
    }

    /**
     * The index advances only when nothing is removed, because a removal shifts the next component
     * into position i.
     */
    private void removeTTSectionComponentsWithoutValue() {
        int i = 0;
        while (i < components.size()) {
            TTComponent component = components.get(i);
            if ((component instanceof TTSection)
                    && !component.hasValidContent()) {
                components.remove(i);
            } else {
                i++;
            }
        }

    }

    /**
     * Single media and carousels without valid content are hidden rather than removed, so they
     * stay in the list; PDF components are left as they are.
     */
    private void removeMultimediaComponentsWithoutValue() {
        for (TTComponent component : components) {
            if (!(component instanceof TTMultiMediaPDFNew) && (component instanceof TTMultiMedia || component instanceof TTMultiMediaCarousel)) {
                if (!component.hasValidContent()) {
                    component.setVisible(false);
                }
            }
        }

    }

    /**
     * Components are put in the manager before stored answers are loaded into them. This method
     * always returns true, so doAction goes on to the expression step.
     */
    private boolean createComponentsAndLoadAnswersToFields() {
        FieldService fieldService = new FieldService(getActivity());

        components = fieldService.createComponentsForFields(currentPageFields, FieldsPagesManager.getInstance());
        TaskExecutionManager.getInstance().setCurrentComponents(components);

        fieldHistoricalService.loadHistoricalsIntoComponents(components, TaskExecutionManager.getInstance());

        return true;
    }

    /**
     * Returns true at the first component whose mustShow is true; an empty list gives false.
     */
    private boolean thereIsVisibleComponentsToShow() {
        for (TTComponent component : components) {
            if (component.mustShow()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Forward: next page if any; otherwise a consultation section is cancelled with data deletion
     * and any other section is saved. Back: the previous page only when a screen was shown;
     * otherwise the item is cancelled, with data deletion for consultation sections.
     */
    private void skipCurrentPage() {
        if (flowMode == MODE_GOING_FORWARD) {
            if (getHasNextPage()) {
                ActionActivityFieldsNextPage actionActivityFieldsNextPage = new ActionActivityFieldsNextPage(getActivity(), page, someScreenWasShowed);
                actionActivityFieldsNextPage.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
                getResult().setNextAction(actionActivityFieldsNextPage);
            } else {
                if (section.isConsultationSection()) {
                    ActionCancelItem actionCancelItem = new ActionCancelItem(getActivity(), TaskExecutionManager.getInstance().getCurrentItem(), ActionCancelItem.MODE_DELETE_DATA, section);
                    actionCancelItem.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
                    getResult().setNextAction(actionCancelItem);

                } else {
                    ActionActivityFieldsSave actionActivityFieldsSave = new ActionActivityFieldsSave(getActivity(), page, someScreenWasShowed);
                    actionActivityFieldsSave.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
                    getResult().setNextAction(actionActivityFieldsSave);
                }
            }
        } else if (flowMode == MODE_GOING_BACK) {
            if (hasPreviousPage) {
                // With a previous page but no screen shown before, no next action is set here.
                if (someScreenWasShowed) {
                    ActionActivityFieldsBackToPreviousPage actionActivityFieldsBackToPreviousPage = new ActionActivityFieldsBackToPreviousPage(getActivity(), page);
                    getResult().setNextAction(actionActivityFieldsBackToPreviousPage);
                }
            } else {
                ActionCancelItem actionCancelItem;
                if (section.isConsultationSection()) {
                    actionCancelItem = new ActionCancelItem(getActivity(), TaskExecutionManager.getInstance().getCurrentItem(), ActionCancelItem.MODE_DELETE_DATA, section);
                } else {
                    actionCancelItem = new ActionCancelItem(getActivity(), TaskExecutionManager.getInstance().getCurrentItem(), section);
                }
                actionCancelItem.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
                getResult().setNextAction(actionCancelItem);

            }
        }
    }

    private boolean getHasNextPage() {
        return this.hasNextPage;
    }

    private void initRealTimeExpressions() {
        for (TTComponent component : components) {
            component.setExpressionsController(ExpressionsController.getInstance(getActivity()));
        }
    }

    /**
     * For example, with 3 items and current index 0, hasPreviousItem is false and hasNextItem is
     * true. With a null list or a single item, the flags keep their earlier values.
     */
    private void checkNextAndPreviousItems() {
        if (TaskExecutionManager.getInstance().getItems() == null) {
            return;
        }

        int itemQuantity = TaskExecutionManager.getInstance().getItems().size();

        if (itemQuantity > 1) {
            int currentItemIndex = TaskExecutionManager.getInstance().getCurrentItemIndex();

            hasPreviousItem = false;
            if (currentItemIndex - 1 >= 0) {
                hasPreviousItem = true;
            }

            hasNextItem = false;
            if (currentItemIndex + 1 < TaskExecutionManager.getInstance().getItems().size()) {
                hasNextItem = true;
            }
        }
    }

    /**
     * On the Chrome tab path no fields intent is set; the URL is opened and the item or the
     * section is cancelled right away.
     */
    private void showFieldsScreen() {
        if (mustOpenMultimediaUrlOnChromeTab()) {
            openUrlOnChromeTab();
            if (TaskExecutionManager.getInstance().isUsingItemList()) {
                cancelItem();
            } else {
                cancelSection();
            }

        } else {
            if (isOldUIVersion()) {
                getResult().setIntent(createIntentForActivityFieldsOldUI());
            } else {
                getResult().setIntent(createIntentForActivityFieldsNewUI());
            }
        }
    }

    /**
     * Removes the stored answers of the current item and section, then clears the execution state
     * that depended on them.
     */
    private void cancelItem() {
        TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

        ItemService itemService = new ItemService(getActivity());
        itemService.removeHistoricalsFromItemAndCurrentSection(taskExecutionManager.getCurrentItem(), taskExecutionManager, section);

        FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getActivity());
        fieldHistoricalService.clearExecutionAfterRemoveFieldHistorical(getActivity(), taskExecutionManager.getCurrentItem(), section, TaskExecutionManager.getInstance());
    }

    private void cancelSection() {
        SectionService sectionService = new SectionService(getActivity());
        sectionService.cancelSection(section, TaskExecutionManager.getInstance());
    }

    /**
     * The tab is initialized on the calling thread, and only its run is posted to the UI thread.
     */
    private void openUrlOnChromeTab() {
        final TTChromeCustomTab customTab = new TTChromeCustomTab(getActivity(), multimediaUrlToOpenOnChromeTab.getAnswer());
        customTab.initialize();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customTab.run();
            }
        });
    }

    /**
     * True only for a single-page section whose lone full-screen component is a multimedia URL; as
     * a side effect it stores that component for openUrlOnChromeTab.
     */
    private boolean mustOpenMultimediaUrlOnChromeTab() {
        if (!hasPreviousPage && !hasNextPage) {
            if (hasOnlyOneMultimediaURLFieldOpenInAppOnPage) {
                // Reads the list stored by verifyWebViewOrImageFullScreenMode, which holds one
                // component whenever the flag above is true.
                TTComponent component = TaskExecutionManager.getInstance().getCurrentComponents().get(0);
                if (component.isMultimediaURL()) {
                    multimediaUrlToOpenOnChromeTab = component;
                    return true;
                }
            }
        }
        return false;
    }

    private Intent createIntentForActivityFieldsOldUI() {
        // CLEAR_TOP reuses an existing fields screen in the task instead of stacking another one
        // on top of it.
        Intent intent = new Intent(getActivity(), ActivityFieldsNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("com.cyvavik.umovandroid.view.HasNextPage", hasNextPage);
        intent.putExtra("com.cyvavik.umovandroid.view.HasPreviousPage", hasPreviousPage);
        intent.putExtra("com.cyvavik.umovandroid.view.CurrentPage", page);

        return intent;
    }

    private Intent createIntentForActivityFieldsNewUI() {
        // Item flags are needed only by the new UI, so they are computed here and not in doAction.
        checkNextAndPreviousItems();

        Intent intent = new Intent(getActivity(), ActivityFieldsMD.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.hasNextPage", hasNextPage);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.hasPreviousPage", hasPreviousPage);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.hasNextItem", hasNextItem);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.hasPreviousItem", hasPreviousItem);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.currentPage", page);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.mustBackToSectionsAndConference", mustBackToSectionsAndConference);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.hasOnlyOneMultimediaURLFieldOpenInAppOnPage", hasOnlyOneMultimediaURLFieldOpenInAppOnPage);
        intent.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.mustOpenMultimediaURLFieldAsStaticHtml", mustOpenMultimediaURLFieldAsStaticHtml);

        return intent;
    }

    /**
     * @return {@code true}, if must use the old UI.
     */
    private boolean isOldUIVersion() {
        FeatureToggleService featureToggleService = new FeatureToggleService();
        return featureToggleService.getFeatureToggle().isOldUIVersion();
    }

    /**
     * Returns the list held by this action, not a copy.
     */
    public List<Field> getAllFields() {
        return allFields;
    }

    /**
     * Passed on to every next action created in skipCurrentPage and sent to the new UI as an
     * intent extra.
     */
    public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
        this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
    }
}
