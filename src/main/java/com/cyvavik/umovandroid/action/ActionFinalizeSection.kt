/*
 * Decides what follows when the current section is finalized. If the section still has unapplied
 * list edits, it first asks for confirmation and proceeds only when the user accepts. The next
 * step is then chosen by one of two flows, picked by a feature toggle. Each flow queries
 * SectionService about the current section held by the TaskExecutionManager singleton and places
 * the resulting action on result.nextAction.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity

import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.FeatureToggle
import com.cyvavik.umovandroid.service.FeatureToggleService
import com.cyvavik.umovandroid.service.LanguageService
import com.cyvavik.umovandroid.service.SectionService
import com.cyvavik.umovandroid.type.ActionMessageType
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD

class ActionFinalizeSection(activity: Activity) : LinkedAction(activity) {

    var sectionService = SectionService(activity)

    private val featureToggle: FeatureToggle = FeatureToggleService(activity).featureToggle

    override fun doAction() {

        // With pending edits, the decision is deferred to the message callback instead of being
        // made now.
        if (sectionService.hasPendingEditions()) {
            result.message = ActionMessage(null, LanguageService.getValue(activity, "item.sectionFieldsOnListItemsNotAppliedMessage"), ActionMessageType.CONFIRMATION, object : ActionMessage.ActionMessageCallback {
                override fun onMessageDismissed(confirmed: Boolean) {
                    // Replaces the result that carried the confirmation message. A declined dialog
                    // leaves an empty result, and an accepted one carries only the next action.
                    result = ActionResult()

                    if (confirmed) {
                        executeNextAction()
                    }
                }

            })
        } else {
            executeNextAction()
        }
    }

    private fun executeNextAction(){

        // The toggle was read at construction, so switching it afterwards does not change this
        // action's flow.
        if (featureToggle.isEnableLaRepublicaInterface()) {
            result.nextAction = flowFinalizeSectionByLaRepublicaInterface()
        } else {
            result.nextAction = flowFinalizeSectionByOtherInterfaces()
        }
    }

    /**
     * Order matters here: finalizing the whole activity is checked before moving to another
     * section. When neither applies, the list-items screen goes back, and any other screen shows
     * the sections list.
     */
    private fun flowFinalizeSectionByOtherInterfaces(): LinkedAction {
        return if (sectionService.mustFinalizeActivityAfterFinalizeSection(TaskExecutionManager.getInstance().currentSection, TaskExecutionManager.getInstance())) {
            ActionFinalizeActivityTask1PrePhotos(activity)
        } else if (sectionService.mustGoToNextSectionAfterFinalizeSection(TaskExecutionManager.getInstance().currentSection, TaskExecutionManager.getInstance())) {
            // The current section is passed as the origin so the executed section knows where it
            // came from.
            val sectionToBeExecutedAfterSection = sectionService.getSectionToBeExecutedAfterSection(TaskExecutionManager.getInstance().currentSection, TaskExecutionManager.getInstance())
            val currentSection = TaskExecutionManager.getInstance().currentSection
            ActionExecuteSection(activity, sectionToBeExecutedAfterSection, currentSection)
        } else if (activity is ActivityItemsMD) {
            ActionActivityItemsMDBack(activity)
        } else ActionShowSections(activity)
    }

    /**
     * This flow tries the next section first and finalizing the activity last. That is the reverse
     * precedence of the other flow, so finalizing is the default here.
     */
    private fun flowFinalizeSectionByLaRepublicaInterface(): LinkedAction {
        return if (sectionService.mustGoToNextSectionAfterFinalizeSection(TaskExecutionManager.getInstance().currentSection, TaskExecutionManager.getInstance())) {
            val sectionToBeExecutedAfterSection = sectionService.getSectionToBeExecutedAfterSection(TaskExecutionManager.getInstance().currentSection, TaskExecutionManager.getInstance())
            val currentSection = TaskExecutionManager.getInstance().currentSection
            ActionExecuteSection(activity, sectionToBeExecutedAfterSection, currentSection)
        } else  if (sectionService.mustBackToSectionsAndConference()) {
            val actionShowSections = ActionShowSections(activity)
            // The sections list is forced to show even when it holds a single register.
            actionShowSections.setShowSectionsListWithOnlyOneRegister(true)
            actionShowSections
        } else {
            ActionFinalizeActivityTask1PrePhotos(activity)
        }
    }

    override fun saveStateForRestore() {
    }

    override fun undoAction() {
    }
}
