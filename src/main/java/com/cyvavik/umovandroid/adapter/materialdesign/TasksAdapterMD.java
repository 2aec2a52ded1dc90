/*
 * Binds a RecyclerView to a list of tasks in which header rows and task rows are mixed. Task rows
 * use a list, grid or banner layout, chosen by taskViewType. Their text fields come from
 * expressions that are parsed either from an activity type or from the system parameters. While
 * parsing, the current task is published to TaskAttributeRetriever. Clicking a task loads its
 * activity tasks and then does one of three things: selects an activity directly, expands the
 * row's horizontal strip (list mode) or opens a dialog (grid and banner). openedView and
 * openedScrollView track the single expanded strip, and the shared TasksOnScrollListener closes it
 * whenever the scroll state changes.
 */
package com.cyvavik.umovandroid.adapter.materialdesign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionSelectTaskWithoutActivities;
import com.cyvavik.umovandroid.action.ActionSelectTasksFromSelectedActivityTask;
import com.cyvavik.umovandroid.action.ActionShowGeocoordinatesOrAddressOnMap;
import com.cyvavik.umovandroid.action.ActionViewTaskDataMD;
import com.cyvavik.umovandroid.adapter.ActivitiesListAdapterMD;
import com.cyvavik.umovandroid.component.materialdesign.ActivitiesTasksHorizontalScrollView;
import com.cyvavik.umovandroid.expressions.TaskAttributeRetriever;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TasksAdapterMD extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Kept as passed in and indexed directly by adapter position, so header rows count as
	 * positions too.
	 */
	private List<Task> tasks;
	private Activity activity;
	private ActivityType activityType;
	private List<ActivityType> activityTypes;
	/**
	 * Pixel sizes read from dimension resources and truncated to int; iconSize is for normal
	 * layouts and maxIconSize for big-image layouts, both requested as squares.
	 */
	private int iconSize;
	private int maxIconSize;
	/**
	 * 0 selects the list item layout, 1 the grid item layout and 2 the banner layout. The default
	 * is 0 until setTaskViewType is called.
	 */
	private int taskViewType;
	/**
	 * Created lazily and then shared by every row that needs it, so the same LayoutParams instance
	 * is set on many views.
	 */
	private LinearLayout.LayoutParams linearLayoutParams;
	private RelativeLayout.LayoutParams relativeLayoutParams;
	private OperandParser operandParser;
	private ActivityTaskService activityTaskService;
	private CustomThemeService customThemeService;
	private CustomTheme customTheme;
	/**
	 * Together with openedView, these are either both set (one strip is expanded) or both null
	 * (none is).
	 */
	private ActivitiesTasksHorizontalScrollView openedScrollView;
	private View openedView;
	private RecyclerView recyclerView;
	private SystemParameters systemParameters;
	private ActivityHistoricalService activityHistoricalService;
	private MultimediaLinksService multimediaLinksService;
	
	/**
	 * The RecyclerView base implementation of the payload variant falls back to the two-argument
	 * onBindViewHolder, so partial binds do a full rebind.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads)
	{
		super.onBindViewHolder(viewHolder, position, payloads);
	}
	
	public TasksAdapterMD(Activity activityContext, List<Task> taskList, ActivityType activityType, RecyclerView recyclerView)
	{
		tasks = taskList;
		this.activity = activityContext;
		multimediaLinksService = new MultimediaLinksService(this.activity);
		activityHistoricalService = new ActivityHistoricalService(this.activity);
		// System parameters and activity types are loaded once here; changes made later are not
		// seen by this adapter instance.
		systemParameters = new SystemParametersService(this.activity).getSystemParameters();
		this.activityType = activityType;
		activityTypes = new ActivityTypeService(this.activity).getActivitiesTypes();
		operandParser = new OperandParser(this.activity, TaskExecutionManager.getInstance());
		activityTaskService = new ActivityTaskService(this.activity);
		customThemeService = new CustomThemeService(this.activity);
		customTheme = customThemeService.getCustomTheme();
		this.recyclerView = recyclerView;
		
		Resources resources = activityContext.getResources();
		iconSize = (int) resources.getDimension(R.dimen.imageIconSizeForListViewItem);
		maxIconSize = (int) resources.getDimension(R.dimen.imageMaxSizeIconByScreenDensity);
		// Item ids are positions (see getItemId), so a stable id identifies a slot in the list
		// rather than a particular task.
		setHasStableIds(true);
		addTasksOnScrollListener();
		
	}
	
	private ViewTaskOnListOrGridType getViewTaskOnListOrGridType()
	{
		// A null activityType means the list is not scoped to one type, so the system-wide view
		// setting applies.
		if(activityType == null)
		{
			return systemParameters.getViewTypeTaskOnListOrGrid();
		}
		else
		{
			return activityType.getViewTypeTaskOnListOrGrid();
		}
	}
	
	public void addTasksOnScrollListener()
	{
		recyclerView.addOnScrollListener(TasksOnScrollListener.getInstance());
	}
	
	public void setTaskViewType(int taskViewType)
	{
		this.taskViewType = taskViewType;
	}

	@Override
	public int getItemViewType(int position)
	{
		
		// 0 is a grouping header row and 1 is a task row; onCreateViewHolder switches on exactly
		// these values.
		return tasks.get(position).isOnlyHeader() ? 0 : 1;
	}

	@Override
	public int getItemCount()
	{
		return tasks.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		// i is the view type from getItemViewType. For task rows, any taskViewType outside 0..2
		// falls through to return null.
		switch (i){
			case 0:
				return new ViewHolderHeader(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.task_header,viewGroup,false));
			case 1:
				switch (taskViewType)
				{
					case 0:
						return new ViewHolderTask(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tasks_adapter_list_item, viewGroup, false));
					case 1:
						return new ViewHolderTask(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tasks_adapter_grid_item, viewGroup, false));
					case 2:
						return new ViewHolderTask(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tasks_adapter_list_item_banner, viewGroup, false));
				}
		}
		
		return null;
	}

	@SuppressLint({"DefaultLocale"})
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
	{
		Task task = tasks.get(i);
		// Binding mutates the task model, stamping it with the adapter's activity type id; ids of
		// 0 or less are left alone.
		if(activityType != null && activityType.getId() > 0)
		{
			task.setActivityTypeId(activityType.getId());
		}
		
		switch (getItemViewType(i)){
			case 0:
				ViewHolderHeader viewHolderHeader = (ViewHolderHeader) viewHolder;
				// Upper-cases with the default locale, which is what the DefaultLocale suppression
				// covers.
				viewHolderHeader.headerDescription.setText(task.getGroupingField().toString().toUpperCase());
				viewHolderHeader.headerDescription.setTextColor(customTheme.getComponentsPrimaryColor());
				break;
			case 1:
				ViewHolderTask viewHolderTask = (ViewHolderTask) viewHolder;
				
				// The margin, click listener and alert icon are set before the text layout, and
				// the image is loaded last, for every task row, including banners.
				setMarginBottomForLastTaskWhenListModeIsCurrentMode(i, viewHolderTask);
				setOnClickListenerOnMainViewToShowActivitiesTasks(viewHolderTask.itemView, viewHolderTask.scrollView, task);
				manageOverIcon(viewHolderTask, task);
				
				// 2 is the banner layout, which has no text fields
				if(this.taskViewType != 2)
				{
					if(ViewTaskOnListOrGridType.isLayoutWithImageAndText(getViewTaskOnListOrGridType()))
					{
						doLayoutWithImageAndText(task, viewHolderTask);
					}
					else
					{
						doLayoutWithOnlyImage(viewHolderTask);
					}
				}

				setImage(task, viewHolderTask);
				break;
		}
	}
	
	private boolean isLastTask(int i)
	{
		// Counts header rows too; with 10 items, only position 9 is last.
		return (i == getItemCount() - 1);
	}

	private LinearLayout.LayoutParams getLayoutParamsFromLinearLayout()
	{
		if(linearLayoutParams == null)
		{
			linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Centers the icon-only content inside list rows.
			linearLayoutParams.gravity = Gravity.CENTER;  
		}
		
		return linearLayoutParams;
	}
	
	private RelativeLayout.LayoutParams getLayoutParamsFromRelativeLayout()
	{
		if(relativeLayoutParams == null)
		{
			relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		
		return relativeLayoutParams;
	}

	private void centralizeTaskIconWhenListModeIsCurrentMode(ViewHolderTask viewHolderTask)
	{
		if(taskViewType == 0)
		{
			viewHolderTask.allTaskLayout.setLayoutParams(getLayoutParamsFromLinearLayout());
		}
	}
	
	
	private void removeDimensionsFromTaskIcon(ViewHolderTask viewHolderTask)
	{
		// Replaces the icon's fixed size with wrap_content, so a big image keeps the size it is
		// loaded at.
		viewHolderTask.taskIcon.setLayoutParams(getLayoutParamsFromRelativeLayout());
	}
	
	private void setMarginBottomForLastTaskWhenListModeIsCurrentMode(int i, ViewHolderTask viewHolderTask)
	{
		if(taskViewType == 0)
		{
			if(isLastTask(i))
			{
				// Both branches are needed because holders are recycled: a holder that last showed
				// the final row must hide the margin again when it is reused elsewhere. In grid
				// and banner modes the visibility is left untouched.
				viewHolderTask.bottomMarginLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolderTask.bottomMarginLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private void manageOverIcon(ViewHolderTask viewHolderTask, Task task)
	{
		if(!(this.taskViewType == 2))
		{
			// The alert icon shows when the task has at least one historical record; this is one
			// count query per bind.
			viewHolderTask.taskOverIcon.setVisibility(isTaskIncompleted(task) ? View.VISIBLE : View.GONE);
			viewHolderTask.taskOverIcon.setImageBitmap(BitmapStaticIcons.alertIcon);
		}
	}
	
	private void setImage(Task task, ViewHolderTask viewHolderTask)
	{
		if(taskViewType == 2)
		{
			// The banner loads into bannerImage with zero sizes and the flag set to true; other
			// layouts load into taskIcon as squares of maxIconSize or iconSize.
			multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlLocationImageDefault(), task.getUrlIconDownload(), viewHolderTask.bannerImage, true, 0, 0, 0);
		}
		else
		{
			if(ViewTaskOnListOrGridType.isLayoutWithBigImage(getViewTaskOnListOrGridType()))
			{
				multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlLocationImageDefault(), task.getUrlIconDownload(), viewHolderTask.taskIcon, false, 0, maxIconSize, maxIconSize);
			}
			else
			{
				multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlLocationImageDefault(), task.getUrlIconDownload(), viewHolderTask.taskIcon, false, 0, iconSize, iconSize);
			}
		}
	}
	
	private void adjustTaskIconSize(ViewHolderTask viewHolderTask)
	{
		if(ViewTaskOnListOrGridType.isLayoutWithBigImage(getViewTaskOnListOrGridType()))
		{
			removeDimensionsFromTaskIcon(viewHolderTask);
		}
	}
	
	private void doLayoutWithImageAndText(Task task, ViewHolderTask viewHolderTask)
	{
		// Each bind calls adjustTaskIconSize before text is set, so big-image layouts always drop
		// the icon's fixed dimensions.
		adjustTaskIconSize(viewHolderTask);
		
		if(showFieldsFromActivityType())
		{
			// If no adapter type is set but grouping is by field "3", the task's own activity type
			// is looked up. When no type is found, the fields fall back to the system parameters.
			if(activityType == null)
			{
				ActivityType activityTypeFromTask = getActivityTypeFromTask(task.getActivityTypeId());
				if(activityTypeFromTask != null)
				{
					setValuesFromActivityType(task, viewHolderTask.locationDescription, viewHolderTask.locationAddress, viewHolderTask.taskObservation, viewHolderTask.taskDateAndHour, activityTypeFromTask);
				}
				else
				{
					setValuesFromTask(task, viewHolderTask.locationDescription, viewHolderTask.locationAddress, viewHolderTask.taskObservation, viewHolderTask.taskDateAndHour);
				}
			}
			else
			{
				setValuesFromActivityType(task, viewHolderTask.locationDescription, viewHolderTask.locationAddress, viewHolderTask.taskObservation, viewHolderTask.taskDateAndHour, this.activityType);
			}
		}
		else
		{
			// The remaining cases (no adapter type and other grouping) take their field source
			// from the activity types of the task's own activity tasks.
			defineLayoutOfTheTaskAccordingToActivityType(task, viewHolderTask.locationDescription, viewHolderTask.locationAddress, viewHolderTask.taskObservation, viewHolderTask.taskDateAndHour);
		}
		
		setMainExhibition(viewHolderTask.locationDescription, viewHolderTask.locationAddress, viewHolderTask.taskObservation, viewHolderTask.taskDateAndHour);
	}
	
	/**
	 * Empty fields are hidden, and the first non-empty field, in the order description, address,
	 * observation, date, is made bold. For example, with an empty description and a filled
	 * address, the address is bold and the other two stay normal.
	 */
	protected void setMainExhibition(TextView locationDescription, TextView locationAddress, TextView taskObservation, TextView taskDateAndHour)
	{
		boolean showDescription = showOrHideField(locationDescription);
		boolean showAddress = showOrHideField(locationAddress);
		boolean showObservation = showOrHideField(taskObservation);
		boolean showDateAndHour = showOrHideField(taskDateAndHour);

		// The bold style from a previous bind of this recycled view is reset first; without this
		// reset, several fields could end up bold.
		locationDescription.setTypeface(Typeface.create(locationDescription.getTypeface(), Typeface.NORMAL));
		locationAddress.setTypeface(Typeface.create(locationAddress.getTypeface(), Typeface.NORMAL));
		taskObservation.setTypeface(Typeface.create(taskObservation.getTypeface(), Typeface.NORMAL));
		taskDateAndHour.setTypeface(Typeface.create(taskDateAndHour.getTypeface(), Typeface.NORMAL));

		if(showDescription)
		{
			locationDescription.setTypeface(locationDescription.getTypeface(), Typeface.BOLD);
		}
		else if(showAddress)
		{
			locationAddress.setTypeface(locationAddress.getTypeface(), Typeface.BOLD);
		}
		else if(showObservation)
		{
			taskObservation.setTypeface(taskObservation.getTypeface(), Typeface.BOLD);
		}
		else if(showDateAndHour)
		{
			taskDateAndHour.setTypeface(taskDateAndHour.getTypeface(), Typeface.BOLD);
		}
	}
	
	private void doLayoutWithOnlyImage(ViewHolderTask viewHolderTask)
	{
		adjustTaskIconSize(viewHolderTask);
		// Hides every text field at once, leaving only the icon; in list mode the icon is then
		// centered.
		viewHolderTask.taskDetailLayout.setVisibility(View.GONE);
		centralizeTaskIconWhenListModeIsCurrentMode(viewHolderTask);
	}

	private boolean isTaskIncompleted(Task task)
	{
		// A task counts as incomplete as soon as one historical record exists for its id.
		return this.activityHistoricalService.countHistoricalsByTaskId(task.getId()) > 0;
	}
	
	private boolean showFieldsFromActivityType()
	{
		// True when the adapter has an activity type, or when the grouping field parameter equals
		// "3". A null or empty grouping field gives false.
		return (activityType != null) || (!TextUtils.isEmpty(systemParameters.getTaskListGroupingField()) && systemParameters.getTaskListGroupingField().equals("3"));
	}
	
	private void setValuesFromActivityType(Task task, TextView locationDescription, TextView locationAddress, TextView taskObservation, TextView taskDateAndHour, ActivityType activityType)
	{
		// The parser reads task attributes through this static current task, so the task is set
		// before the four parses and cleared afterwards. Each parsed value is shown via toString.
		TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(task);
		
		locationDescription.setText(operandParser.parseOperand(activityType.getTaskExhibitionField1(), null).getValue().toString());
		locationAddress.setText(operandParser.parseOperand(activityType.getTaskExhibitionField2(), null).getValue().toString());
		taskObservation.setText(operandParser.parseOperand(activityType.getTaskExhibitionField3(), null).getValue().toString());
		taskDateAndHour.setText(operandParser.parseOperand(activityType.getTaskExhibitionField4(), null).getValue().toString());
		
		TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(null);
	}

	private void setValuesFromTask(Task task, TextView locationDescription, TextView locationAddress, TextView taskObservation, TextView taskDateAndHour)
	{
		// Same as setValuesFromActivityType, but the four expressions come from the system
		// parameters.
		TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(task);
		
		locationDescription.setText(operandParser.parseOperand(systemParameters.getTaskExhibitionField1(), null).getValue().toString());
		locationAddress.setText(operandParser.parseOperand(systemParameters.getTaskExhibitionField2(), null).getValue().toString());
		taskObservation.setText(operandParser.parseOperand(systemParameters.getTaskExhibitionField3(), null).getValue().toString());
		taskDateAndHour.setText(operandParser.parseOperand(systemParameters.getTaskExhibitionField4(), null).getValue().toString());
		
		TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(null);
	}

	private ActivityType getActivityTypeFromTask(long taskActivityTypeId)
	{
		// A linear search that returns the first type with a matching id; it returns null when the
		// type list is null or nothing matches.
		if(activityTypes != null)
		{
			for(ActivityType activityType : activityTypes)
			{
				if(activityType.getId() == taskActivityTypeId)
				{
					return activityType;
				}
			}
		}
		
		return null;
	}
	
	private void defineLayoutOfTheTaskAccordingToActivityType(Task task, TextView locationDescription, TextView locationAddress, TextView taskObservation, TextView taskDateAndHour)
	{
		// If the activity tasks span two types, for example ids {3, 7}, the system fields are
		// used. With exactly one known type, that type's fields are used. With an unknown type or
		// no activity tasks, the system fields are used.
		Set<Long> activityTypeIds = createSetOfActivityTypeIds(task);
		
		if(activityTypeIds.size() > 1)
		{
			setValuesFromTask(task, locationDescription, locationAddress, taskObservation, taskDateAndHour);
		}
		else if(activityTypeIds.iterator().hasNext())
		{
			ActivityType activityType = getActivityTypeFromTask(activityTypeIds.iterator().next());
			
			if(activityType == null)
			{
				setValuesFromTask(task, locationDescription, locationAddress, taskObservation, taskDateAndHour);
			}
			else
			{
				// The type id is copied onto the task before its fields are parsed, so expressions
				// evaluated in the same bind see it.
				setActivityTypeIdInCurrentTask(task, activityType);
				setValuesFromActivityType(task, locationDescription, locationAddress, taskObservation, taskDateAndHour, activityType);
			}
		}
		else
		{
			setValuesFromTask(task, locationDescription, locationAddress, taskObservation, taskDateAndHour);
		}
	}

	private void setActivityTypeIdInCurrentTask(Task task, ActivityType activityType)
	{
		// The id is only written when the block-by-activity-type toggle and showActivityType are
		// both on.
		if(new FeatureToggleService().getFeatureToggle().isEnableBlockTaskExecutionByActivityType() && systemParameters.isShowActivityType())
		{
			task.setActivityTypeId(activityType.getId());
		}
	}
	
	private Set<Long> createSetOfActivityTypeIds(Task task)
	{
		// Builds its own service instance rather than reusing the field, and queries the database
		// on every bind that reaches this path.
		ActivityTaskService activityTaskService = new ActivityTaskService(activity); 
		List<ActivityTask> activitiesFromTask = activityTaskService.retrieveActivitiesFromTask(task).getQueryResult();
		Set<Long> actyvityTypeIds = new HashSet<Long>();
		
		for(ActivityTask activityTask : activitiesFromTask)
		{
			actyvityTypeIds.add(activityTask.getActivityTypeId());
		}
		
		return actyvityTypeIds;
	}
	
	private boolean showOrHideField(TextView field)
	{
		// TextUtils.isEmpty is true for both null and zero-length text.
		if(TextUtils.isEmpty(field.getText()))
		{
			field.setVisibility(View.GONE);
			return false;
		}
		else
		{
			field.setVisibility(View.VISIBLE);
			return true;
		}
	}
	
	private void setOnClickListenerOnMainViewToShowActivitiesTasks(View taskListItem, final ActivitiesTasksHorizontalScrollView activitiesTasksHorizontalScrollView, 
			final Task task)
	{
		taskListItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The query is run on each click, so the list reflects the current state and not
				// what it was at bind time.
				List<ActivityTask> activities = activityTaskService.retrieveActivitiesFromTaskAndSetAsIncompletedIfNecessary(task).getQueryResult();
				if(!activities.isEmpty())
				{
					// A single activity that needs no detail screen is opened directly, skipping
					// the strip or dialog.
					if(isSelectTaskWhenOneActivitieAndNotGroupingActivityTypeOrShowDetailsScreenBySystemParameters(activities))
					{
						new ActionSelectTasksFromSelectedActivityTask(activity, task, activities.get(0)).execute();
					}
					else
					{
						switch (taskViewType)
						{
							case 0 :
								showActivitiesInListMode(activities, view, activitiesTasksHorizontalScrollView, task);
								break;
							case 1 :
								showActivitiesInGridMode(task, activities);
								break;
							// Banner mode shares the grid dialog because the banner layout has no
							// expandable strip flow of its own here.
							case 2 :
								showActivitiesInGridMode(task, activities);
								break;
						}
					}
				}
				else
				{
					// A task with no activity tasks is selected through its own action.
					new ActionSelectTaskWithoutActivities(activity, task).execute();
				}
			}
		});
	}

	/* se o sistema parametro for mostrar as telas e tiver apenas uma atividade mas for agrupado por atividade, checar se actividade em questao for mostrar as telas, 
		se sistema parametro for mostrar as telas e tiver apenas uma atividade, checar sistema parametro for mostrar as telas
		senão entrar aqui e devido as exceções acima, ir selecionar a tarefa*/
	private boolean isSelectTaskWhenOneActivitieAndNotGroupingActivityTypeOrShowDetailsScreenBySystemParameters(List<ActivityTask> activities)
	{
		// When activity types are shown and there is exactly one activity, the adapter's
		// activityType decides; if it is null the result is false, so the strip or dialog still
		// opens. Otherwise exactly one activity is needed, together with the system header-data
		// flag being off.
		if(activities.size() == 1 && systemParameters.isShowActivityType())
		{
			return (activityType != null) && !activityType.isShowHeaderDataLocationAndTask();
		}
		else
		{
			return (activities.size() == 1) && !systemParameters.isShowHeaderDataLocationAndTask();
		}
	}

	private void showActivitiesInListMode(List<ActivityTask> activityTasks, View view, ActivitiesTasksHorizontalScrollView activitiesTasksHorizontalScrollView, Task task)
	{
		// The row's tag works as its open/closed flag, so getTag() must be non-null here.
		if(view.getTag().equals("activitiesTasksClosed"))
		{
			// Any other expanded strip is closed first, which keeps at most one open at a time.
			closeActivitiesTasksHorizontalScrollView();
			loadHorizontalScrollViewWithActivities(activitiesTasksHorizontalScrollView, task, activityTasks);
			starAnimationToShowView(activitiesTasksHorizontalScrollView);
			view.setTag("activitiesTasksOpened");
			// These references are what closeActivitiesTasksHorizontalScrollView later uses to
			// undo this row's expansion.
			openedView = view;
			openedScrollView = activitiesTasksHorizontalScrollView;
		}
		else
		{
			closeActivitiesTasksHorizontalScrollView();
		}
	}

	@SuppressLint("InflateParams")
	private void showActivitiesInGridMode(Task task, final List<ActivityTask> activityTasks)
	{
		// A new dialog is built on every click; touching outside it cancels it.
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);

		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.layout_alert_dialog_list_new, null);
		
		TextView textViewTitle = (TextView) view.findViewById(R.id.layoutAlertDialogListTextViewTitle);
		textViewTitle.setTextColor(new CustomThemeService(activity).getCustomTheme().getComponentsPrimaryColor());
		
		textViewTitle.setText(task.getDescription());
        ListView listView = (ListView) view.findViewById(R.id.layoutAlertDialogList_listView_list);
		
        // The host activity must be a TTActionBarActivity, or this cast throws ClassCastException.
        ActivitiesListAdapterMD activitiesListAdapter = new ActivitiesListAdapterMD((TTActionBarActivity) activity, activityTasks, task, systemParameters.isShowHeaderDataLocationAndTask(), dialog);
		listView.setAdapter(activitiesListAdapter);

		dialog.setContentView(view);
		dialog.show();		
	}
	
	private void loadHorizontalScrollViewWithActivities(ActivitiesTasksHorizontalScrollView activitiesTasksHorizontalScrollView, final Task task, final List<ActivityTask> activityTasks)
	{
		activitiesTasksHorizontalScrollView.setTask(task);
		// The order is task, suspended ids, then list, ahead of the loop that creates one view per
		// activity. The data and map entries are added after all activity entries.
		activitiesTasksHorizontalScrollView.loadSuspendedActivitiesIds();
		activitiesTasksHorizontalScrollView.setList(activityTasks);
		
        for (ActivityTask activityTask : activitiesTasksHorizontalScrollView.getList())
        {
        	activitiesTasksHorizontalScrollView.addViewOnUMovHorizontalScrollViewAndActionForEachView(new ActionSelectTasksFromSelectedActivityTask(activity, task, activityTask), activityTask.getId());
        	activitiesTasksHorizontalScrollView.setImageAndDescription(activityTask, false);
        }
        
        addOptionLocationDataAndMap(activitiesTasksHorizontalScrollView, task);        
	}	
	
	private void addOptionLocationDataAndMap(ActivitiesTasksHorizontalScrollView activitiesTasksHorizontalScrollView, Task task)
	{
		if(showDataOption())
		{
			// Both static entries are keyed by the task id instead of an activity id.
			activitiesTasksHorizontalScrollView.addViewOnUMovHorizontalScrollViewAndActionForEachView(new ActionViewTaskDataMD(activity, task), task.getId());
			activitiesTasksHorizontalScrollView.setImageAndDescriptionForStaticActions(BitmapStaticIcons.locationDataIcon, LanguageService.getValue(activity, "general.data"), systemParameters.getUrlLocationDataImageDefault());
		}

		if(showMapOption())
		{
			activitiesTasksHorizontalScrollView.addViewOnUMovHorizontalScrollViewAndActionForEachView(new ActionShowGeocoordinatesOrAddressOnMap(activity, task), task.getId());
			activitiesTasksHorizontalScrollView.setImageAndDescriptionForStaticActions(BitmapStaticIcons.locationMapIcon, LanguageService.getValue(activity, "general.map"), systemParameters.getUrlMapImageDefault());
		}
	}
	
	private boolean showMapOption()
	{
		// With showActivityType on, the per-type flag applies, and a null adapter activityType
		// gives false. Otherwise the system-wide flag applies. showDataOption follows the same
		// rule.
		if(systemParameters.isShowActivityType())
		{
			return activityType != null ? activityType.isShowMapOptionInTask() : false;
		}
		else
		{
			return systemParameters.isShowMapOptionInTask();
		}
	}
	
	private boolean showDataOption()
	{
		if(systemParameters.isShowActivityType())
		{
			return activityType != null ? activityType.isShowHeaderDataLocationAndTask() : false;
		}
		else
		{
			return systemParameters.isShowHeaderDataLocationAndTask();
		}
	}
	
	private void starAnimationToShowView(ActivitiesTasksHorizontalScrollView activitiesTasksHorizontalScrollView)
	{
		// A 200 ms fade from fully transparent to fully opaque.
		AlphaAnimation animation = new AlphaAnimation(0,1);
		animation.setDuration(200);
		
		activitiesTasksHorizontalScrollView.startAnimation(animation);
		activitiesTasksHorizontalScrollView.refreshDrawableState();
		activitiesTasksHorizontalScrollView.setVisibility(View.VISIBLE);
	}

	public void closeActivitiesTasksHorizontalScrollView()
    {
    	// Does nothing when no strip is open. Otherwise it resets the row tag so the next click
    	// reopens the strip, releases and hides the strip, and clears both references.
    	if(openedView != null && openedScrollView != null)
    	{
    		openedView.setTag("activitiesTasksClosed");
			openedScrollView.release();
			openedScrollView.setVisibility(View.GONE);
			openedScrollView = null;
			openedView = null;
    	}
    }
	
	@Override
	public long getItemId(int position)
	{
		// The position doubles as the stable id, so inserting or removing a task shifts the ids of
		// every row after it.
		return position;
	}
	
	/**
	 * Views are looked up once per holder; any id that the inflated layout lacks stays null. The
	 * bind code touches bannerImage only in banner mode, and the text fields and overlay icon only
	 * outside it.
	 */
	public class ViewHolderTask extends RecyclerView.ViewHolder {
		public final View itemView;
		final ImageView bannerImage;
		final ImageView taskIcon;
		final ImageView taskOverIcon;
		final LinearLayout allTaskLayout;
		final LinearLayout taskDetailLayout;
		final TextView locationDescription; 
		final TextView locationAddress;
		final TextView taskObservation;
		final TextView taskDateAndHour;
		final ActivitiesTasksHorizontalScrollView scrollView;
		final LinearLayout bottomMarginLayout;
		public ViewHolderTask(View itemView) {
			super(itemView);
			this.itemView = itemView;
			this.bannerImage = (ImageView) itemView.findViewById(R.id.banner);
			this.taskIcon = (ImageView) itemView.findViewById(R.id.taskIconMaterialDesign);
			this.taskOverIcon = (ImageView) itemView.findViewById(R.id.taskOverIconMaterialDesign);
			this.allTaskLayout = (LinearLayout) itemView.findViewById(R.id.taskListViewItemAllTaskMaterialDesign);
			this.taskDetailLayout = (LinearLayout) itemView.findViewById(R.id.taskListViewItemTaskDetailMaterialDesign);
			this.locationDescription = (TextView) itemView.findViewById(R.id.locationDescriptionMaterialDesign);
			this.locationAddress = (TextView) itemView.findViewById(R.id.locationAddressMaterialDesign);
			this.taskObservation = (TextView) itemView.findViewById(R.id.taskObservationMaterialDesign);
			this.taskDateAndHour = (TextView) itemView.findViewById(R.id.taskDateAndHourMaterialDesign);
			this.scrollView = (ActivitiesTasksHorizontalScrollView) itemView.findViewById(R.id.uMovHorizontalScrollView);
			this.bottomMarginLayout = (LinearLayout) itemView.findViewById(R.id.marginBottomForLastTask);
		}
	}

	public class ViewHolderHeader extends RecyclerView.ViewHolder {
		final TextView headerDescription;

		public ViewHolderHeader(View itemView) {
			super(itemView);
			this.headerDescription = (TextView) itemView.findViewById(R.id.taskHeaderDescriptionMaterialDesign);
		}
	}
}
