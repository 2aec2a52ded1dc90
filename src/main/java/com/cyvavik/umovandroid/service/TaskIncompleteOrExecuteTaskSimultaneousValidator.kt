/*
 * Builds the warning shown when the current task must not start, either because another task is
 * left incomplete or because another task already has executed activities while simultaneous
 * execution is forbidden. Each validate method returns the message paired with the blocking task.
 * The message joins a localized text with the blocking task's display field. That field is
 * computed by an operand parser while TaskAttributeRetriever holds the task as current. The
 * services, feature toggles and system parameters are loaded once, when the validator is
 * constructed from the activity.
 */
package com.cyvavik.umovandroid.service

import android.app.Activity
import com.cyvavik.twi.R
import com.cyvavik.umovandroid.expressions.TaskAttributeRetriever
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.Task
import com.cyvavik.umovandroid.model.TaskActivityTaskRelationship

class TaskIncompleteOrExecuteTaskSimultaneousValidator(
    private val activity: Activity,
    private val currentTask: Task
) {

    private var taskActivityTaskRelationshipService = TaskActivityTaskRelationshipService(activity)
    private var taskService = TaskService(activity)
    private var featureToggle = FeatureToggleService(activity).featureToggle
    private var systemParameters = SystemParametersService(activity).systemParameters

    fun validateIfExecuteSimultaneousTask(): Pair<String, Task> {

        // The check runs only when the parameter forbids simultaneous tasks and the current task
        // has no execution of its own yet, so resuming a task already begun is never blocked.
        if (systemParameters.isDontExecuteSimultaneousTask && !taskActivityTaskRelationshipService.taskHasSomeExecution(currentTask.id)){

            // Only the first matching relationship is used; its taskId identifies the other task
            // that blocks this one.
            val taskActivityTaskRelationship = getTaskActivityTaskRelationshipWhenExecutedActivityOnAnotherTask(currentTask)
            if (taskActivityTaskRelationship != null) {
                val taskRelationship = taskService.retrieveById(taskActivityTaskRelationship.taskId)
                val message = LanguageService.getValue(activity, "message.dontExecuteSimultaneousTask")
                return Pair(getMessage(message, getTaskExhibitionFieldOne(taskRelationship)), taskRelationship)
            }
        }

        // An empty message with a fresh Task means nothing blocks; the same shape is returned by
        // validateIfIncompleteTask.
        return Pair("", Task())
    }

    fun validateIfIncompleteTask(): Pair<String, Task> {

        val task = verifyIncompleteTask(currentTask.id)
        if (task != null) {
            val message = LanguageService.getValue(activity, "message.taskIncomplete")
            return Pair(getMessage(message, getTaskExhibitionFieldOne(task)), task)
        }

        return Pair("", Task())
    }

    fun getMessage(messageToValidation: String, taskDescription: String): String{

        // With the toggle on, the message gets an extra resource line after the base text.
        if(featureToggle.isEnableLaRepublicaInterface){
            return getMessageWithExecuteTaskIncompleted(messageToValidation, taskDescription)
        }
        return getBaseMessage(messageToValidation, taskDescription)
    }

    fun getBaseMessage(messageToValidation: String, taskDescription: String): String{
        // For example, "Blocked" and "Task A" give "Blocked\n\nTask A".
        return StringBuilder(messageToValidation).append("\n\n").append(taskDescription).toString()
    }

    fun getMessageWithExecuteTaskIncompleted(messageToValidation: String, taskDescription: String): String{

        // Reuses the base layout, then adds another blank line and the string resource, so the
        // result has three paragraphs.
        return StringBuilder(getBaseMessage(messageToValidation, taskDescription))
            .append("\n\n")
            .append(activity.resources.getString(R.string.executeTaskToValidationByIncompleteOrSimultaneous)).toString()
    }

    fun getTaskActivityTaskRelationshipWhenExecutedActivityOnAnotherTask(task: Task): TaskActivityTaskRelationship? {
        // The search is narrowed by activity type only when both the feature toggle and the
        // show-activity-type parameter are on.
        val listTaskRelationship = if (isValidateExecuteSimultaneousTaskByActivityType()){
            taskActivityTaskRelationshipService.retrieveSomeExecutedActivityOnAnotherTaskByActivityType(task)
        } else{
            taskActivityTaskRelationshipService.retrieveSomeExecutedActivityOnAnotherTask(task)
        }

        // A null or empty list yields null; otherwise any entries after the first are ignored.
        if (listTaskRelationship != null && listTaskRelationship.isNotEmpty()) {
            return listTaskRelationship[0]
        }
        return null
    }

    fun getTaskExhibitionFieldOne(currentTask: Task) : String{

        // Sets the task as current so the expression evaluated below reads this task's attributes;
        // the null at the end clears it again.
        TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(currentTask)

        val description: String
        // When activity types are shown, the display expression comes from the task's activity
        // type, falling back to the plain description if the type is not found.
        if (systemParameters.isShowActivityType) {
            val activityType = ActivityTypeService(activity).retrieveById(currentTask.activityTypeId)
            description = if (activityType != null)
                executeOperandForGetTaskExhibitionFieldOne(activityType.taskExhibitionField1)
            else
                currentTask.description

        } else {
            description = executeOperandForGetTaskExhibitionFieldOne(systemParameters.taskExhibitionField1)
        }

        TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(null)

        return description
    }

    /**
     * Evaluates the display-field expression and turns its value into text with toString.
     */
    fun executeOperandForGetTaskExhibitionFieldOne(taskExhibitionOne: String): String {
        return OperandParser(
            activity,
            TaskExecutionManager.getInstance()
        ).parseOperand(taskExhibitionOne, null).value.toString()
    }

    private fun isValidateExecuteSimultaneousTaskByActivityType() = featureToggle.isEnableBlockTaskExecutionByActivityType && systemParameters.isShowActivityType

    /**
     * The execution state holds the id of a task left incomplete. It blocks only when that id is
     * positive and differs from taskId. For example, an id of 0, or the id of the task being
     * opened, returns null. If the stored task no longer exists, the stored information is
     * cleared, so the same id is not looked up again.
     */
    fun verifyIncompleteTask(taskId: Long): Task? {
        val executionStateService: ExecutionStateService =
            ServiceProvider(activity).getService(ExecutionStateService::class.java)
        val executionState = executionStateService.executionState
        val incompleteItemTaskId = executionState.incompleteItemTaskId

        if (incompleteItemTaskId > 0 && incompleteItemTaskId != taskId) {
            val filter = Task()
            filter.id = incompleteItemTaskId
            val retrieve =
                ServiceProvider(activity).getService(TaskService::class.java).retrieve(filter)
            val taskList = retrieve.queryResult
            return if (taskList.isEmpty()) {
                executionStateService.clearIncompleteActivityInformation()
                null
            } else {
                (taskList as List<Task>)[0]
            }
        }
        return null
    }
}
