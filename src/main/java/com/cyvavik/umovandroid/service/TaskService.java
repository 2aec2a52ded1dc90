/*
 * Keeps task records and everything tied to them consistent, working over a TaskDAO plus many
 * sibling services. When an activity ends, afterActivityTaskFinish decides whether the task is
 * finished; finishTask then may recreate the task, deletes it with its location and exceeded-time
 * records, logs a DeletedTask and an end historical, and broadcasts the event. changeIds swaps
 * local task ids for central ones across every historical service and the execution manager's
 * in-memory objects, raising the stored greatest task id. The screen list is built into the static
 * cache tasksToShowOnActivityTasks under key 0, with grouping headers inserted in place. The rest
 * validates priority and start time, and checks distance and execution radius.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.dao.TaskDAO;
import com.cyvavik.umovandroid.dao.listener.CreateListener;
import com.cyvavik.umovandroid.lib.expressions.operand.geocoordinate.GeoCoordinateCalculator;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.DeletedTask;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.SearchTaskAndLocationField;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskExecutionHistorical;
import com.cyvavik.umovandroid.model.TaskIdChange;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.model.webrouter.WebRouterSchedule;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.lib.ViewController;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * CRUD service for Task that also acts as its DAO's create listener, so afterCreate can raise the
 * stored greatest task id when the DAO reports a new task.
 */
public class TaskService extends CrudService<Task> implements CreateListener<Task>
{
	/**
	 * Screen task list shared by every TaskService instance because it is static; the shown code
	 * only ever reads and writes key 0, and get(0) yields null until a load has run.
	 */
	public static HashMap<Integer, List<Task>> tasksToShowOnActivityTasks;
	/**
	 * Same DAO object that was handed to the superclass, kept typed so task-specific queries can
	 * be called on it.
	 */
	private TaskDAO taskDAO;
	/**
	 * Read on each use rather than cached, so parameter changes are seen by the priority,
	 * view-type and sort-order checks.
	 */
	private SystemParametersService systemParametersService;
	private FeatureToggleService featureToggleService;
	/**
	 * Field copy used by delete and the executed-activity check; several other methods fetch their
	 * own instance from the service provider instead.
	 */
	private TaskActivityTaskRelationshipService taskActivityTaskRelationshipService;

	static
	{
		tasksToShowOnActivityTasks = new HashMap<Integer, List<Task>>();
	}

	public TaskService(Context context)
	{
		// Convenience constructor that builds its own DAO on the given context.
		this(context, new TaskDAO(context));
	}

	public TaskService(Context context, TaskDAO taskDAO)
	{
		// The DAO goes to the superclass first, so generic create/update/delete use the same DAO
		// this class registers itself on below.
		super(taskDAO);
		this.systemParametersService = new SystemParametersService(context);
		this.taskDAO = taskDAO;
		// Registering here is what makes afterCreate run, which keeps the greatest task id in step
		// with created tasks.
		this.taskDAO.setCreateListener(this);
		this.featureToggleService = new FeatureToggleService(context);
		this.taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(context);
	}

	/**
	 * Walks the list in order, keeping the grouping field only on the first task of each run of
	 * equal values (compared as strings) and nulling it on repeats. For a new non-empty group it
	 * inserts a header-only Task before the task and skips past it, or marks the task itself as
	 * header in grid view without material design. Trace A1,A2,B in list view: header at 0, A2's
	 * field nulled, header before B, giving H(A),A1,A2,H(B),B. Tasks with a null field don't reset
	 * the tracked value, so A,null,A treats the last A as a repeat. The list is changed in place
	 * and must be mutable.
	 */
	protected void configureListHeaderByGroupingField(List<Task> retrieveAll)
	{
		String groupingField = "";
		int count = 0;
		SystemParameters systemParameters = getServiceProvider().getService(SystemParametersService.class).getSystemParameters();
		FeatureToggle featureToggle = new FeatureToggleService().getFeatureToggle();
		
		while(count < retrieveAll.size())
		{
			if(retrieveAll.get(count).getGroupingField() != null)
			{
				if(retrieveAll.get(count).getGroupingField().toString().equals(groupingField))
				{	
					retrieveAll.get(count).setGroupingField(null);	
				}
				else
				{
					groupingField = retrieveAll.get(count).getGroupingField().toString();
					
					// An empty grouping value still becomes the tracked value but gets no header.
					if (! TextUtils.isEmpty(groupingField))
					{
						if(featureToggle.isEnableMaterialDesignInterface())
						{
							createAndAddTaskHeader(count, retrieveAll);
							// Extra increment because the insert shifted the current task one
							// place right; with the loop's own increment the scan lands on the
							// task after it.
							count++;
						}
						else if(systemParameters.getTypeViewListTasks() == 0)
						{
							createAndAddTaskHeader(count, retrieveAll);
							count++;
						}
						else 
						{
							retrieveAll.get(count).setOnlyHeader(true);
						}
					}
				}
			}
			
			count++;
		}
	}

	/**
	 * Inserts at index count, pushing the real task to count+1; the header shares the task's
	 * grouping field object.
	 */
	private void createAndAddTaskHeader(int count, List<Task> retrieveAll)
	{
		Task onlyHeader = new Task();
		onlyHeader.setOnlyHeader(true);
		onlyHeader.setGroupingField(retrieveAll.get(count).getGroupingField());
		retrieveAll.add(count, onlyHeader);
	}
	
	/**
	 * Foreground start: no activity check, background flag false.
	 */
	public void onTaskStarted(Task task)
	{
		onTaskStarted(task, null, false);
	}

	/**
	 * Background start: the begin historical is created only if the given activity can still run
	 * on the task.
	 */
	public void onTaskStartedInBackground(Task task, ActivityTask activityTaskOnBackground)
	{
		onTaskStarted(task, activityTaskOnBackground, true);
	}

	/**
	 * Records the task's begin-execution historical at most once: fake tasks (id 0), tasks already
	 * flagged and tasks with any executed related activity are skipped. The send flag is true only
	 * when the sync mode parameter is 0. On success the historical's timestamp becomes the task's
	 * start time and the DAO saves both the time and the flag; on failure the task is left as it
	 * was.
	 */
	private void onTaskStarted(Task task, ActivityTask activityTaskOnBackground, boolean backgroundExecution)
	{
		if (!isFakeTask(task) && !task.hasBeginExecutionHistorical())
		{
			if(!thereAreExecutedActivitiesIdsFromTaskActivityTaskRelationship(task))
			{
				TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
				TaskExecutionHistoricalService taskExecutionHistoricalService = getServiceProvider().getService(TaskExecutionHistoricalService.class);
		
				boolean canCreateBeginExecutionHistorical = true;
		
				if (activityTaskOnBackground != null)
				{
					canCreateBeginExecutionHistorical = taskActivityTaskRelationshipService.isActivityAvailableToExecuteOnTask(activityTaskOnBackground, task);
				}
		
				if (canCreateBeginExecutionHistorical)
				{
					SystemParameters systemParameters = getServiceProvider().getService(SystemParametersService.class).getSystemParameters();
					boolean send = systemParameters.getSyncModeTaskBeginHistorical() == 0;
					DataResult<TaskExecutionHistorical> executionBeginResult = taskExecutionHistoricalService.createExecutionBeginHistorical(task.getId(), send, backgroundExecution);
		
					if (executionBeginResult.isOk())
					{
						// A successful result is taken to hold the created historical as its first
						// element.
						TaskExecutionHistorical beginExecution = executionBeginResult.getQueryResult().get(0);
						task.setStartDateAndTime(beginExecution.getDateAndTime());
						task.setHasBeginExecutionHistorical(true);
						taskDAO.updateStartDateAndTimeAndHasExecutionHistoricalFlag(task);
					}
				}
			}
		}
	}

	/**
	 * Undoes a recorded begin historical only while the task still counts as not started, so a
	 * task already in progress keeps its begin record. Only the in-memory flag is cleared here;
	 * this method makes no DAO update.
	 */
	public void removeExecutionBeginHistoricalFromTaskIfNeeded(Task task)
	{
		TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getContext());

		if (task.hasBeginExecutionHistorical() && isTaskStartingNow(task))
		{
			taskExecutionHistoricalService.deleteExecutionBeginHistoricalByTask(task);
			task.setHasBeginExecutionHistorical(false);
		}
	}

	/**
	 * A task counts as starting now when it has no executed related activity and no incomplete
	 * activity historical.
	 */
	private boolean isTaskStartingNow(Task task)
	{
		ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
		boolean thereAreExecutedActivitiesRelatedToTask = thereAreExecutedActivitiesIdsFromTaskActivityTaskRelationship(task);
		boolean thereAreIncompleteHistoricals = activityHistoricalService.thereAreIncompletedHistoricals(task);
		return !thereAreExecutedActivitiesRelatedToTask && !thereAreIncompleteHistoricals;
	}
	
	/**
	 * True when the relationship service returns at least one executed activity id for the task.
	 */
	private boolean thereAreExecutedActivitiesIdsFromTaskActivityTaskRelationship(Task task)
	{
		java.util.Set<Long> activitiesIdsExecuted = taskActivityTaskRelationshipService.retrieveExecutedActivitiesIdsRelatedToTask(task);
		return activitiesIdsExecuted.size() > 0;
	}

	/**
	 * Applies an activity's completion to its task by execution type. Type 1 finishes the task at
	 * once. Type 2 marks the activity executed and finalized and finishes the task only when no
	 * non-finalized activity remains. Any other type just marks it executed. If the activity is no
	 * longer available on the task, nothing changes and the result stays ok. The activity-finished
	 * broadcast is always sent. The working journey is updated whenever the result is ok; the
	 * last-task time is stored only when the task was actually finished.
	 */
	public DataResult<Task> afterActivityTaskFinish(Task task, ActivityTask activityTask, ActivityHistorical activityHistorical, TaskExecutionManager taskExecutionManager)
	{
		boolean success = true;
		// Starts as success with null message and data, so paths that don't finish the task still
		// report ok.
		DataResult<Task> finishTaskResult = new DataResult<Task>(success, null, null);
		TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
		boolean createWorkingJourneyHistorical = false;

		if (taskActivityTaskRelationshipService.isActivityAvailableToExecuteOnTask(activityTask, task))
		{
			// Begin historicals are completed before any finish, and fake tasks skip this.
			setExecutionHistoricalsAsCompleted(task);

			if (activityTask.getExecutionType() == 1)
			{
				finishTaskResult = finishTask(task, taskExecutionManager);
				createWorkingJourneyHistorical = true;
			}
			else if (activityTask.getExecutionType() == 2)
			{
				taskActivityTaskRelationshipService.updateToExecutedAndFinalized(task.getId(), activityTask.getId(), activityTask.isExecutionTypeKeepOnTaskMode());

				if (! taskActivityTaskRelationshipService.isThereSomeNotFinalizedActivityOnTask(task))
				{
					finishTaskResult = finishTask(task, taskExecutionManager);
					createWorkingJourneyHistorical = true;
				}
			}
			else
			{
				taskActivityTaskRelationshipService.updateToExecuted(task.getId(), activityTask.getId(), activityTask.isExecutionTypeKeepOnTaskMode());
			}
		}

		broadcastActivityFinishedOnTaskEvent(activityTask, task);

		if(finishTaskResult.isOk())
		{
			new WorkingJourneyService(getContext()).createOrUpdateWorkingJourney(activityTask, activityHistorical);

			if (createWorkingJourneyHistorical)
			{
				DateFormatter dateFormatter = new DateFormatter();
				// Parses the activity's internal-format finish time and stores it in ISO format as
				// the time since the last task.
				Date activityFinishDate = dateFormatter.convertStringInternalFormatToDateAndTime(activityHistorical.getDateAndTimeFinish());
				new AppRuntime(getContext()).setDateAndTimeSinceLastTask(dateFormatter.parseDateToISOFormat(activityFinishDate));
			}
		}

		return finishTaskResult;
	}

	private void setExecutionHistoricalsAsCompleted(Task task)
	{
		if (!isFakeTask(task))
		{
			TaskExecutionHistoricalService executionHistoricalService = getServiceProvider().getService(TaskExecutionHistoricalService.class);
			executionHistoricalService.completeExecutionBeginHistoricalsByTaskId(task.getId());
		}
	}

	/**
	 * Runs a chain that stops at the first failure: optional recreation, then deletion, then a
	 * DeletedTask record and an end historical. The end historical uses the execution manager's
	 * current activity historical id and background flag, or 0 and false when there is none. The
	 * task-finished broadcast goes out whatever the result.
	 */
	public DataResult<Task> finishTask(Task finishedTask, TaskExecutionManager taskExecutionManager)
	{
		DataResult<Task> result = new DataResult<Task>(true, "", null);

		if (finishedTask.mustRecreateTaskAfterFinish())
		{
			result = recreateTask(finishedTask);
		}

		if (result.isOk())
		{
			result = delete(finishedTask);
		}

		if (result.isOk())
		{
			// Uses the finished task's own id; recreation works on a clone with a new id, so this
			// records the original task.
			createDeletedTask(finishedTask);

			ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();
			long currentActivityHistoricalId = activityHistorical == null ? 0 : activityHistorical.getId();
			boolean onBackground = activityHistorical == null ? false : activityHistorical.isBackgroundExecution();
			TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getContext());
			taskExecutionHistoricalService.createExecutionEndHistorical(finishedTask.getId(), currentActivityHistoricalId, onBackground);
		}
		
		broadcastTaskFinishedEvent(finishedTask);

		return result;
	}

	/**
	 * Saves only task and location ids, which is all deleteAlreadyFinalizedTasks needs to repeat
	 * the deletion later.
	 */
	private void createDeletedTask(Task task)
	{
		DeletedTask deletedTask = new DeletedTask();
		deletedTask.setTaskId(task.getId());
		deletedTask.setLocationId(task.getLocationId());
		new DeletedTaskService(getContext()).create(deletedTask);
	}

	/**
	 * Builds a fresh copy of a finished task: new internal id, creation time set to now, begin
	 * flag, mandatory flag and start time cleared. Its description and ordination are recomputed,
	 * its activity relationships are moved to it, and then it is created and a duplicated-task
	 * historical links it to the old id. Any exception becomes a failed result carrying
	 * e.toString().
	 */
	public DataResult<Task> recreateTask(Task finishedTask)
	{
		DataResult<Task> result;
	
		try
		{
			Task newTask = finishedTask.clone();
			// Takes greatest id + 1. Once the DAO reports the creation, afterCreate raises the
			// greatest id, so the next call returns a new value.
			newTask.setId(generateNextTaskId());
			newTask.setUsingInternalId(true);
			newTask.setHasBeginExecutionHistorical(false);
			newTask.setDateAndTime(new DateFormatter().convertDateAndTimeToStringInternalFormat(new Date()));
			newTask.setHasMandatoryActivity(false);
			newTask.setStartDateAndTime("");
	
			// This persists through update, which also runs clearInvalidIncompletedData, before
			// the task is created below.
			updateTaskDescriptionAndOrdination(newTask);
	
			TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
			// Relationships must be moved before create so the new task owns them when it is
			// saved.
			taskActivityTaskRelationshipService.transferRelationshipsToRecreatedTask(finishedTask, newTask);
	
			result = create(newTask);
	
			if (result.isOk())
			{
				DuplicatedTaskHistoricalService duplicatedTaskHistoricalService = new DuplicatedTaskHistoricalService(getContext());
				DataResult<?> createReplicatedTaskHistoricalResult = duplicatedTaskHistoricalService
						.createDuplicatedTaskHistorical(newTask, finishedTask.getId());
				
				// A failed link historical marks the whole recreation as failed even though the
				// task row was already created.
				if(! createReplicatedTaskHistoricalResult.isOk())
				{
					result = new DataResult<Task>(false, createReplicatedTaskHistoricalResult.getMessage(), null);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = new DataResult<Task>(false, e.toString(), null);
		}
		
		return result;
	}

	/**
	 * Derives the id without reserving it: with greatest id 500 it returns 501, and returns 501
	 * again if no create or id change happens between calls.
	 */
	public long generateNextTaskId()
	{
		SystemParametersService systemParametersService = new SystemParametersService(getContext());
		SystemParameters systemParameters = systemParametersService.getSystemParameters();
		return systemParameters.getGreatestTaskId() + 1;
	}

	/**
	 * Replaces local task ids with central ids. Each task row is renamed in the DAO and the result
	 * folded into the running result, raising the greatest id and updating in-memory objects. The
	 * other related stores are then remapped in bulk. The screen cache is rebuilt only if the
	 * final result is ok.
	 */
	public DataResult<Task> changeIds(List<TaskIdChange> taskIdsChange, boolean refreshScreen)
	{
		DataResult<Task> taskResult = new DataResult<Task>(true, "", null);

		for (TaskIdChange taskIdChange : taskIdsChange)
		{
			DataResult<Task> changeTaskIdResult = taskDAO.replaceIdWithCentralId(taskIdChange.getCurrentId(), taskIdChange.getNewId());
			taskResult = new DataResult<Task>(taskResult, changeTaskIdResult);

			// true so the execution manager's current task and activity historical are moved to
			// the new id too.
			onTaskIdSaved(taskIdChange, true);
		}

		ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
		DataResult<ActivityHistorical> activityHistoricalResult = activityHistoricalService.changeTaskIds(taskIdsChange);

		GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(getContext());
		DataResult<?> geoPositionHistoricalResult = geoPositionHistoricalService.changeTaskIds(taskIdsChange);

		MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getContext());
		DataResult<?> mediaHistoricalResult = mediaHistoricalService.changeTaskIds(taskIdsChange);
		
		TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getContext());
		DataResult<TaskExecutionHistorical> taskExecutionHistoricalResult = taskExecutionHistoricalService.changeTaskIds(taskIdsChange);
		
		TaskExceededExecutionTimeService taskExceededExecutionTimeService = getServiceProvider().getService(TaskExceededExecutionTimeService.class);
		// The results of the exceeded-time and relationship remaps are not checked.
		taskExceededExecutionTimeService.changeTaskIds(taskIdsChange);
		
		TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
		taskActivityTaskRelationshipService.changeTaskIds(taskIdsChange);

		// Checked in this order, so when several stores fail, the message of the last failing one
		// is returned.
		if (! activityHistoricalResult.isOk())
		{
			taskResult = new DataResult<Task>(false, activityHistoricalResult.getMessage(), null);
		}

		if (! geoPositionHistoricalResult.isOk())
		{
			taskResult = new DataResult<Task>(false, geoPositionHistoricalResult.getMessage(), null);
		}

		if (! mediaHistoricalResult.isOk())
		{
			taskResult = new DataResult<Task>(false, mediaHistoricalResult.getMessage(), null);
		}
		
		if (! taskExecutionHistoricalResult.isOk())
		{
			taskResult = new DataResult<Task>(false, taskExecutionHistoricalResult.getMessage(), null);
		}

		if (taskResult.isOk())
		{
			refreshTasksOnMemory(refreshScreen);
		}

		return taskResult;
	}

	/**
	 * Raises the stored greatest task id only when the new id is larger: greatest 120 and new id
	 * 95 leaves 120, new id 130 stores 130.
	 */
	private void onTaskIdSaved(TaskIdChange taskIdChange, boolean changeTaskIdOnTaskOnMemory)
	{
		SystemParametersService systemParametersService = new SystemParametersService(getContext());
		SystemParameters systemParameters = systemParametersService.getSystemParameters();

		if (taskIdChange.getNewId() > systemParameters.getGreatestTaskId())
		{
			systemParameters.setGreatestTaskId(taskIdChange.getNewId());
			systemParametersService.update(systemParameters);
		}
		
		if(changeTaskIdOnTaskOnMemory)
		{
			updateTaskAndActivityHistoricalOnMemoryWithNewTaskId(taskIdChange);
		}
	}

	/**
	 * Moves the execution manager's in-memory task and activity historical to the new id when they
	 * carry the old one. Only the historical is flagged as no longer using an internal id.
	 */
	private void updateTaskAndActivityHistoricalOnMemoryWithNewTaskId(TaskIdChange taskIdChange)
	{
		Task task = TaskExecutionManager.getInstance().getCurrentTask();
		ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
	
		if (task != null && task.getId() == taskIdChange.getCurrentId())
		{
			task.setId(taskIdChange.getNewId());
		}
	
		if (activityHistorical != null && activityHistorical.getTaskId() == taskIdChange.getCurrentId())
		{
			activityHistorical.setTaskId(taskIdChange.getNewId());
			activityHistorical.setTaskUsingInternalId(false);
		}
	}

	/**
	 * Empties the static cache and, on the UI thread, asks the current screen to reload if it is
	 * one of the two task list screens. Any other screen leaves the cache empty until the next
	 * getTasksToShowOnActivityTasks refills it.
	 */
	private void refreshTasksOnMemory(boolean refreshScreen)
	{
		if (refreshScreen)
		{
			clearTasksToShowOnActivityTasks();

			Activity currentActivity = ViewController.getCurrentActivity();
			if(currentActivity instanceof ActivityTasksMD)
			{
				final ActivityTasksMD activity = (ActivityTasksMD) currentActivity;
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						activity.loadTasks();
					}
				});
			}
			else if (currentActivity instanceof ActivityTasksNew)
			{
				final ActivityTasksNew activity = (ActivityTasksNew) currentActivity;
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						activity.loadListOrGridView();
					}
				});
			}
		}
	}

	/**
	 * Queries by the location's central id, matching how tasks store locationId.
	 */
	public DataResult<Task> getTasksForLocation(Location location)
	{
		return taskDAO.getTasksForLocation(location.getCentralId());
	}

	/**
	 * Rebuilds the task's display text and sort key from parameters, then saves through update.
	 * Exhibition way 1 uses the location description; 2 uses the formatted address unless empty; 3
	 * uses the observation unless blank; 4 prefixes the localized task date. Ordination ways 1 and
	 * 2 mirror that, 4 builds a date-priority key, and any other value leaves the current
	 * ordination. The task must carry a location.
	 */
	public DataResult<Task> updateTaskDescriptionAndOrdination(Task task)
	{
		Location location = task.getLocation();
		SystemParameters systemParameters = new SystemParametersService(getContext()).getSystemParameters();
		String description = null, ordination = null;
		String distanceFormattedAddress = location.getFormattedAddress();

		switch (systemParameters.getExhibitionWayTask())
		{
		case 1:
			description = location.getDescription();
			break;
		case 2:
			if (distanceFormattedAddress.length() > 0)
			{
				description = distanceFormattedAddress;
			}
			else
			{
				description = location.getDescription();
			}
			break;
		case 3:
			// Trimmed so an observation of only spaces falls back to the location description.
			if (task.getObservation().trim().length() > 0)
			{
				description = task.getObservation();
			}
			else
			{
				description = location.getDescription();
			}
			break;
		case 4:
			DateFormatter dateFormatter = new DateFormatter();
			description = dateFormatter.convertStringInternalFormatToStringLocalizedFormat(task.getDateAndTime()) + " " + location.getDescription();
			break;
		}

		switch (systemParameters.getOrdinationWayTask())
		{
		case 1:
			ordination = location.getDescription();
			break;
		case 2:
			if (distanceFormattedAddress.length() > 0)
			{
				ordination = distanceFormattedAddress;
			}
			else
			{
				ordination = location.getDescription();
			}
			break;
		case 4:
			ordination = createOrderByAttributeByDateTimeAndPriority(task);
			break;
		}

		// null means the parameter matched no case, so the stored value is kept.
		if (description != null)
		{
			task.setDescription(description);
		}

		if (ordination != null)
		{
			task.setOrdination(ordination);
		}

		return update(task);
	}

	/**
	 * Builds a text key that sorts by date, then time, then priority: year, month and day with no
	 * separators, a space, HH:mm, a space, and the priority padded to 18 digits. Calendar months
	 * start at 0, hence the +1. A time of 9:05 gives "09:05", and priority 7 ends the key with
	 * seventeen zeros then 7.
	 */
	private String createOrderByAttributeByDateTimeAndPriority(Task task)
	{
		StringBuffer ordination = new StringBuffer();
		DateFormatter dateFormatter = new DateFormatter();
		Date taskDate = dateFormatter.convertStringInternalFormatToDateAndTime(task.getDateAndTime());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(taskDate);

		ordination.append(formatString("0000", String.valueOf(calendar.get(Calendar.YEAR))));
		ordination.append(formatString("00", String.valueOf(calendar.get(Calendar.MONTH) + 1)));
		ordination.append(formatString("00", String.valueOf(calendar.get(Calendar.DATE))));
		ordination.append(' ');
		ordination.append(formatString("00", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))));
		ordination.append(':');
		ordination.append(formatString("00", String.valueOf(calendar.get(Calendar.MINUTE))));
		ordination.append(' ');
		ordination.append(formatString("000000000000000000", String.valueOf(task.getPriority())));

		return ordination.toString();
	}

	/**
	 * Left-pads value with the leading characters of prefix up to prefix length: ("00", "7") gives
	 * "07". A value longer than the prefix gives a negative substring end and throws
	 * StringIndexOutOfBoundsException.
	 */
	private String formatString(String prefix, String value)
	{
		return prefix.substring(0, prefix.length() - value.length()) + value;
	}

	/**
	 * Deletes each task the DAO returns for the given id list, with its historicals (only
	 * finalized ones when onlyFinalizeds is set). When the running result is ok and the saved
	 * execution state's incomplete item belongs to the deleted task, that incomplete information
	 * is cleared.
	 */
	public DataResult<Task> deleteOtherTasks(List<Long> taskDelete, boolean onlyFinalizeds)
	{
		DataResult<Task> tasksToDeleteResult = taskDAO.retrieveOtherTasks(taskDelete);
		List<Task> tasksToDelete = tasksToDeleteResult.getQueryResult();

		DataResult<Task> result = new DataResult<Task>(true, "", null);
		ExecutionStateService executionStateService = new ExecutionStateService(getContext());
		ExecutionState executionState = executionStateService.getExecutionState();

		for (Task task : tasksToDelete)
		{
			DataResult<Task> deleteHistoricalsAndTaskResult = deleteTaskAndAllHistoricalsByTask(task, onlyFinalizeds);
			result = new DataResult<Task>(result, deleteHistoricalsAndTaskResult);

			if (result.isOk() && executionState != null && executionState.getIncompleteItemTaskId() == task.getId())
			{
				executionStateService.clearIncompleteActivityInformation();
			}
		}

		return result;
	}

	/**
	 * Extends the base delete with cleanup: the task's activity relationships, its location when
	 * no other task uses it, and its exceeded-time records. A location failure is reported only if
	 * the task delete itself succeeded, so the first error wins.
	 */
	@Override
	public DataResult<Task> delete(Task task)
	{
		DataResult<Task> result = super.delete(task);

		taskActivityTaskRelationshipService.deleteByTaskId(task.getId());

		DataResult<Location> deleteLocationResult;
		// Counted after the base delete, so the task just removed is not included.
		boolean thereIsNoRemainingTasks = taskDAO.getTasksCountForLocation(task.getLocationId()) == 0;

		if (thereIsNoRemainingTasks)
		{
			LocationService locationService = new LocationService(getContext());
			deleteLocationResult = locationService.deleteByCentralId(task.getLocationId());
	
			if (! deleteLocationResult.isOk() && result.isOk())
			{
				result = new DataResult<Task>(false, deleteLocationResult.getMessage(), null);
			}
		}

		TaskExceededExecutionTimeService taskExceededExecutionTimeService = getServiceProvider().getService(TaskExceededExecutionTimeService.class);
		taskExceededExecutionTimeService.deleteByTaskId(task.getId());

		return result;
	}

	/**
	 * Historicals and their children go first, so none are left pointing at a deleted task.
	 */
	public DataResult<Task> deleteTaskAndAllHistoricalsByTask(Task task, boolean onlyFinalizeds)
	{
		ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
		activityHistoricalService.deleteHistoricalsAndChildrenByTask(task, onlyFinalizeds);

		return delete(task);
	}

	/**
	 * Repeats deletions logged by createDeletedTask, building bare Task objects with only id and
	 * location id. Individual delete results are ignored, and the log is then emptied.
	 */
	public void deleteAlreadyFinalizedTasks()
	{
		DeletedTaskService deletedTaskService = new DeletedTaskService(getContext());
		DataResult<DeletedTask> deletedTasksResult = deletedTaskService.retrieveAll();

		for (DeletedTask deletedTask : deletedTasksResult.getQueryResult())
		{
			Task task = new Task();
			task.setId(deletedTask.getTaskId());
			task.setLocationId(deletedTask.getLocationId());
			delete(task);
		}

		deletedTaskService.deleteAll();
	}

	/**
	 * Clears every task, every location and every exceeded-time record. A location failure
	 * replaces the result only if the task wipe succeeded.
	 */
	@Override
	public DataResult<Task> deleteAll()
	{
		DataResult<Task> result = super.deleteAll();

		LocationService locationService = new LocationService(getContext());
		DataResult<Location> locationResult = locationService.deleteAll();

		TaskExceededExecutionTimeService taskExceededExecutionTimeService = getServiceProvider().getService(TaskExceededExecutionTimeService.class);
		taskExceededExecutionTimeService.deleteAll();

		if (! locationResult.isOk() && result.isOk())
		{
			result = new DataResult<Task>(false, locationResult.getMessage(), null);
		}

		return result;
	}

	/**
	 * Searches with the row limit from system parameters and only the fields the user selected for
	 * search.
	 */
	public DataResult<Task> searchTasks(String filter, ActivityType activityType)
	{
		SystemParameters systemParameters = new SystemParametersService(getContext()).getSystemParameters();
		int limitListTasks = systemParameters.getLimitListTasks();

		SearchTaskAndLocationFieldsService searchTaskAndLocationFieldsService = new SearchTaskAndLocationFieldsService(getContext());
		List<SearchTaskAndLocationField> selectedFields = searchTaskAndLocationFieldsService.getSelectedFields();

		DataResult<Task> searchResult = taskDAO.searchTasks(filter, selectedFields, activityType, limitListTasks);

		return searchResult;
	}

	/**
	 * Every update also re-checks the task's incomplete execution data; both results are combined.
	 */
	@Override
	public DataResult<Task> update(Task entity)
	{
		DataResult<Task> updateResult = super.update(entity);
		DataResult<Task> clearInvalidIncompleteDataResult = clearInvalidIncompletedData(entity);

		return new DataResult<Task>(updateResult, clearInvalidIncompleteDataResult);
	}

	/**
	 * For a real task, deletes historicals of activities no longer related to it. If the saved
	 * incomplete item belongs to this task but its activity is not among the non-finalized related
	 * activities, the incomplete information is cleared. Only a failed historical deletion gives a
	 * failed result. Fake tasks, judged here by isFake, are skipped.
	 */
	public DataResult<Task> clearInvalidIncompletedData(Task task)
	{
		boolean truncateAll = task.isFake();

		if (! truncateAll)
		{
			boolean incompleteDataIsInvalid = false;
			ExecutionStateService executionStateService = new ExecutionStateService(getContext());
			ExecutionState executionState = executionStateService.getExecutionState();

			ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());
			DataResult<ActivityHistorical> deleteHistoricalsAndItsChildrenResult = activityHistoricalService.deleteHistoricalsAndChildrenOfActivitiesNotRelated(task);
		
			if (! deleteHistoricalsAndItsChildrenResult.isOk())
			{
				return new DataResult<Task>(false, deleteHistoricalsAndItsChildrenResult.getMessage(), null);
			}
			
			if (executionState.getIncompleteItemTaskId() == task.getId())
			{
				TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
				List<Long> activitiesRelatedIds = taskActivityTaskRelationshipService.retrieveNonFinalizedActivitiesIdsRelatedToTask(task);
				boolean existsActivityRelatedToTask = false;
				
				// Linear search, with an early exit on the first match between the incomplete
				// activity id and a related id.
				for(long activityRelatedId : activitiesRelatedIds)
				{
					if(executionState.getIncompleteItemActivityId() == activityRelatedId)
					{
						existsActivityRelatedToTask = true;
						break;
					}
				}
				
				incompleteDataIsInvalid = !existsActivityRelatedToTask;
				
				if (incompleteDataIsInvalid)
				{
					executionStateService.clearIncompleteActivityInformation();
				}
			}
		}

		return new DataResult<Task>(true, "", null);
	}

	@Override
	public void beforeCreate(Task entity)
	{
	}

	/**
	 * Passes only the new id, so the greatest id is raised but in-memory objects are not touched.
	 */
	@Override
	public void afterCreate(Task entity)
	{
		TaskIdChange taskIdChange = new TaskIdChange();
		taskIdChange.setNewId(entity.getId());
		onTaskIdSaved(taskIdChange, false);
	}

	/**
	 * Keeps, per activity type, every task tied at the lowest priority value, types in first-seen
	 * order. Header rows are skipped in list view. Trace A(type 1,p3), B(1,p2), C(1,p2), D(2,p5):
	 * A starts type 1; B is lower, so type 1 is dropped and restarted with B; C ties and joins; D
	 * starts type 2. Result B,C,D.
	 */
	public List<Task> getHighestPriorityTasksByActivityType(List<Task> tasksToCreateList)
	{
		List<Task> listTasksMaxPriority = null;
		Map<Long, List<Task>> tasksPrioritys = new LinkedHashMap<Long, List<Task>>();
		for (Task task : tasksToCreateList)
		{
			if(isViewTasksAsList() && task.isOnlyHeader())
			{
				continue;
			}
			
			// A strictly lower priority drops the type's current list. Because of the
			// remove-then-put below, that type moves to the end of the LinkedHashMap order.
			if (!tasksPrioritys.isEmpty() && (tasksPrioritys.get(task.getActivityTypeId()) != null) && task.getActivityTypeId() == tasksPrioritys.get(task.getActivityTypeId()).iterator().next().getActivityTypeId())
			{
				if (task.getPriority() < tasksPrioritys.get(task.getActivityTypeId()).iterator().next().getPriority())
				{
					tasksPrioritys.get(task.getActivityTypeId()).remove(task);
					tasksPrioritys.remove(task.getActivityTypeId());
				}
			}

			// An absent type starts a new list; otherwise a tie or lower value joins the existing
			// list and a higher value is ignored.
			if (tasksPrioritys.isEmpty() || tasksPrioritys.get(task.getActivityTypeId()) == null)
			{
				listTasksMaxPriority = new ArrayList<Task>();
				listTasksMaxPriority.add(task);
				tasksPrioritys.put(task.getActivityTypeId(), listTasksMaxPriority);
			}
			else
			{
				if (task.getActivityTypeId() == tasksPrioritys.get(task.getActivityTypeId()).iterator().next().getActivityTypeId())
				{
					if (task.getPriority() <= tasksPrioritys.get(task.getActivityTypeId()).iterator().next().getPriority())
					{
						listTasksMaxPriority = tasksPrioritys.get(task.getActivityTypeId());
						listTasksMaxPriority.add(task);
						tasksPrioritys.put(task.getActivityTypeId(), listTasksMaxPriority);
					}
				}
			}
		}

		return createListToMapOfHighestPriorityByActivityType(tasksPrioritys.values().iterator());
	}

	/**
	 * Flattens the per-type lists in the map's iteration order.
	 */
	private List<Task> createListToMapOfHighestPriorityByActivityType(Iterator<List<Task>> iterator)
	{
		List<Task> listToMapOfHighestPriorityByActivityType = new ArrayList<Task>();
		
		while (iterator.hasNext())
		{
			listToMapOfHighestPriorityByActivityType.addAll(iterator.next());
		}

		return listToMapOfHighestPriorityByActivityType;
	}
	
	/**
	 * By-type mode needs both the blocking feature toggle and the show-activity-type parameter.
	 */
	private boolean isValidatePriorityByActivityType()
	{
		return featureToggleService.getFeatureToggle().isEnableBlockTaskExecutionByActivityType() && systemParametersService.getSystemParameters().isShowActivityType();
	} 

	/**
	 * Keeps every task tied at the lowest priority value: priorities 3,1,1,2 keep the two 1s. A
	 * lower value clears the kept list, a higher one is skipped, and header rows are skipped in
	 * list view.
	 */
	public List<Task> getHighestPriorityTasks(List<Task> listTasks)
	{
		List<Task> listTasksMaxPriority = new ArrayList<Task>();

		for (Task task : listTasks)
		{
			if(isViewTasksAsList() && task.isOnlyHeader())
			{
				continue;
			}
			
			if ((!listTasksMaxPriority.isEmpty()) && task.getPriority() < listTasksMaxPriority.get(0).getPriority())
			{
				listTasksMaxPriority.clear();
			}

			if ((!listTasksMaxPriority.isEmpty()) && task.getPriority() > listTasksMaxPriority.get(0).getPriority())
			{
				continue;
			}

			listTasksMaxPriority.add(task);
		}

		return listTasksMaxPriority;
	}
	
	/**
	 * View type 0 is treated as the list view; other values use the grid path in
	 * configureListHeaderByGroupingField.
	 */
	private boolean isViewTasksAsList()
	{
		return systemParametersService.getSystemParameters().getTypeViewListTasks() == 0;
	}

	/**
	 * Picks the matching rule with the same toggle-and-parameter test as
	 * isValidatePriorityByActivityType, so it agrees with the list validatePriority built.
	 */
	public boolean isSelectedTaskTheMostPriority(List<Task> listTasksMostPriority, Task selectedTask)
	{
		boolean isMostPriority = false;
		
		if(featureToggleService.getFeatureToggle().isEnableBlockTaskExecutionByActivityType() && systemParametersService.getSystemParameters().isShowActivityType())
		{
			isMostPriority = isSelectedTaskTheMostPriorityByActivityType(listTasksMostPriority, selectedTask);
		}
		else
		{
			isMostPriority = isSelectedTaskTheMostPriorityByNormalMode(listTasksMostPriority, selectedTask);
		}
		
		return isMostPriority;
	}
	
	private boolean isSelectedTaskTheMostPriorityByNormalMode(List<Task> listTasksMostPriority, Task selectedTask)
	{
		boolean priority = false;

		for (Task highestPriorityTask : listTasksMostPriority)
		{
			if (highestPriorityTask.getId() == selectedTask.getId())
			{
				priority = true;
				break;
			}
		}

		return priority;
	}

	/**
	 * A match needs the same activity type and the same id.
	 */
	private boolean isSelectedTaskTheMostPriorityByActivityType(List<Task> listTasksMostPriority, Task selectedTask)
	{
		boolean priority = false;
		
		for (Task highestPriorityTask : listTasksMostPriority)
		{
			if (highestPriorityTask.getActivityTypeId() == selectedTask.getActivityTypeId() && highestPriorityTask.getId() == selectedTask.getId())
			{
				priority = true;
				break;
			}
		}

		return priority;
	}
	
	/**
	 * Rebuilds the static cache from scratch: mode 0 lists all tasks, mode 1 lists all tasks
	 * grouped by activity type, mode 2 lists the selected type only. Each result goes under key 0
	 * and then gets grouping headers in place.
	 */
	public void loadTasksFilteredByActivityTypeToBeDisplayed(ActivityType selectedActivityType)
	{
		clearTasksToShowOnActivityTasks();

		SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
		SystemParameters systemParameters = systemParametersService.getSystemParameters();
		
		int listTasksMode = getListTasksMode(selectedActivityType, systemParameters.isShowActivityType());
		
		switch (listTasksMode)
		{
			case 0: {
				listAllTasksWithoutGroupingByActivityType(systemParameters);
				break;
			}
			case 1: {
				// These helpers take ordination and limit in a different order from
				// getListAllTasksWithoutGroupingByActivityType; keep them matched when editing.
				List<Task> listAllTasksWithGroupingByActivityType = getListAllTasksWithGroupingByActivityType(systemParameters.getOrdinationWayTask(), systemParameters.getLimitListTasks());
				tasksToShowOnActivityTasks.put(0, listAllTasksWithGroupingByActivityType);
				break;
			}
			case 2: {
				List<Task> listTasksForActivityTypeSelected = getListTasksForActivityTypeSelected(selectedActivityType.getId(), systemParameters.getOrdinationWayTask(), systemParameters.getLimitListTasks());
				tasksToShowOnActivityTasks.put(0, listTasksForActivityTypeSelected);
				break;
			}
		}
		
		configureListHeaderByGroupingField(tasksToShowOnActivityTasks.get(0));
	}

	private void listAllTasksWithoutGroupingByActivityType(SystemParameters systemParameters)
	{
		List<Task> listAllTasksWithoutGroupedByActivityType = getListAllTasksWithoutGroupingByActivityType(systemParameters.getLimitListTasks(), systemParameters.getOrdinationWayTask());
		tasksToShowOnActivityTasks.put(0, listAllTasksWithoutGroupedByActivityType);
	}
	
	/**
	 * Builds a list for the material design screen without touching the static cache. The
	 * listTasksMode argument is passed through as the row limit. Headers are added only when no
	 * activity type is selected.
	 */
	public List<Task> getTasksForMaterialDesignInterface(ActivityType selectedActivityType, int listTasksMode)
	{
		List<Task> tasks;

		if(selectedActivityType == null)
		{
			tasks = getListAllTasksWithoutGroupingByActivityType(listTasksMode, systemParametersService.getSystemParameters().getOrdinationWayTask());
			configureListHeaderByGroupingField(tasks);
		}
		else
		{
			tasks = getListTasksForActivityTypeSelected(selectedActivityType.getId(), systemParametersService.getSystemParameters().getOrdinationWayTask(), listTasksMode);
		}

		return tasks;
	}

	protected List<Task> getListAllTasksWithoutGroupingByActivityType(int limitListTasks, int ordenationWay)
	{
		DataResult<Task> tasksResult = taskDAO.retrieveAllTasksWithoutGroupedByActivityType(ordenationWay, limitListTasks, getOrderByTypeAscOrDscFromRetrieveTasks());
		return tasksResult.getQueryResult();
	}

	protected List<Task> getListAllTasksWithGroupingByActivityType(int ordenationWay, int limitListTasks)
	{
		DataResult<Task> tasksResult = taskDAO.retrieveAllTasksGroupedByActivityType(ordenationWay, limitListTasks, getOrderByTypeAscOrDscFromRetrieveTasks());
		return tasksResult.getQueryResult();
	}

	protected List<Task> getListTasksForActivityTypeSelected(long selectedActivityId, int ordenationWay, int limitListTasks)
	{
		DataResult<Task> tasksResult = taskDAO.retrieveTasksFilteredByActivityType(selectedActivityId, ordenationWay, limitListTasks, getOrderByTypeAscOrDscFromRetrieveTasks());
		return tasksResult.getQueryResult();
	}
	
	public boolean hasTasksOnActivityType(long activityId) 
	{
		return taskDAO.hasTasksOnActivityType(activityId);
	}
	
	/**
	 * Sort direction for all task list queries, taken from the descending-order parameter.
	 */
	protected String getOrderByTypeAscOrDscFromRetrieveTasks()
	{
		return systemParametersService.getSystemParameters().isOrderByTasksForDesc() ? "DESC" : "ASC";
	}

	public List<Task> getListTaskWithoutActivityType()
	{	
		DataResult<Task> tasksResult = taskDAO.retrieveTasksWithoutActivityType();
	
		return tasksResult.getQueryResult();
	}
	
	public void clearTasksToShowOnActivityTasks()
	{
		tasksToShowOnActivityTasks.clear();
	}
	
	/**
	 * Removes the first cached task with the same id, loading the cache first if it is empty.
	 */
	public void removeTaskFromMemory(Task taskToRemove, ActivityType activityTypeSelected)
	{
		List<Task> tasksToRemove = getTasksToShowOnActivityTasks(activityTypeSelected);
		
		for (Task taskOnList : tasksToRemove) 
		{
			if(taskToRemove.getId() == taskOnList.getId())
			{
				// Breaking right after remove ends the for-each before its iterator can throw
				// ConcurrentModificationException.
				tasksToRemove.remove(taskOnList);
				break;
			}
		}
	}

	/**
	 * Returns the cached list, reloading it when empty or when the interface toggle checked here
	 * is on, so in that mode every call queries again.
	 */
	public synchronized List<Task> getTasksToShowOnActivityTasks(ActivityType activityTypeSelected)
	{
		if(tasksToShowOnActivityTasks.isEmpty() || new FeatureToggleService().getFeatureToggle().isEnableLaRepublicaInterface())
		{
			loadTasksFilteredByActivityTypeToBeDisplayed(activityTypeSelected);
		}

		return tasksToShowOnActivityTasks.get(0);
	}
	
	/**
	 * True when the task has exactly one activity relationship.
	 */
	public boolean mustExecuteFirstActivityAutomaticallyForTask(Task task)
	{
		TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
		DataResult<?> taskActivityTaskRelationshipResult = taskActivityTaskRelationshipService.retrieveByTaskId(task.getId());
		
		return taskActivityTaskRelationshipResult.getQueryResult().size() == 1;
	}
	
	/**
	 * True when the task has an accelerated activity and that activity is still non-finalized on
	 * the task.
	 */
	public boolean isMustExecuteTaskAccelerated(Task task)
	{
		TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
		List<Long> activitiesIds = taskActivityTaskRelationshipService.retrieveNonFinalizedActivitiesIdsRelatedToTask(task);
		
		return task.hasAcceleratedActivity() && activitiesIds.contains(task.getAcceleratedActivityTaskId());
	}
	
	/**
	 * Only a task that asks for date validation and has not started yet is checked. The current
	 * time must lie within the task's tolerance window, bounds included since before and after are
	 * strict. Earlier times get the "smaller" message and later times get the "greater" message.
	 */
	public ValidationResult validateDateTimeToStartExecution(Task task, Date currentDate)
	{
		ValidationResult validationResult = new ValidationResult(true);

		if (task.getValidateDateTime() && isTaskStartingNow(task))
		{
			DateFormatter formatter = new DateFormatter();
			Date taskDate = formatter.convertStringInternalFormatToDateAndTime(task.getDateAndTime());
			Date minDate = getMinDate(task.getMinutesOfToleranceBeforeDateTime(), taskDate);
			Date maxDate = getMaxDate(task.getMinutesOfToleranceAfterDateTime(), taskDate);

			if (currentDate.before(minDate))
			{
				validationResult = new ValidationResult(false, getContext().getString(R.string.task_current_date_is_smaller_than_task_date));
			}
			else if (currentDate.after(maxDate))
			{
				validationResult = new ValidationResult(false, getContext().getString(R.string.task_current_date_is_greater_than_task_date));
			}
		}

		return validationResult;
	}

	/**
	 * An empty tolerance opens the window at 00:01 of the task's day; otherwise the window starts
	 * that many minutes before the task time, e.g. 14:00 with "30" gives 13:30. Text that is not a
	 * number counts as 0 minutes.
	 */
	public Date getMinDate(String minutesOfToleranceBeforeDateTime, Date taskDate)
	{
		if (minutesOfToleranceBeforeDateTime.isEmpty())
		{
			return getMinDateWithMinTime(taskDate);
		}
		else
		{
			return subtractMinutesFromDate(minutesOfToleranceBeforeDateTime, taskDate);
		}
	}

	/**
	 * Uses the default Calendar, so the day boundary follows the device time zone; the minute is
	 * set to 1, not 0.
	 */
	private Date getMinDateWithMinTime(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 1);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date minDateWithMinTime = calendar.getTime();
		return minDateWithMinTime;
	}

	/**
	 * An empty tolerance closes the window at 23:59:00 of the task's day; otherwise it closes that
	 * many minutes after, e.g. 14:00 with "15" gives 14:15.
	 */
	public Date getMaxDate(String minutesOfToleranceAfterDateTime, Date taskDate)
	{
		if (minutesOfToleranceAfterDateTime.isEmpty())
		{
			return getMaxDateWithMaxTime(taskDate);
		}
		else
		{
			return addMinutesToDate(minutesOfToleranceAfterDateTime, taskDate);
		}

	}

	/**
	 * Seconds are zeroed, so 23:59:30 on the task's day is already after the maximum.
	 */
	private Date getMaxDateWithMaxTime(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date maxDateWithMaxTime = calendar.getTime();

		return maxDateWithMaxTime;
	}

	private Date addMinutesToDate(String minutesToBeAdded, Date date)
	{
		long time = date.getTime();
		long minutesTime = convertMinutesToMilliseconds(minutesToBeAdded);
		return new Date(time + minutesTime);
	}

	private Date subtractMinutesFromDate(String minutesToBeSubtracted, Date date)
	{
		long time = date.getTime();
		long minutesTime = convertMinutesToMilliseconds(minutesToBeSubtracted);
		return new Date(time - minutesTime);
	}

	/**
	 * Any parse failure gives 0 ms, so bad text leaves the task time itself as the bound. "10"
	 * gives 600000 ms, and a negative number shifts the bound the other way.
	 */
	private long convertMinutesToMilliseconds(String minutesOfToleranceBeforeDateTime)
	{
		long minutes = 0;

		try
		{
			minutes = Long.parseLong(minutesOfToleranceBeforeDateTime);
		}
		catch (Exception e)
		{
			return 0;
		}

		return minutes * 60 * 1000;
	}

	/**
	 * Builds a blank task with an empty Location attached, so callers reading getLocation() get an
	 * object.
	 */
	public Task createFakeTaskWithFakeLocation()
	{
		Task activityHistoricalTask = new Task();
		activityHistoricalTask.setLocation(new Location());
		return activityHistoricalTask;
	}

	/**
	 * Id 0 marks a fake task: it skips begin/complete historicals and always passes the
	 * availability checks.
	 */
	public boolean isFakeTask(Task task)
	{
		return task.getId() == 0;
	}

	/**
	 * A null task passes. The activity is checked only when the task passed and an activity was
	 * given, so the first failing message is returned.
	 */
	public ValidationResult validateTaskAndActivityAreStillAvailable(Task task, ActivityTask activityTask)
	{
		ValidationResult validationResultTaskHasNotBeenAlteredOrDeletedBeforeExecution = new ValidationResult(true);

		if (task != null)
		{
			validationResultTaskHasNotBeenAlteredOrDeletedBeforeExecution = validateTaskIsStillAvailable(task);

			if (validationResultTaskHasNotBeenAlteredOrDeletedBeforeExecution.getStatus() && activityTask != null)
			{
				validationResultTaskHasNotBeenAlteredOrDeletedBeforeExecution = validateActivityIsStillAvailable(activityTask, task);
			}
		}

		return validationResultTaskHasNotBeenAlteredOrDeletedBeforeExecution;
	}

	private ValidationResult validateTaskIsStillAvailable(Task task)
	{
		ValidationResult validationTaskStillAvailable = new ValidationResult(true);
		// Fake tasks count as available without a DAO lookup.
		boolean taskStillAvailable = ! isFakeTask(task) ? taskStillExists(task) : true;

		if (! taskStillAvailable)
		{
			String alreadyFinalizedTaskErrorMessage = LanguageService.getValue((getContext()), "messages.activityOrTaskNotAvailableAnymore", task.getDescription());
			validationTaskStillAvailable = new ValidationResult(false, alreadyFinalizedTaskErrorMessage);
		}
		
		return validationTaskStillAvailable;
	}

	private ValidationResult validateActivityIsStillAvailable(ActivityTask activityTask, Task task)
	{
		ValidationResult validationActivityStillAvailable = new ValidationResult(true);
		TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);

		// Fake tasks skip the relationship check and count as available.
		boolean activityStillAvailable = ! isFakeTask(task) ? taskActivityTaskRelationshipService.isActivityAvailableToExecuteOnTask(activityTask, task) : true;

		if (! activityStillAvailable)
		{
			String alreadyFinalizedActivityErrorMessage = LanguageService.getValue((getContext()), "messages.activityOrTaskNotAvailableAnymore", activityTask.getDescription());
			validationActivityStillAvailable = new ValidationResult(false, alreadyFinalizedActivityErrorMessage);
		}

		return validationActivityStillAvailable;
	}

	public boolean taskStillExists(Task task)
	{
		return isFakeTask(task) || taskDAO.isThereTaskWithId(task.getId());
	}

	/**
	 * Loads the task by id and attaches the first location matching its central location id. A
	 * task with no matching location keeps whatever location it had, and a missing task returns
	 * null.
	 */
	public Task retrieveTaskWithLocal(long taskId)
	{
		LocationService locationService = getServiceProvider().getService(LocationService.class);
		Task task = retrieveById(taskId);

		if (task != null)
		{
			DataResult<Location> locationResult = locationService.retrieveByCentralId(task.getLocationId());

			if (locationResult.getQueryResult().size() > 0)
			{
				task.setLocation(locationResult.getQueryResult().get(0));
			}
		}

		return task;
	}

	/**
	 * Returns tasks whose execution depends on the execution-radius custom field. When that field
	 * is not set up, the result is ok with no data.
	 */
	public DataResult<Task> retrieveTasksWithExecutionRadiusRelatedToSomeActivity(List<ActivityTask> activityTasks)
	{
		DataResult<Task> result = new DataResult<Task>(true, null, null);
		CustomFieldService customFieldService = getServiceProvider().getService(CustomFieldService.class);
		CustomField executionRadiusCustomField = customFieldService.retrieveStructuralCustomField(CustomFieldEntityType.TASK, CustomFieldStructuralFunctionType.EXECUTION_RADIUS);

		if (executionRadiusCustomField != null)
		{
			result = taskDAO.retrieveTasksThatExecuteBasedOnExecutionRadius(executionRadiusCustomField, activityTasks);
		}

		return result;
	}

	/**
	 * Uses the leave radius when turningOff is set and a leave radius exists, otherwise the normal
	 * radius. With radius 100, leave radius 150 and distance 120, the result is true when turning
	 * off and false otherwise. No radius at all gives false.
	 */
	public boolean isTaskInsideExecutionRadius(Task task, double distanceInMeters, boolean turningOff)
	{
		CustomFieldValueService customFieldValueService = getServiceProvider().getService(CustomFieldValueService.class);
		Integer executionRadiusMetersOn = customFieldValueService.retrieveIntStructuralCustomFieldValue(CustomFieldEntityType.TASK, CustomFieldStructuralFunctionType.EXECUTION_RADIUS,
				task.getId());
		Integer executionRadiusMetersTurningOff = customFieldValueService.retrieveIntStructuralCustomFieldValue(CustomFieldEntityType.TASK,
				CustomFieldStructuralFunctionType.EXECUTION_RADIUS_LEAVE, task.getId());

		
		Integer executionRadiusMeters = turningOff && executionRadiusMetersTurningOff != null ? executionRadiusMetersTurningOff : executionRadiusMetersOn;
		
		return executionRadiusMeters != null  &&  executionRadiusMeters >= distanceInMeters;
	}

	/**
	 * Validates the task against all stored tasks, checking its priority and whether it can
	 * be started at the current date and time.
	 * 
	 * @param task The task to be validated.
	 * 
	 * @return A validation result object indicating whether validation has passed or not and an
	 * error message.
	 */
	public ValidationResult validateTaskBeforeExecution(Task task)
	{
		return validateTaskBeforeExecution(task, retrieveAll().getQueryResult());
	}
	
	/**
	 * Validates the task, checking if it is the more priority among the provided list of tasks
	 * and whether it can be started at the current date and time.
	 * 
	 * @param task The task to be validated.
	 * @param orderedTasksByPriority A list of tasks to be validated amongst them.
	 * 
	 * @return A validation result object indicating whether validation has passed or not and an
	 * error message.
	 */
	public ValidationResult validateTaskBeforeExecution(Task task, List<Task> orderedTasksByPriority)
	{
		// Priority is checked first; the start time is validated only when priority passes, so a
		// priority failure hides any date error.
		ValidationResult validationResultPriority = validatePriority(task, orderedTasksByPriority);
		boolean validationPriorityStatus = validationResultPriority.getStatus();
		ValidationResult validationResult = validationPriorityStatus ? validateDateTimeToStartExecution(task, new Date()) : validationResultPriority;

		return validationResult;
	}
	
	/**
	 * Passes unless the execute-by-priority parameter is on. Otherwise it builds the
	 * highest-priority list (per activity type or overall) and fails when the task is not in it.
	 * One blocking task gives a message naming it; several give a generic message; an empty list
	 * fails with no message.
	 */
	protected ValidationResult validatePriority(Task task, List<Task> orderedTasksByPriority)
	{
		ValidationResult result = new ValidationResult(true);

		SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
		SystemParameters systemParameters = systemParametersService.getSystemParameters();

		if (systemParameters.isMustExecuteTaskByPriority())
		{
			List<Task> highestPriorityTasks;

			if(isValidatePriorityByActivityType())
			{
				highestPriorityTasks = getHighestPriorityTasksByActivityType(orderedTasksByPriority);
			}
			else
			{
				highestPriorityTasks = getHighestPriorityTasks(orderedTasksByPriority);
			}
			
			boolean isMostPriority = isSelectedTaskTheMostPriority(highestPriorityTasks, task);
			
			if (! isMostPriority)
			{
				if (highestPriorityTasks.size() == 1)
				{
					String priorityInformationErrorMessage = LanguageService.getValue((getContext()), "task.priorityInformation", highestPriorityTasks.get(0).getDescription());
					result = new ValidationResult(false, priorityInformationErrorMessage);
				}
				else if (highestPriorityTasks.size() > 1)
				{
					String priorityInformationErrorMessage = LanguageService.getValue((getContext()), "task.priorityInformation.moreTasks");
					result = new ValidationResult(false, priorityInformationErrorMessage);
				}
				else
				{
					result = new ValidationResult(false);
				}
			}
		}

		return result;
	}
	
	public String getFormattedExpectedStartDateAndEndDate(Task task)
	{
		return getFormattedExpectedStartDateAndEndDate(task, Locale.getDefault());
	}
	
	/**
	 * Returns "" when the task has no parsable start. If there is no end, or the raw start and end
	 * strings are equal, it shows "date time". It shows "date start - end" on the same formatted
	 * day, and full "date time - date time" otherwise.
	 */
	public String getFormattedExpectedStartDateAndEndDate(Task task, Locale locale)
	{
		String formattedExpectedStartDateAndEndDate = "";
		DateFormatter dateFormatter = new DateFormatter();
		Date expectedStartDateAndTime = dateFormatter.convertStringInternalFormatToDateAndTime(task.getDateAndTime());
		Date expectedEndingDateAndTime = dateFormatter.convertStringInternalFormatToDateAndTime(task.getExpectedEndingDateAndTime());
		String formattedExpectedStartDate = dateFormatter.convertDateToStringLocalizedFormat(expectedStartDateAndTime, locale);
		String formattedExpectedEndingDate = dateFormatter.convertDateToStringLocalizedFormat(expectedEndingDateAndTime, locale);
		String formattedExpectedStartTime = dateFormatter.convertTimeToStringLocalizedFormat(expectedStartDateAndTime, locale);
		String formattedExpectedEndingTime = dateFormatter.convertTimeToStringLocalizedFormat(expectedEndingDateAndTime, locale);
		boolean thereIsExpectedStartDateAndTime = expectedStartDateAndTime != null;
		boolean thereIsExpectedEndingDateAndTime = expectedEndingDateAndTime != null;

		if (thereIsExpectedStartDateAndTime)
		{
			boolean startAndEndDatesAreTheSame = formattedExpectedStartDate.equals(formattedExpectedEndingDate);
			// Compares the raw internal strings, while the same-day test above compares localized
			// date text.
			boolean isSingleDate = task.getDateAndTime().equals(task.getExpectedEndingDateAndTime());

			if (! thereIsExpectedEndingDateAndTime || isSingleDate)
			{
				formattedExpectedStartDateAndEndDate = formattedExpectedStartDate + " " + formattedExpectedStartTime;
			}
			else
			{
				if (startAndEndDatesAreTheSame)
				{
					formattedExpectedStartDateAndEndDate =
							formattedExpectedStartDate + " " + formattedExpectedStartTime + " - " + formattedExpectedEndingTime;
				}
				else
				{
					formattedExpectedStartDateAndEndDate =
							formattedExpectedStartDate + " " + formattedExpectedStartTime + " - " + formattedExpectedEndingDate + " " + formattedExpectedEndingTime;
				}
			}
		}

		return formattedExpectedStartDateAndEndDate;
	}

	public HashSet<Long> retrieveAllIds()
	{
		// Collects every value of the "id" column.
		return taskDAO.retrieveAllIds("id");
	}

	public void prepareDataForShowTasks(ActivityType type)
	{		
		loadTasksFilteredByActivityTypeToBeDisplayed(type);
	}
	
	public List<WebRouterSchedule> getWebRouterSchedules(SystemParameters systemParameters)
	{
		return taskDAO.getWebRouterSchedules(systemParameters);
	}

	/**
	 * Uses the task's attached location or loads it by central id. It returns null when there is
	 * no location or it lacks latitude or longitude. Otherwise the calculator's result is
	 * multiplied by 1000.
	 */
	public Double getTaskDistanceToCoordinatesInMeters(Task task, double latitude2, double longitude2)
	{
		Location location = task.getLocation();

		if (location == null)
		{
			LocationService locationService = getServiceProvider().getService(LocationService.class);
			DataResult<Location> locationResult = locationService.retrieveByCentralId(task.getLocationId());
			
			if (locationResult.getQueryResult().size() > 0)
			{
				location = locationResult.getQueryResult().get(0);
			}
		}

		Double distanceInKilometers = null;

		if (location != null)
		{
			Double latitude1 = location.getLatitude();
			Double longitude1 = location.getLongitude();

			if ( latitude1 != null  &&  longitude1 != null )
			{
				GeoCoordinateCalculator geoCoordinateCalculator = new GeoCoordinateCalculator();
				distanceInKilometers = geoCoordinateCalculator.calculateDistance(latitude1, longitude1, latitude2, longitude2, false);
			}
		}
		
		Double distanceInMeters = distanceInKilometers != null ? distanceInKilometers * 1000 : distanceInKilometers;
		return distanceInMeters;
	}
	
	/**
	 * Local broadcast within the app process, carrying both the activity id and the task id as
	 * extras.
	 */
	private void broadcastActivityFinishedOnTaskEvent(ActivityTask activityTask, Task task)
	{
		Intent activityFinishedOnTaskIntent = new Intent("com.cyvavik.umovandroid.model.Task.ActivityFinishedOnTaskBroadcastNotificationAction");
		activityFinishedOnTaskIntent.putExtra("com.cyvavik.umovandroid.model.Task.FinishBroadcastNotificationActivityIdExtra", activityTask.getId());
		activityFinishedOnTaskIntent.putExtra("com.cyvavik.umovandroid.model.Task.FinishBroadcastNotificationTaskIdExtra", task.getId());

		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(activityFinishedOnTaskIntent);
	}

	/**
	 * Carries only the task id, under the same extra key the activity-finished broadcast uses.
	 */
	private void broadcastTaskFinishedEvent(Task task)
	{
		Intent taskFinishedOnTaskIntent = new Intent("com.cyvavik.umovandroid.model.Task.TaskFinishedBroadcastNotificationAction");
		taskFinishedOnTaskIntent.putExtra("com.cyvavik.umovandroid.model.Task.FinishBroadcastNotificationTaskIdExtra", task.getId());

		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(taskFinishedOnTaskIntent);
	}
	
	/**
	 * Mode 2 when activity types are shown and one is selected, 1 when shown with none selected, 0
	 * when types are hidden, in which case a selected type is ignored.
	 */
	private int getListTasksMode(ActivityType selectedActivityType, boolean showActivityType) 
	{
		int mode; 
		
		if (showActivityType && selectedActivityType != null)
		{
			mode = 2;
		}
		else if (showActivityType && selectedActivityType == null)
		{
			mode = 1;
		}
		else
		{
			mode = 0;
		}
		
		return mode;
	}
}
