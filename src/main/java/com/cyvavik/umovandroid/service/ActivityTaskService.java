/*
 * Business rules for activity tasks, built on a CrudService over ActivityTaskDAO and fetching
 * sibling services through getServiceProvider() for each step. Lookups turn relationship or
 * ancestor rows into id lists, then load or count activities by those ids. canExecuteActivity
 * chains three checks (task availability, unlocking ancestors, obstructive ancestors), each
 * running only when the previous one passed, so the result carries the message of the first
 * failure. cancelActivity undoes a started activity across historicals, media, suspension, the
 * task's execution begin and the exceeded-time tracking. Each structural-function and journey
 * method first tests the activity's own flag and returns without effect when it doesn't match.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvavik.umovandroid.dao.ActivityTaskDAO;
import com.cyvavik.umovandroid.dao.CheckInCheckOutDataDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.AncestorActivityTask;
import com.cyvavik.umovandroid.model.CheckInCheckOutData;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.service.profile.ProfileService;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;
import com.cyvavik.umovandroid.type.AncestorActivitiesValidationMode;
import com.cyvavik.umovandroid.type.AncestorActivityTaskType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Activity tasks: which activities a task offers, whether one may run, and what happens when one
 * starts, is cancelled or is finalized with a structural function.
 */
public class ActivityTaskService extends CrudService<ActivityTask> {

    /**
     * Intent action of the external SMS sender activity; if no installed app answers it,
     * startActivity throws ActivityNotFoundException.
     */
    private static final String SEND_SMS_ACTION = "me.zenromex.sms.SMS";

    /**
     * Held with its concrete type for the activity-specific queries below; the constructor sets it
     * by casting getDAO() right after handing a new ActivityTaskDAO to super.
     */
    private final ActivityTaskDAO activityTaskDAO;

    public ActivityTaskService(Context context) {
        super(new ActivityTaskDAO(context));
        this.activityTaskDAO = (ActivityTaskDAO) getDAO();
    }

    /**
     * Activated activities still not finalized on the task, in exhibition order. An empty
     * relationship list gives an empty result, never null.
     */
    public DataResult<ActivityTask> retrieveActivitiesFromTask(Task task) {
        TaskActivityTaskRelationshipService relationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
        // Ids from the task's relationships that are not finalized yet; whether each activity is
        // still activated is left to the DAO query below.
        List<Long> activityIds = relationshipService.retrieveNonFinalizedActivitiesIdsRelatedToTask(task);

        // An empty id list returns an ok result with an empty message here, so the DAO never
        // receives an empty id list.
        if (activityIds.isEmpty()) {
            return new DataResult<ActivityTask>(true, "", new ArrayList<ActivityTask>());
        }
        return activityTaskDAO.retrieveActivedActivitiesByIds(activityIds);
    }

    /**
     * Same as retrieveActivitiesFromTask, with each activity that has a started and not completed
     * historical on the task marked as incompleted.
     */
    public DataResult<ActivityTask> retrieveActivitiesFromTaskAndSetAsIncompletedIfNecessary(Task task) {
        DataResult<ActivityTask> result = retrieveActivitiesFromTask(task);

        // A failed or empty result is returned untouched, with no incompleted flags set.
        if (result.isOkAndNotEmpty()) {
            ActivityHistoricalService activityHistoricalService = getServiceProvider().getService(ActivityHistoricalService.class);

            for (ActivityTask activityTask : result.getQueryResult()) {
                // Every historical of this task and activity is scanned without a break; one that
                // is not completed is enough, e.g. completed, open, completed gives true, while no
                // historicals at all leave it false.
                boolean incompleted = false;
                for (ActivityHistorical historical : activityHistoricalService.retrieveByTaskAndActivityTask(task.getId(), activityTask.getId()).getQueryResult()) {
                    if (!historical.isCompleted()) {
                        incompleted = true;
                    }
                }
                activityTask.setIncompleted(incompleted);
            }
        }
        return result;
    }

    /**
     * Starting an activity is handled entirely as starting its task.
     */
    public void onActivityStarted(Task task) {
        getServiceProvider().getService(TaskService.class).onTaskStarted(task);
    }

    /**
     * Removes what the activity collected (historical, fields, media, geocoordinates) and its
     * suspension. With clearExecutionState the saved incomplete-activity state goes too; a
     * background execution passes false so the foreground state stays untouched.
     */
    public void cancelActivity(ActivityHistorical activityHistorical, ActivityTask activityTask, Task task, boolean clearExecutionState) {
        ActivityHistoricalService activityHistoricalService = getServiceProvider().getService(ActivityHistoricalService.class);

        if (activityHistorical != null) {
            // Audio linked to the historical is deleted first, through MediaHistoricalService,
            // before the historical itself is removed.
            getServiceProvider().getService(MediaHistoricalService.class).deleteAudioByActivityTaskOnStartCancelOrSuspendActivityTask(activityHistorical);

            // The foreground path deletes through deleteActivityHistoricalAndChildren; the
            // background path deletes only this historical and its children, passing false as the
            // second flag.
            if (clearExecutionState) {
                activityHistoricalService.deleteActivityHistoricalAndChildren(activityHistorical);
            } else {
                activityHistoricalService.deleteHistoricalsAndChildren(Arrays.asList(activityHistorical), false);
            }
        } else if (clearExecutionState) {
            getServiceProvider().getService(ExecutionStateService.class).clearIncompleteActivityInformation();
        }

        // The suspension is identified by the activity and task together, so both must be present.
        if (activityTask != null && task != null) {
            getServiceProvider().getService(SuspendedActivityAndTaskService.class).removeActivityAsSuspended(activityTask, task);
        }

        if (task != null) {
            TaskService taskService = getServiceProvider().getService(TaskService.class);
            // TaskService decides whether the task's execution-begin historical is removed; this
            // runs for foreground and background cancels alike.
            taskService.removeExecutionBeginHistoricalFromTaskIfNeeded(task);
        }
        // Runs even when activityTask or task is null, passing them on unchanged.
        getServiceProvider().getService(TaskExceededExecutionTimeService.class).onActivityCanceledOnTask(activityTask, task);
    }

    /**
     * With no section list and no master group, group or item list shown, the user never saw any
     * structure of the activity to go back to, so undoing its first step cancels the activity.
     */
    public void cancelActivityIfAnyExecutionStructureWasShowed(TaskExecutionManager taskExecutionManager, boolean clearExecutionState) {
        // When either structure was shown, nothing is cancelled and the method returns without
        // effect.
        if (!taskExecutionManager.isUsingSectionList() && !taskExecutionManager.wasShownSomeItemStructureList()) {
            cancelActivity(taskExecutionManager.getCurrentActivityHistorical(),
                    taskExecutionManager.getCurrentActivityTask(),
                    taskExecutionManager.getCurrentTask(), clearExecutionState);
        }
    }

    /**
     * Each check runs only when the previous one passed, so availability failures win over
     * ancestor failures; e.g. an unavailable task returns its availability message without any
     * ancestor query.
     */
    public ValidationResult canExecuteActivity(ActivityTask activityTask, Task task, Activity activity) {
        ValidationResult result = getServiceProvider().getService(TaskService.class).validateTaskAndActivityAreStillAvailable(task, activityTask);

        if (result.getStatus()) {
            result = validateAncestorActivitiesThatUnlockExecution(activityTask, task);
        }
        if (result.getStatus()) {
            result = validateAncestorActivitiesThatObstructExecution(activityTask, task);
        }
        return result;
    }

    /**
     * With VALIDATE_ALL_ANCESTOR_ACTIVITIES every unlocking ancestor must be executed on the task,
     * with VALIDATE_ONE_ANCESTOR_ACTIVITY one is enough. No ancestors: ok.
     */
    public ValidationResult validateAncestorActivitiesThatUnlockExecution(ActivityTask activityTask, Task task) {
        List<Long> ancestorIds = retrieveAncestorIds(activityTask, AncestorActivityTaskType.UNLOCK_EXECUTION);

        // No unlocking ancestor means nothing to wait for.
        if (ancestorIds.isEmpty()) {
            return new ValidationResult(true);
        }

        int executed = countExecutedOnTask(ancestorIds, task);
        // Any mode other than VALIDATE_ALL_ANCESTOR_ACTIVITIES counts as one-is-enough. Example:
        // ancestors 5, 7 and 9 with 5 and 9 executed gives executed 2, so ALL fails (2 of 3) and
        // the other mode passes.
        boolean ok = activityTask.getAncestorActivityValidationType() == AncestorActivitiesValidationMode.VALIDATE_ALL_ANCESTOR_ACTIVITIES
                ? executed == ancestorIds.size()
                : executed > 0;

        return ok ? new ValidationResult(true)
                : new ValidationResult(false, "A atividade " + activityTask.getDescription() + " depende da execução de atividades anteriores.");
    }

    /**
     * With VALIDATE_ALL_ANCESTOR_ACTIVITIES the activity is blocked once every obstructive
     * ancestor was executed on the task, with VALIDATE_ONE_ANCESTOR_ACTIVITY once any was.
     */
    private ValidationResult validateAncestorActivitiesThatObstructExecution(ActivityTask activityTask, Task task) {
        // Obstructive ids come from their own AncestorActivityTaskService query, not from
        // retrieveAncestorIds.
        List<Long> obstructiveIds = getServiceProvider().getService(AncestorActivityTaskService.class).retrieveObstructiveActivitiesIds(activityTask);

        if (obstructiveIds.isEmpty()) {
            return new ValidationResult(true);
        }

        int executed = countExecutedOnTask(obstructiveIds, task);
        // Mirrors the unlock rule with the outcome reversed. Example: obstructive 4 and 6 with
        // only 6 executed gives 1, so ALL leaves the activity free (1 of 2) and any other mode
        // blocks it.
        boolean blocked = activityTask.getObstructiveAncestorActivityValidationType() == AncestorActivitiesValidationMode.VALIDATE_ALL_ANCESTOR_ACTIVITIES
                ? executed == obstructiveIds.size()
                : executed > 0;

        return blocked ? new ValidationResult(false, "A atividade " + activityTask.getDescription() + " foi bloqueada pela execução de outra atividade.")
                : new ValidationResult(true);
    }

    /**
     * True when the activity is still locked on the task by its ancestors.
     */
    public boolean hasActivitiesAncestor(ActivityTask activityTask, Task task) {
        // Short-circuits: the obstructive check runs only when the unlock check passed. Task
        // availability isn't part of this test, unlike canExecuteActivity.
        return !validateAncestorActivitiesThatUnlockExecution(activityTask, task).getStatus()
                || !validateAncestorActivitiesThatObstructExecution(activityTask, task).getStatus();
    }

    private List<Long> retrieveAncestorIds(ActivityTask activityTask, AncestorActivityTaskType type) {
        // A fresh list in the order the service returns the rows, empty when the activity has no
        // ancestor of that type.
        List<Long> ids = new ArrayList<Long>();
        for (AncestorActivityTask ancestor : getServiceProvider().getService(AncestorActivityTaskService.class)
                .retrieveByActivityTaskIdAndType(activityTask.getId(), type).getQueryResult()) {
            ids.add(ancestor.getAncestorActivityTaskId());
        }
        return ids;
    }

    private int countExecutedOnTask(List<Long> activityIds, Task task) {
        // Executed ids are loaded once per call; each entry of activityIds is then tested on its
        // own, so a duplicate id is counted twice.
        Set<Long> executedIds = getServiceProvider().getService(TaskActivityTaskRelationshipService.class).retrieveExecutedActivitiesIdsRelatedToTask(task);
        int executed = 0;
        for (Long id : activityIds) {
            if (executedIds.contains(id)) {
                executed++;
            }
        }
        return executed;
    }

    /**
     * An activity is a consultation when all of its sections are consultation sections.
     */
    public boolean isConsultation(ActivityTask activityTask) {
        List<Section> sections = getServiceProvider().getService(SectionService.class).retrieveSectionsFromActivity(activityTask).getQueryResult();

        // An activity with no sections is not a consultation, even though every one of its zero
        // sections would trivially qualify.
        if (sections.isEmpty()) {
            return false;
        }
        for (Section section : sections) {
            if (!section.isConsultationSection()) {
                return false;
            }
        }
        return true;
    }

    /**
     * confirmClosure 1: asks for confirmation only when something was collected.
     */
    public boolean mustShowFinalizeConfirmationPopup(TaskExecutionManager taskExecutionManager) {
        // Depends only on whether the manager holds collected data; nothing on the activity is
        // read here.
        return taskExecutionManager.hasCollectedData();
    }

    public GeneralStatusAndMessage verifyProfileStructuralFunction(List<Section> sections) {
        GeneralStatusAndMessage result = new GeneralStatusAndMessage(true, null);
        // The activity comes from the TaskExecutionManager singleton, not from the sections passed
        // in, so this checks only the activity currently being executed.
        ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();

        // No current activity, or one without the profile function, returns ok with a null
        // message.
        if (activityTask != null && activityTask.isProfileStructuralFunction()) {
            boolean thereIsAllProfileFields = new ProfileService(getContext(), sections).verifyMandatoryProfileSectionFields();
            if (!thereIsAllProfileFields) {
                result.setOk(false);
                result.setMessage("Não foram encontrados os campos estruturais obrigatórios para a seção de perfil.");
            }
        }
        return result;
    }

    public List<ActivityTask> retrieveTemplateActivities(ActivityTaskStructuralFunctionType... types) {
        // The types pass straight through as varargs to one DAO query.
        return activityTaskDAO.retrieveActivityByTemplateTypes(types).getQueryResult();
    }

    public ActivityTask retrieveTemplateActivity(ActivityTaskStructuralFunctionType type) {
        List<ActivityTask> activities = retrieveTemplateActivities(type);
        // First match in the DAO's order, or null when no template activity of that type exists.
        return activities.isEmpty() ? null : activities.get(0);
    }

    public List<ActivityTask> retrieveSideMenuActivitiesTasks() {
        List<ActivityTask> sideMenuActivities = new ArrayList<ActivityTask>();
        for (ActivityTask activityTask : activityTaskDAO.retrieveActivated().getQueryResult()) {
            // Activities without additional settings are skipped, so every activity in the result
            // has non-null settings.
            if (activityTask.getAdditionalSettingsActivityTask() != null && activityTask.getAdditionalSettingsActivityTask().isSideMenu()) {
                sideMenuActivities.add(activityTask);
            }
        }
        return sideMenuActivities;
    }

    public ActivityTask retrieveMandatoryAsFirstExecutionSideMenuActivityTask() {
        for (ActivityTask activityTask : retrieveSideMenuActivitiesTasks()) {
            // Settings are never null here, since retrieveSideMenuActivitiesTasks keeps only
            // activities that have them; the first match in that order wins, else null.
            if (activityTask.getAdditionalSettingsActivityTask().isSideMenuMandatoryAsFirstExecution()) {
                return activityTask;
            }
        }
        return null;
    }

    public boolean thereIsMandatoryActivityForIds(List<Long> activityIds) {
        return activityTaskDAO.thereIsMandatoryActivityForIds(activityIds);
    }

    public boolean hasActivitiesTaskWithPhotoCapture() {
        return activityTaskDAO.hasActivitiesTaskWithPhotoCapture();
    }

    public boolean hasActivitiesTaskWithAudioCapture() {
        return activityTaskDAO.hasActivitiesTaskWithAudioCapture();
    }

    public boolean hasActivitiesTaskWithGpsCapture() {
        return activityTaskDAO.hasActivitiesTaskWithGpsCapture();
    }

    public void changeActivityTaskConfirmClosureForLaRepublicaUIVersion() {
        activityTaskDAO.changeActivityTaskConfirmClosureForLaRepublicaUIVersion();
    }

    /**
     * Activities that consider the working journey and validate the user's availability need some
     * activity that starts the journey; without one the user could never become available.
     */
    public boolean thereIsInconsistencyOnActivityTasksWithWorkingJourney() {
        boolean thereIsValidation = false;
        // Set when any of these activities considers the working journey; the loop keeps scanning
        // after a match, which doesn't change the outcome.
        for (ActivityTask activityTask : activityTaskDAO.retrieveWithWorkingJourneyValidateAvailableUser().getQueryResult()) {
            if (activityTask.isConsiderWorkingJourney()) {
                thereIsValidation = true;
            }
        }
        // The start-journey query runs only when such an activity was found. Example: one
        // validating activity and no start activity gives true; with none validating, the result
        // is false without the second query.
        return thereIsValidation && activityTaskDAO.retrieveWithWorkingJourneyStart().getQueryResult().isEmpty();
    }

    /**
     * Removes what belongs to the activity and arrives again in the same sync: ancestors and
     * validation expressions.
     */
    public void deleteChildren(ActivityTask activityTask) {
        // Both deletions use only the activity's id.
        getServiceProvider().getService(AncestorActivityTaskService.class).deleteByActivityTaskId(activityTask.getId());
        getServiceProvider().getService(ValidationExpressionService.class).deleteByActivityId(activityTask.getId());
    }

    public void deleteActivitiesByIds(List<Long> ids) {
        // An empty list returns at once without touching the DAO.
        if (ids.isEmpty()) {
            return;
        }
        for (Long id : ids) {
            // A bare ActivityTask with only the id set is enough, since deleteChildren reads
            // nothing but getId. The children of every id are removed before the activity rows,
            // which go in one deleteByIds call.
            ActivityTask activityTask = new ActivityTask();
            activityTask.setId(id);
            deleteChildren(activityTask);
        }
        activityTaskDAO.deleteByIds(ids);
    }

    /**
     * The ids are the activities the server still offers: those are activated again, and the
     * activated ones it no longer sends become inactive from now on.
     */
    public void verifyActivitiesThatMustBeActivated(List<Long> ids) {
        // Activation is skipped for an empty list, but the deactivation pass below still runs.
        if (!ids.isEmpty()) {
            activityTaskDAO.activateActivitiesByIds(ids);
        }

        // One timestamp for the whole pass, so every activity deactivated now shares the same
        // inactivation time; each is saved by its own update call.
        long now = System.currentTimeMillis();
        for (ActivityTask activityTask : activityTaskDAO.retrieveActivatesAndNotIn(ids).getQueryResult()) {
            activityTask.setActivated(false);
            activityTask.setInactivationTime(now);
            update(activityTask);
        }
    }

    /**
     * Check-in: keeps the task's check-in start date and time, read from the fields with the
     * check-in structural functions (or the historical's finish time when absent).
     */
    public void executeCheckInStructuralFunctionFromActivityTask(ActivityTask activityTask, ActivityHistorical activityHistorical) {
        if (!activityTask.isCheckinStructuralFunction()) {
            return;
        }

        List<Section> sections = getServiceProvider().getService(SectionService.class).retrieveSectionsFromActivity(activityTask).getQueryResult();
        FieldService fieldService = getServiceProvider().getService(FieldService.class);

        // Keyed by the historical's task id; this same object is used to look up, create or update
        // the row.
        CheckInCheckOutData checkInCheckOutData = new CheckInCheckOutData();
        checkInCheckOutData.setTaskId(activityHistorical.getTaskId());
        // getFieldValue gives null when the structural field is missing from the sections; date
        // and time then fall back separately, e.g. a date field present and no time field keeps
        // that date with the time of the historical's finish.
        String startDate = getFieldValue(fieldService.retrieveCheckinStartDateStructuralFunctionField(sections), activityHistorical);
        String startTime = getFieldValue(fieldService.retrieveCheckinStartTimeStructuralFunctionField(sections), activityHistorical);
        DateFormatter dateFormatter = new DateFormatter();
        checkInCheckOutData.setStartDate(startDate != null ? startDate : dateFormatter.convertStringInternalFormatToStringDateDBFormat(activityHistorical.getDateAndTimeFinish()));
        checkInCheckOutData.setStartTime(startTime != null ? startTime : dateFormatter.convertStringInternalFormatToStringTimeDBFormat(activityHistorical.getDateAndTimeFinish()));

        CheckInCheckOutDataDAO checkInCheckOutDataDAO = new CheckInCheckOutDataDAO(getContext());
        // Create when no row matches this object, update otherwise, so a second check-in on the
        // same task overwrites the stored start.
        if (checkInCheckOutDataDAO.retrieve(checkInCheckOutData).getQueryResult().isEmpty()) {
            checkInCheckOutDataDAO.create(checkInCheckOutData);
        } else {
            checkInCheckOutDataDAO.update(checkInCheckOutData);
        }
    }

    /**
     * Check-out: the task's check-in data is no longer needed.
     */
    public void executeCheckOutStructuralFunctionFromActivityTask(ActivityTask activityTask, ActivityHistorical activityHistorical) {
        if (!activityTask.isCheckoutStructuralFunction()) {
            return;
        }

        // Only the task id is filled before the delete; no other value is read from the
        // historical.
        CheckInCheckOutData checkInCheckOutData = new CheckInCheckOutData();
        checkInCheckOutData.setTaskId(activityHistorical.getTaskId());
        new CheckInCheckOutDataDAO(getContext()).delete(checkInCheckOutData);
    }

    /**
     * Hands the number and text collected in the SMS structural fields to the SMS sender app.
     */
    public void executeSendSmsStructuralFunctionFromActivityTask(ActivityTask activityTask, ActivityHistorical activityHistorical) {
        if (!activityTask.isSendSmsStructuralFunction()) {
            return;
        }

        List<Section> sections = getServiceProvider().getService(SectionService.class).retrieveSectionsFromActivity(activityTask).getQueryResult();
        FieldService fieldService = getServiceProvider().getService(FieldService.class);

        // Null when the recipient field is absent from the sections.
        String to = getFieldValue(fieldService.retrieveSendSmsToFieldStructuralFunctionField(sections), activityHistorical);
        String body = getFieldValue(fieldService.retrieveSendSmsBodyFieldStructuralFunctionField(sections), activityHistorical);

        // A null or empty number sends nothing; a null body is sent as an empty string.
        if (to != null && to.length() > 0) {
            Intent intent = new Intent(SEND_SMS_ACTION);
            intent.putExtra("to", to);
            intent.putExtra("body", body == null ? "" : body);
            // Starting an activity from a Context that isn't an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    public void executePrintDPLStructuralFunctionFromActivityTask(ActivityTask activityTask, ActivityHistorical activityHistorical) {
        // Prints only for activities with the DPL print function; a new
        // ExecutePrintLabelStructuralFunctionService is made for each call.
        if (activityTask.isPrintDPLStructuralFunction()) {
            new ExecutePrintLabelStructuralFunctionService(getContext()).execute(activityTask, activityHistorical);
        }
    }

    /**
     * Start/finish journey structural functions make the agent active/inactive to work, as of the
     * activity's finish.
     */
    public void updateAgentActiveToWorkOnExecuteStartOrEndWorkingJourneyFromStructuralFunction(ActivityTask activityTask, ActivityHistorical activityHistorical) {
        // Start is tested first, so an activity flagged as both start and end only starts the
        // journey; the historical's finish time is passed on as the moment of change.
        if (activityTask.isStartJourneyStructuralFunction()) {
            getServiceProvider().getService(AgentService.class).updateToFieldsOfActiveToWork(true, activityHistorical.getDateAndTimeFinish());
        } else if (activityTask.isEndJourneyStructuralFunction()) {
            getServiceProvider().getService(AgentService.class).updateToFieldsOfActiveToWork(false, activityHistorical.getDateAndTimeFinish());
        }
    }

    /**
     * Same for the activity's working journey control (2 starts, 3 ends the journey), used when the
     * working journey feature is on.
     */
    public void updateAgentActiveToWorkOnExecuteStartOrEndWorkingJourneyFromActivityTaskWorkingJourneyControl(ActivityTask activityTask, ActivityHistorical activityHistorical) {
        // With the working-journey toggle off the control flags are ignored, unlike the
        // structural-function method above, which has no toggle check.
        if (!getServiceProvider().getService(FeatureToggleService.class).getFeatureToggle().isEnableWorkingJourney()) {
            return;
        }
        // Start wins over end when both are set, as in the method above.
        if (activityTask.isWorkingJourneyStart()) {
            getServiceProvider().getService(AgentService.class).updateToFieldsOfActiveToWork(true, activityHistorical.getDateAndTimeFinish());
        } else if (activityTask.isWorkingJourneyEnd()) {
            getServiceProvider().getService(AgentService.class).updateToFieldsOfActiveToWork(false, activityHistorical.getDateAndTimeFinish());
        }
    }

    private String getFieldValue(Field field, ActivityHistorical activityHistorical) {
        // A missing field gives null, which the callers here treat as an absent value; otherwise
        // the value comes from FieldHistoricalService for this historical and field.
        if (field == null) {
            return null;
        }
        return getServiceProvider().getService(FieldHistoricalService.class).getFieldHistoricalByActivityHistoricalIdAndFieldId(activityHistorical.getId(), field.getId());
    }
}
