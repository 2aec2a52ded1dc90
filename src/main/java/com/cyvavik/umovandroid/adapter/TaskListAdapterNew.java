/*
 * Adapts a list of tasks into swipeable list rows, each showing either a group header or a task
 * with an icon, four text fields and hidden back buttons for execute, data and map actions. The
 * constructor loads system parameters, theme and activity types, and may insert header rows into
 * the caller's task list once. getView then fills each row: manageView picks the icon and an
 * incomplete marker, and chooses where the four field expressions come from (a fixed activity
 * type, the task's own activity type, or the system parameters). OperandParser evaluates those
 * expressions while TaskAttributeRetriever temporarily holds the current task.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionSelectTaskData;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromList;
import com.cyvavik.umovandroid.action.ActionShowGeocoordinatesOrAddressOnMap;
import com.cyvavik.umovandroid.action.ActionShowMedia;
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
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TaskListAdapterNew extends BaseAdapter {

	/**
	 * The caller's list is used directly and changed in place: manageHeadersTasks inserts
	 * header-only tasks into it, and getItem writes activity type ids onto its elements.
	 */
	protected List<Task> tasks;
	protected Activity activity;

	protected SystemParameters systemParameters;
	private CustomTheme customTheme;

	/**
	 * When true, rows whose task has at least one historical record show the incomplete-task
	 * overlay icon.
	 */
	protected boolean showIncompleteIndicator;
	
	/**
	 * Controls both the one-time header insertion in the constructor and whether the execute
	 * button is shown on the back of a row.
	 */
	private boolean showHeaders;

	private LayoutInflater inflater;

	protected SystemParametersService systemParametersService;
	protected CustomThemeService customThemeService;
	protected MultimediaLinksService multimediaLinksService;
	private ActivityHistoricalService activityHistoricalService;

	/**
	 * When set, this type supplies the field expressions for every row. When its id is positive,
	 * getItem also stamps that id on each task it returns.
	 */
	protected ActivityType activityType;

	/**
	 * Searched by getActivityTypeFromTask. A null list makes every lookup return null.
	 */
	private List<ActivityType> activityTypes;
	private OperandParser operandParser;
	
	/**
	 * When true, a tap on a task icon with a valid multimedia id also selects the task, in
	 * addition to the long-press media view.
	 */
	private boolean selectOnClick;

	/**
	 * Compact mode hides the swipe button, greys the header area and shades the row of the
	 * currently executing task.
	 */
	private boolean compactMode;

	/**
	 * Pixel sizes read from dimension resources. The float values are truncated to int.
	 */
	private int iconSize;
	private int maxIconSize;
	
	private SwipeListView swipeListView;
	
	public TaskListAdapterNew(Activity activity, SwipeListView swipeListView, List<Task> tasks, boolean showHeaders, boolean showIncompleteIndicator, ActivityType activityType, boolean compactMode,
							  boolean selectOnClick) {
		this.activity = activity;
		this.swipeListView = swipeListView;
		this.tasks = tasks;
		this.showHeaders = showHeaders;
		this.inflater = LayoutInflater.from(this.activity);
		this.systemParametersService = new SystemParametersService(this.activity);
		this.systemParameters = this.systemParametersService.getSystemParameters();
		this.customThemeService = new CustomThemeService(activity);
		this.customTheme = this.customThemeService.getCustomTheme();
		this.showIncompleteIndicator = showIncompleteIndicator;
		this.multimediaLinksService = new MultimediaLinksService(activity);
		this.activityHistoricalService = new ActivityHistoricalService(activity);
		this.activityType = activityType;
		this.operandParser = new OperandParser(this.activity, TaskExecutionManager.getInstance());
		this.compactMode = compactMode;
		// Loads every activity type only when no fixed type is given and the grouping field
		// parameter equals "3".
		loadAllActivitiesTypes();
		// Whatever loadAllActivitiesTypes stored, activityTypes ends up holding the result of
		// getActivitiesTypes from this line.
		this.activityTypes = new ActivityTypeService(activity).getActivitiesTypes();
		if (this.showHeaders == true) {
			// Must run after systemParameters is loaded, because it reads and persists the list
			// view type.
			manageHeadersTasks();
		}
		this.selectOnClick = selectOnClick;
		// Icon sizes are read once here. manageView and the back-button images reuse them on every
		// row.
		this.iconSize = (int)activity.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
		this.maxIconSize = (int)activity.getResources().getDimension(R.dimen.imageMaxSizeIconByScreenDensity);
	}
	
	/**
	 * Turns a task flagged as a group start into a separate header row placed just before it. The
	 * insert positions account for earlier inserts: with flagged tasks at indices 0 and 3, the
	 * headers go to 0 and 4. After the first insert, the task originally at 3 sits at 4, so the
	 * second header lands right before it. The view type is then reset to 0 and saved, so later
	 * adapters do not insert headers a second time.
	 */
	protected void manageHeadersTasks() {
		if (systemParameters.getTypeViewListTasks() == 1) {
			List<HeaderItem> listHeaders = new ArrayList<HeaderItem>();
			int newSize = 0;
			for	(int i = 0; i < tasks.size(); i++) {
				if (tasks.get(i).isOnlyHeader() == true) {
					// The original task stays in the list as a normal row. Only the new inserted
					// task carries the header flag.
					tasks.get(i).setOnlyHeader(false); // Format correctly to only tasks
					listHeaders.add(new HeaderItem(i + newSize, tasks.get(i).getGroupingField()));
					newSize += 1;
				}
			}
			// Add headers
			for	(HeaderItem headerItem : listHeaders) {
				Task task = new Task();
				task.setOnlyHeader(true);
				task.setGroupingField(headerItem.getGroupingField());
				// Inserts happen in ascending order, which is what makes the precomputed positions
				// valid.
				tasks.add(headerItem.getPosition(), task);
			}
			systemParameters.setTypeViewListTasks(0);
			systemParametersService.update(systemParameters);
		}
	}

	/**
	 * Returns early unless no activity type was passed in and the grouping field is exactly "3".
	 * An empty or null grouping field also returns early.
	 */
	private void loadAllActivitiesTypes() {
		if (this.activityType != null || TextUtils.isEmpty(this.systemParameters.getTaskListGroupingField()) == true ||
				this.systemParameters.getTaskListGroupingField().equals("3") == false) {
			return;
		}
		ActivityTypeService activityTypeService = new ActivityTypeService(this.activity);
		this.activityTypes = activityTypeService.retrieveAll().getQueryResult();
	}
	
	/**
	 * Linear search by id. It returns null when the list is null or when no type matches.
	 */
	protected ActivityType getActivityTypeFromTask(long activityTypeId) {
		if (this.activityTypes != null) {
			for (ActivityType activityType : this.activityTypes) {
				if (activityType.getId() == activityTypeId) {
					return activityType;
				}
			}
		}
		return null;
	}

	/**
	 * True whenever a fixed activity type was given. Otherwise it is true only if the grouping
	 * field equals "3". When false, manageView falls back to deciding from the task's activity
	 * tasks.
	 */
	protected boolean showFieldsFromActivityType() {
		return this.activityType != null ? true : TextUtils.isEmpty(this.systemParameters.getTaskListGroupingField()) == false &&
				this.systemParameters.getTaskListGroupingField().equals("3");
	}

	private boolean isSwipeEnabled() {
		// The data and map buttons, and their labels, are shown only while this parameter is
		// enabled.
		return this.systemParameters.isShowHeaderDataLocationAndTask() == true;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Header rows are not selectable. getView also uses this to skip selection shading for
		// headers in compact mode.
		return tasks.get(position).isOnlyHeader() == true ? false : true;
	}
	
	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Task getItem(int position) {
		Task task = tasks.get(position);
		if (this.activityType != null && this.activityType.getId() > 0) {
			task.setActivityTypeId(this.activityType.getId());
		}
		return task;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever header rows are inserted.
		return position;
	}

	/**
	 * Hides a field with empty or null text and reports whether it stayed visible.
	 * setMainExhibition uses the result to choose which field is bold.
	 */
	protected boolean showOrHideField(TextView textView) {
		boolean result = false;
		if (TextUtils.isEmpty(textView.getText())) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			result = true;
		}
		return result;
	}

	protected boolean isTaskIncompleted(Task task) {
		// Counts historical records for the task on every call. getView calls this for each task
		// row it draws.
		return this.activityHistoricalService.countHistoricalsByTaskId(task.getId()) > 0;
	}
	
	/**
	 * A row shows either the header container or the front task content, never both.
	 */
	private void showHeader(boolean showHeader, ViewHolder holder) {
		if(showHeader == true) {
			holder.headerContainer.setVisibility(View.VISIBLE);
			holder.front.setVisibility(View.GONE);
		} else {
			holder.headerContainer.setVisibility(View.GONE);
			holder.front.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressLint("DefaultLocale")
	protected void setHeaderView(TextView headerTextView, Task task) {
		// A null grouping field gives an empty header. Otherwise the text is upper-cased in the
		// default locale, which the lint suppression on this method allows.
		headerTextView.setText(task.getGroupingField() == null ? "" : task.getGroupingField().toString().toUpperCase());
		headerTextView.setTextColor(customTheme.getComponentsPrimaryColor());
	}
	
	protected void setValuesFromActivityType(Task task, TextView field1TextView, TextView field2TextView, TextView field3TextView, TextView field4TextView,
											 ActivityType activityType) {
		// The current task must be published before parsing, so that operand expressions referring
		// to task attributes resolve against this row's task.
		TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(task);
		
		field1TextView.setText(this.operandParser.parseOperand(activityType.getTaskExhibitionField1(), null).getValue().toString());
		field2TextView.setText(this.operandParser.parseOperand(activityType.getTaskExhibitionField2(), null).getValue().toString());
		field3TextView.setText(this.operandParser.parseOperand(activityType.getTaskExhibitionField3(), null).getValue().toString());
		field4TextView.setText(this.operandParser.parseOperand(activityType.getTaskExhibitionField4(), null).getValue().toString());
		
		// Cleared afterwards so the next parse does not see this row's task. If a parse throws,
		// this line is not reached.
		TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(null);
	}
	
	/**
	 * Same flow as setValuesFromActivityType, but the four expressions come from the system
	 * parameters.
	 */
	protected void setValuesFromTask(Task task, TextView field1TextView, TextView field2TextView, TextView field3TextView, TextView field4TextView) {
		TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(task);
		
		field1TextView.setText(this.operandParser.parseOperand(this.systemParameters.getTaskExhibitionField1(), null).getValue().toString());
		field2TextView.setText(this.operandParser.parseOperand(this.systemParameters.getTaskExhibitionField2(), null).getValue().toString());
		field3TextView.setText(this.operandParser.parseOperand(this.systemParameters.getTaskExhibitionField3(), null).getValue().toString());
		field4TextView.setText(this.operandParser.parseOperand(this.systemParameters.getTaskExhibitionField4(), null).getValue().toString());
		
		TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(null);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// getItem is used here for its id-stamping side effect as well as for the header flag.
		boolean onlyHeader = getItem(position).isOnlyHeader();
		
		// Header rows always get a freshly inflated view instead of a recycled one. Their holder
		// is still stored as a tag, so a header's view can later be reused for a task row.
		if (convertView == null || onlyHeader == true) {
			holder = new ViewHolder();
			
			// Inflated without a parent, which is why the InflateParams lint warning is
			// suppressed.
			convertView = inflater.inflate(R.layout.task_list_view_item, null);
			
			holder.headerContainer = (LinearLayout) convertView.findViewById(R.id.taskHeaderContainer);
			holder.headerDescription = (TextView) convertView.findViewById(R.id.taskHeaderDescription);
			holder.headerLine = (LinearLayout) convertView.findViewById(R.id.taskHeaderLine);
			
			holder.front = (RelativeLayout) convertView.findViewById(R.id.front);
			holder.overIcon = (ImageView) convertView.findViewById(R.id.task_list_view_item_over_icon);
			holder.taskIcon = (ImageView) convertView.findViewById(R.id.taskIcon);
			holder.locationDescription = (TextView) convertView.findViewById(R.id.locationDescription);
			holder.locationAddress = (TextView) convertView.findViewById(R.id.locationAddress);
			holder.taskObservation = (TextView) convertView.findViewById(R.id.taskObservation);
			holder.taskDateAndHour = (TextView) convertView.findViewById(R.id.taskDateAndHour);
			holder.swipeButton = (ImageView) convertView.findViewById(R.id.swipe);
			
			holder.back = (LinearLayout) convertView.findViewById(R.id.back);
			holder.executeContainer = (LinearLayout) convertView.findViewById(R.id.executeContainer);
			holder.dataContainer = (LinearLayout) convertView.findViewById(R.id.dataContainer);
			holder.dataImage = (ImageView) convertView.findViewById(R.id.dataImage);
			holder.mapContainer = (LinearLayout) convertView.findViewById(R.id.mapContainer);
			holder.mapImage = (ImageView) convertView.findViewById(R.id.mapImage);

			holder.executeBack = (TextView) convertView.findViewById(R.id.executeBack);
			holder.dataBack = (TextView) convertView.findViewById(R.id.dataBack);
			holder.mapBack = (TextView) convertView.findViewById(R.id.mapBack);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// compactMode is fixed per adapter, so a recycled view never needs the swipe button made
		// visible again.
		if (this.compactMode == true) {
			holder.swipeButton.setVisibility(View.GONE);
		}

		if (this.compactMode == false) {
			holder.front.setClickable(true);
		}

		// The same object that getItem returned, so any id stamped by getItem is visible to
		// manageView and to the click actions.
		final Task task = this.tasks.get(position);

		if(onlyHeader == true) {
			setHeaderView(holder.headerDescription, task);
		} else {
			manageView(task,
				holder.taskIcon,
				holder.overIcon,
				holder.locationDescription,
				holder.locationAddress,
				holder.taskObservation,
				holder.taskDateAndHour,
				false);

			// The listener captures this call's position. Rebinding on each getView keeps a
			// recycled view pointing at its current row.
			holder.swipeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openSwipeListItem(position);
				}
			});

			// The execute button on the back of a row follows the showHeaders flag, not the swipe
			// parameter.
			holder.executeContainer.setVisibility(this.showHeaders == true ? View.VISIBLE : View.GONE);
			holder.executeContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					swipeListView.g();
					new ActionSelectTaskFromList(activity, task).execute();
				}
			});

			// The back-button image is set only when a default URL is configured. Otherwise the
			// layout's image is left as is.
			setImageDefaultToLocationDataOrMap(holder.dataImage, this.systemParameters.getUrlLocationDataImageDefault());
			holder.dataContainer.setVisibility(isSwipeEnabled() == true ? View.VISIBLE : View.GONE);
			holder.dataContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					swipeListView.g();
					new ActionSelectTaskData(activity, task, showHeaders).execute();
				}
			});

			setImageDefaultToLocationDataOrMap(holder.mapImage, this.systemParameters.getUrlMapImageDefault());
			holder.mapContainer.setVisibility(isSwipeEnabled() == true ? View.VISIBLE : View.GONE);
			holder.mapContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					swipeListView.g();
					new ActionShowGeocoordinatesOrAddressOnMap(activity, task).execute();
				}
			});

			// Labels are looked up by language key every time a task row is bound.
			holder.executeBack.setText(LanguageService.getValue(this.activity, "general.execute"));
			holder.dataBack.setText(LanguageService.getValue(this.activity, "general.data"));
			holder.dataBack.setVisibility(isSwipeEnabled() == true ? View.VISIBLE : View.GONE);
			holder.mapBack.setText(LanguageService.getValue(this.activity, "general.map"));
			holder.mapBack.setVisibility(isSwipeEnabled() == true ? View.VISIBLE : View.GONE);

			// Runs after manageView has filled the four fields, because visibility and bold depend
			// on the text that was just set.
			setMainExhibition(holder.locationDescription, holder.locationAddress, holder.taskObservation, holder.taskDateAndHour);
		}

		// Runs for both header and task rows, so a recycled view always ends up showing the right
		// container.
		showHeader(onlyHeader, holder);
		
		if (this.compactMode == true) {
			holder.headerLine.setVisibility(View.GONE);
			holder.headerContainer.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.gray_6));
			holder.headerDescription.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.gray_6));
			// Only task rows get the selection shading. Header rows keep the grey set just above.
			if (isEnabled(position) == true) {
				updateTaskItem(holder, task);
			}
		}

		return convertView;
	}

	/**
	 * Passes an empty first URL and a 0 argument, with the square icon size as width and height.
	 */
	private void setImageDefaultToLocationDataOrMap(ImageView imageView, String urlImageDefault) {
		if (TextUtils.isEmpty(urlImageDefault) == false) {
			this.multimediaLinksService.setImageByUrlOrDefaultImage("", urlImageDefault, imageView, false,
					0, this.iconSize, this.iconSize);
		}
	}
	
	// Shows only the non-empty fields and makes the first shown one bold
	protected void setMainExhibition(TextView locationDescription, TextView locationAddress,TextView taskObservation, TextView taskDateAndHour) {
		// All four fields are evaluated first so their visibility is settled before the bold
		// choice. For example, with an empty description and a non-empty address, the description
		// is hidden and the address becomes bold.
		boolean locationDescriptionShown = showOrHideField(locationDescription);
		boolean locationAddressShown = showOrHideField(locationAddress);
		boolean taskObservationShown = showOrHideField(taskObservation);
		boolean taskDateAndHourShown = showOrHideField(taskDateAndHour);
		// Resets every field to normal first, because a recycled view may still carry bold from
		// the previous row.
		locationDescription.setTypeface(Typeface.create(locationDescription.getTypeface(), Typeface.NORMAL));
		locationAddress.setTypeface(Typeface.create(locationAddress.getTypeface(), Typeface.NORMAL));
		taskObservation.setTypeface(Typeface.create(taskObservation.getTypeface(), Typeface.NORMAL));
		taskDateAndHour.setTypeface(Typeface.create(taskDateAndHour.getTypeface(), Typeface.NORMAL));
		if (locationDescriptionShown == true) {
			locationDescription.setTypeface(locationDescription.getTypeface(), Typeface.BOLD);
		} else if (locationAddressShown == true) {
			locationAddress.setTypeface(locationAddress.getTypeface(), Typeface.BOLD);
		} else if (taskObservationShown == true) {
			taskObservation.setTypeface(taskObservation.getTypeface(), Typeface.BOLD);
		} else if (taskDateAndHourShown == true) {
			taskDateAndHour.setTypeface(taskDateAndHour.getTypeface(), Typeface.BOLD);
		}
	}

	/**
	 * Clears click and long-click handling first, so a recycled image view does not keep the
	 * actions of an earlier task.
	 */
	protected void setOnClickListenerOnImageViewForShowImage(ImageView imageView, final Task task) {
		imageView.setOnLongClickListener(null);
		imageView.setLongClickable(false);
		imageView.setOnClickListener(null);
		imageView.setClickable(false);
		// Listeners are attached only when the task has an icon URL that resolves to a valid
		// multimedia id. Otherwise the icon stays inert.
		if(TextUtils.isEmpty(task.getUrlIconDownload()) == false) {
			MultimediaLinksService.MultimediaIdResult multimediaIdResult = this.multimediaLinksService.getMultimediaId(task.getUrlIconDownload());
			if (multimediaIdResult.isValidMultimediaId() == true) {
				final MultimediaLinksService.MultimediaIdResult multimediaIdResult2 = multimediaIdResult;
				imageView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Opens the media for the resolved id and the task's icon URL, using the
						// "I" type argument. Returning true consumes the long press.
						new ActionShowMedia(TaskListAdapterNew.this.activity, multimediaIdResult2.getMultimediaId(), task.getUrlIconDownload(), "I").execute();
						return true;
					}
				});

				if (this.selectOnClick == true) {
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new ActionSelectTaskFromList(TaskListAdapterNew.this.activity, task).execute();
						}
					});
				}

			}
		}
	}

	protected void manageView(Task task, ImageView taskIcon, ImageView overIcon, TextView locationDescription, TextView locationAddress,
							  TextView taskObservation, TextView taskDateAndHour, boolean useMaxIconSize) {
		setOnClickListenerOnImageViewForShowImage(taskIcon, task);

		// The overlay needs both the adapter flag and at least one historical record for the task.
		// The bitmap is set whatever the visibility.
		overIcon.setVisibility(isTaskIncompleted(task) == true && this.showIncompleteIndicator == true ? View.VISIBLE : View.GONE);
		overIcon.setImageBitmap(BitmapStaticIcons.incompleteTaskIcon);

		// getView passes false, so list rows use iconSize. The larger size is available to callers
		// that pass true.
		if (useMaxIconSize == true) {
			this.multimediaLinksService.setImageByUrlOrDefaultImage(this.systemParameters.getUrlLocationImageDefault(), task.getUrlIconDownload(), taskIcon, false, 0, this.maxIconSize, this.maxIconSize);
		} else {
			this.multimediaLinksService.setImageByUrlOrDefaultImage(this.systemParameters.getUrlLocationImageDefault(), task.getUrlIconDownload(), taskIcon, false, 0, this.iconSize, this.iconSize);
		}

		// Field source decision: a fixed type always wins. In grouping mode "3", the task's own
		// type is looked up, with the system parameters as fallback when it is not found. In every
		// other case, defineLayoutOfTheTaskAccordingToActivityType decides.
		if (showFieldsFromActivityType() == true) {
			if (this.activityType == null) {
				ActivityType activityTypeFromTask = getActivityTypeFromTask(task.getActivityTypeId());
				if (activityTypeFromTask != null) {
					setValuesFromActivityType(task, locationDescription, locationAddress, taskObservation, taskDateAndHour,  activityTypeFromTask);
				} else {
					setValuesFromTask(task, locationDescription, locationAddress, taskObservation, taskDateAndHour);
				}
			} else {
				setValuesFromActivityType(task, locationDescription, locationAddress, taskObservation, taskDateAndHour,  this.activityType);
			}
		} else {
			defineLayoutOfTheTaskAccordingToActivityType(task, locationDescription, locationAddress, taskObservation, taskDateAndHour);
		}
	}

	/**
	 * Uses the distinct activity type ids of the task's activity tasks. Two or more ids, none, or
	 * an unknown id all fall back to the system parameter expressions. Exactly one known id uses
	 * that type's expressions and may stamp its id on the task.
	 */
	protected void defineLayoutOfTheTaskAccordingToActivityType(Task task, TextView locationDescription, TextView locationAddress,
																TextView taskObservation, TextView taskDateAndHour) {
		Set<Long> setOfActivityTypeId = createSetOfActivityTypeIds(task);
		if (setOfActivityTypeId.size() > 1) {
			setValuesFromTask(task, locationDescription, locationAddress, taskObservation, taskDateAndHour);
		} else if (setOfActivityTypeId.iterator().hasNext()) {
			Iterator<Long> iterator = setOfActivityTypeId.iterator();
			long activityTypeId = iterator.next();
			ActivityType taskActivityType = getActivityTypeFromTask(activityTypeId);
			if (taskActivityType == null) {
				setValuesFromTask(task, locationDescription, locationAddress, taskObservation, taskDateAndHour);
			} else {
				// The id is stamped before the values are parsed, so expressions evaluated during
				// parsing can see it.
				setActivityTypeIdInCurrentTask(task, taskActivityType);
				setValuesFromActivityType(task, locationDescription, locationAddress, taskObservation, taskDateAndHour, taskActivityType);
			}
		} else {
			setValuesFromTask(task, locationDescription, locationAddress, taskObservation, taskDateAndHour);
		}
	}

	private void setActivityTypeIdInCurrentTask(Task task, ActivityType activityType) {
		FeatureToggleService featureToggleService = new FeatureToggleService();
		// Both the feature toggle and the activity-type display parameter must be on. The
		// parameters are read again from the service here rather than from the cached field.
		if (featureToggleService.getFeatureToggle().isEnableBlockTaskExecutionByActivityType() == true && this.systemParametersService.getSystemParameters().isShowActivityType() == true) {
			task.setActivityTypeId(activityType.getId());
		}
	}

	/**
	 * Queries the task's activity tasks on each call. The HashSet removes duplicates, so three
	 * activity tasks of one type give a set of size 1.
	 */
	protected Set<Long> createSetOfActivityTypeIds(Task task) {
		ActivityTaskService activityTaskService = new ActivityTaskService(this.activity);
		List<ActivityTask> activitiesTask = activityTaskService.retrieveActivitiesFromTask(task).getQueryResult();
		Set<Long> setOfActivityTypeId = new HashSet<>();
		for (ActivityTask activityTask : activitiesTask) {
			setOfActivityTypeId.add(activityTask.getActivityTypeId());
		}
		return setOfActivityTypeId;
	}

	/**
	 * Only called in compact mode. The row of the task that TaskExecutionManager reports as
	 * current gets gray_2, and every other row gets gray_6, so recycled views never keep a stale
	 * highlight.
	 */
	private void updateTaskItem(ViewHolder holder, Task task) {
        if(isTaskSelected(task) == true) {
        	holder.front.setBackgroundColor(ContextCompat.getColor(this.activity,R.color.gray_2));
		} else {
			holder.front.setBackgroundColor(ContextCompat.getColor(this.activity,R.color.gray_6));
		}
    }

	private boolean isTaskSelected(Task task) {
		// Compares by id, so a different Task instance with the same id still counts as selected.
		// A null current task or a null argument gives false.
		return TaskExecutionManager.getInstance().getCurrentTask() != null && task != null && TaskExecutionManager.getInstance().getCurrentTask().getId() == task.getId();
	}
			
	private void openSwipeListItem(final int position) {
		// Does nothing when the adapter was built without a list view.
		if(swipeListView != null) {
			swipeListView.a(position);
		}
	}
	
	/**
	 * Caches the row's child views and is stored as the row's tag, so a recycled view skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		LinearLayout headerContainer;
		TextView headerDescription;
		LinearLayout headerLine;

		RelativeLayout front;
		ImageView taskIcon;
		TextView locationDescription;
		TextView locationAddress;
		TextView taskObservation;
		TextView taskDateAndHour;
		ImageView swipeButton;
		ImageView overIcon;

		LinearLayout back;

		LinearLayout executeContainer;
		ImageView dataImage;
		LinearLayout dataContainer;
		ImageView mapImage;
		LinearLayout mapContainer;

		TextView executeBack;
		TextView dataBack;
		TextView mapBack;
	}
	
	/**
	 * Records where a header row is to be inserted in the final list, together with the grouping
	 * text it displays.
	 */
	private class HeaderItem {

		private int position;
		private String groupingField;

		public HeaderItem(int position, String groupingField) {
			this.position = position;
			this.groupingField = groupingField;
		}

		public int getPosition() {
			return position;
		}

		public String getGroupingField() {
			return groupingField;
		}
	}

}
