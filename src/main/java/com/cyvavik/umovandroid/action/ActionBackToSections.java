/*
 * Handles going back from a section to the sections list, asking for confirmation first when
 * leaving would drop recorded data or leave the section incomplete. run reads the current section
 * into a field and sets mustCancelSection. onConfirmMessageYes then uses that flag to either
 * cancel the section without a second prompt or just show the sections.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SectionService;

public class ActionBackToSections extends ActionBehavior {

    private Section section;
    private boolean mustCancelSection;

    public ActionBackToSections(Activity pActivity) {
        super(pActivity, false);
    }

    @Override
    public void run() {
        section = TaskExecutionManager.getInstance().getCurrentSection();

        ActionShowSections actionShowSections = new ActionShowSections(getActivity());

        if (section != null) {
            SectionService sectionService = new SectionService(getActivity());

            // An activity-finisher section that already holds field history must be cancelled to
            // leave, and this is the only path that sets mustCancelSection.
            if (section.isActivityFinisher() && sectionService.thereAreFieldsHistoricalsFromSection(section, TaskExecutionManager.getInstance())) {
                mustCancelSection = true;

                showConfirmMessage(LanguageService.getValue(getActivity(), "messages.confirmCancelActivityFinisherSection", section.getDescription()));
            }
            // item completion modes: 2 = all items, 0 = mandatory items
            else if ((section.getItemCompletionMode() == 2 || section.getItemCompletionMode() == 0) &&
                    sectionService.isSectionWithCurrentHistoricalsAndIncompleted(section, TaskExecutionManager.getInstance())) {

                // Each mode gets its own wording; both confirmations lead to ActionShowSections
                // because mustCancelSection stays false.
                if (section.getItemCompletionMode() == 2) {
                    showConfirmMessage(LanguageService.getValue(getActivity(),"messages.confirmBackSectionThatDoesntHaveAllItensCompleted"));
                }
                else if (section.getItemCompletionMode() == 0) {
                    showConfirmMessage(LanguageService.getValue(getActivity(),"messages.confirmBackSectionThatDoesntHaveAllMandatoryItensCompleted"));
                }

            }
            else {
                executeProxyAction(actionShowSections);
            }
        }
        else {
            // With no current section there is nothing to check, so the list is shown directly.
            executeProxyAction(actionShowSections);
        }
    }

    @Override
    public void onConfirmMessageYes() {
        if (mustCancelSection) {
            ActionCancelSection actionCancelSection = new ActionCancelSection(getActivity(), section);
            // The user already confirmed in run, so the cancel action is told not to ask again.
            actionCancelSection.setCancelWithoutConfirmation(true);

            executeProxyAction(actionCancelSection);
        }
        else {
            executeProxyAction(new ActionShowSections(getActivity()));
        }


    }
}
