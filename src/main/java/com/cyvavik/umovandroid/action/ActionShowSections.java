/*
 * Decides how the current activity's sections are presented: it delegates to another action when a
 * toggle enables that interface, otherwise it opens a section directly or launches a sections list
 * screen. Without delegation, sections come from the constructor or are loaded from the current
 * activity task, and are stored as the current sections in TaskExecutionManager. With
 * showSectionsListWithOnlyOneRegister set, the list is always shown. Otherwise a single visible
 * section runs at once; when automatic execution is requested, the section the service picks runs
 * instead, falling back to the list. saveStateForRestore and undoAction save and restore the
 * current sections and the section-list flag.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.view.ActivitySectionsNew;
import com.cyvavik.umovandroid.view.materialdesign.ActivitySectionsMD;

import java.util.List;

public class ActionShowSections extends LinkedAction {

    private SectionService sectionService;
    /**
     * Null means the sections are loaded from the current activity task in doAction.
     */
    protected DataResult<Section> sectionsResult;
    private List<Section> backupOfCurrentSections;
    private boolean backupOfUsingSectionListFlag;
    private FeatureToggle featureToggle;
    private boolean showSectionsListWithOnlyOneRegister;
    /**
     * Both option flags default to false and take effect only if their setters are called before
     * execute.
     */
    private boolean mustExecuteAutomaticSection;

    public ActionShowSections(Activity activity, DataResult<Section> sectionsResult) {
        super(activity, true);

        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));

        this.sectionsResult = sectionsResult;
        this.featureToggle = new FeatureToggleService().getFeatureToggle();

        this.sectionService = new SectionService(getActivity());
    }

    public ActionShowSections(Activity activity) {
        this(activity, null);
    }

    @Override
    public void saveStateForRestore() {

        backupOfCurrentSections = TaskExecutionManager.getInstance().getCurrentSections();
        backupOfUsingSectionListFlag = TaskExecutionManager.getInstance().isUsingSectionList();
    }

    @Override
    public void undoAction() {
        TaskExecutionManager.getInstance().setCurrentSections(backupOfCurrentSections);
        TaskExecutionManager.getInstance().setUsingSectionList(backupOfUsingSectionListFlag);
    }

    @Override
    public void doAction() {

        if (this.featureToggle.isEnableLaRepublicaInterface()) {

            // When no sections were given, null is forwarded in place of a list.
            ActionShowSectionsAndConference actionShowSectionsAndConference =
                    new ActionShowSectionsAndConference(this.getActivity(),
                                                        this.sectionsResult == null ?
                                                                null :
                                                                sectionsResult.getQueryResult());

            // The two option flags are copied so the delegated action receives the same settings.
            actionShowSectionsAndConference.setMustExecuteAutomaticSection(this.mustExecuteAutomaticSection);
            actionShowSectionsAndConference.setShowSectionsListWithOnlyOneRegister(this
                                                                                           .showSectionsListWithOnlyOneRegister);

            getResult().setNextAction(actionShowSectionsAndConference);

        } else {
            // Section execution state is cleared before the new current sections are stored.
            TaskExecutionManager.getInstance().clearSectionExecution();

            if (sectionsResult == null) {
                // Loaded only when none was given; the loaded result stays in the field, so a
                // later doAction reuses it.
                this.sectionsResult = sectionService
                        .retrieveSectionsFromActivity(TaskExecutionManager.getInstance().getCurrentActivityTask());
            }
            TaskExecutionManager.getInstance().setCurrentSections(this.sectionsResult.getQueryResult());
            if (showSectionsListWithOnlyOneRegister) {
                showListSections();
            } else {
                // Visibility is used only for the single-section check, while the automatic pick
                // below searches all current sections.
                List<Section> visibleSections = this.sectionService.getVisibleSections(this.sectionsResult.getQueryResult());

                // Example: three sections with one visible run that one directly, even with
                // mustExecuteAutomaticSection set, because this check comes first; zero visible
                // sections fall through to the automatic or list branches.
                if (thereIsOnlyOneSection(visibleSections)) {

                    // Marked as not using the section list, unlike the automatic path below.
                    executeSection(visibleSections.get(0), false);
                } else if (mustExecuteAutomaticSection) {

                    Section section = this.sectionService
                            .getSectionMustExecuteAutomatically(TaskExecutionManager.getInstance()
                                                                        .getCurrentSections());

                    // No section qualifies for automatic execution, so the list is shown instead.
                    if (section == null) {
                        showListSections();
                    } else {
                        executeSection(section, true);
                    }
                } else {
                    showListSections();
                }
            }
        }
    }

    private boolean thereIsOnlyOneSection(List<Section> sections) {
        return sections.size() == 1;
    }

    private void showListSections() {

        // The flag is set before flow builds the intent so the list screen starts in list mode.
        TaskExecutionManager.getInstance().setUsingSectionList(true);

        flow();
    }

    private void executeSection(Section section, boolean usingSectionList) {

        TaskExecutionManager.getInstance().setUsingSectionList(usingSectionList);

        ActionExecuteSection actionExecuteSection = new ActionExecuteSection(getActivity(), section);

        getResult().setNextAction(actionExecuteSection);
    }

    public void setShowSectionsListWithOnlyOneRegister(boolean showSectionsListWithOnlyOneRegister) {
        this.showSectionsListWithOnlyOneRegister = showSectionsListWithOnlyOneRegister;
    }

    /**
     * Both branches attach the current execution state under the target screen's own extra key and
     * add FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of that screen is reused and the
     * activities above it are closed.
     */
    protected void flow() {

        Intent intent;

        // The material design toggle selects which sections screen is opened.
        if (this.featureToggle.isEnableMaterialDesignInterface()) {
            intent = new Intent(getActivity(), ActivitySectionsMD.class);

            intent.putExtra("com.cyvavik.umovandroid.view.ActivitySectionsMD.executionState",
                    new ExecutionStateService(getActivity()).getExecutionState());

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getResult().setIntent(intent);
        } else {
            intent = new Intent(getActivity(), ActivitySectionsNew.class);

            intent.putExtra("com.cyvavik.umovandroid.view.ActivitySectionsNew.executionState",
                    new ExecutionStateService(getActivity()).getExecutionState());

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getResult().setIntent(intent);

        }

    }

    public void setMustExecuteAutomaticSection(boolean mustExecuteAutomaticSection) {
        this.mustExecuteAutomaticSection = mustExecuteAutomaticSection;
    }
}
