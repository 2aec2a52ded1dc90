/*
 * Shows tasks as a grid with sticky headers by extending TaskListAdapterNew and implementing the
 * StickyGridHeaders simple adapter interface. manageHeadersTasks turns header-only placeholder
 * tasks into a header flag on the task that follows them. getHeaderId then groups each run of
 * tasks under the position of the last header-flagged task it has seen. Each cell's icon selects
 * its task, and its options button opens a dialog offering execute, plus task data and map when
 * system parameters enable header data. getHeaderView shows the grouping field of the task at the
 * given position.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionSelectTaskData;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromList;
import com.cyvavik.umovandroid.action.ActionShowGeocoordinatesOrAddressOnMap;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Listable;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskGridAdapterNew extends TaskListAdapterNew implements
		StickyGridHeadersSimpleAdapter {

	public TaskGridAdapterNew(Activity activity, List<Task> tasks,
			boolean onlyFromDbLocals, boolean isLoadedTasks,
			ActivityType activityType) {
		super(activity, null, tasks, onlyFromDbLocals, isLoadedTasks,
				activityType, false, true);

	}
	
	@Override
	protected void manageHeadersTasks() {
		
		// Converts only while the task view type is 0; afterwards it stores 1 and persists it, so
		// a later call leaves the list alone.
		if (systemParameters.getTypeViewListTasks() == 0) {
		
			String lastHeaderId = null;			
			
			Iterator<Task> collection = this.tasks.iterator();
			
			// Example: [H(a), T1, T2, H(b), T3] becomes [T1 header a, T2 no grouping, T3 header
			// b]; removal uses the iterator so the list can be edited while walking it. Two
			// headers in a row keep only the second one's field.
			while (collection.hasNext()) {
				Task task = collection.next();			
				if (task.isOnlyHeader()){
					lastHeaderId = task.getGroupingField();
					collection.remove();
				} else if (lastHeaderId != null){
					// only the first task after a removed header carries the header
					task.setOnlyHeader(true);
					task.setGroupingField(lastHeaderId);
					lastHeaderId = null;
				} else {
					// Tasks not opening a group lose their grouping field, so only flagged tasks
					// carry a header text.
					task.setGroupingField(null);
				}
			}
			
			systemParameters.setTypeViewListTasks(1);
			systemParametersService.update(systemParameters);
		}
	}
	
	private static class TaskGridViewHolder{
		ImageView taskIcon;
		ImageView taskOverIcon;
		TextView locationDescription;
		TextView locationAddress;
		TextView observation;
		TextView dateAndHour;
		ImageView optionsButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TaskGridViewHolder itemViewHolder;
		
		final Task task = this.getItem(position);

		// A recycled view without a holder tag is inflated anew, as the cast below would fail
		// otherwise.
		if (convertView == null || convertView.getTag() == null) {

			itemViewHolder = new TaskGridViewHolder();
			
			convertView = 
					LayoutInflater.from(this.activity).inflate(R.layout.task_list_view_item_as_grid, null);
			
			itemViewHolder.taskIcon = (ImageView) convertView.findViewById(R.id.task_icon);
			itemViewHolder.taskOverIcon = (ImageView) convertView.findViewById(R.id.task_over_icon);
			itemViewHolder.locationDescription = (TextView) convertView.findViewById(R.id.locationDescription);				
			itemViewHolder.locationAddress = (TextView) convertView.findViewById(R.id.locationAddress);
			itemViewHolder.observation = (TextView) convertView.findViewById(R.id.taskObservation);
			itemViewHolder.dateAndHour = (TextView) convertView.findViewById(R.id.taskDateAndHour);
			itemViewHolder.optionsButton = (ImageView) convertView.findViewById(R.id.task_options);				
			convertView.setTag(itemViewHolder);

		} else {
			itemViewHolder = (TaskGridViewHolder) convertView.getTag();
		}

		// The superclass fills the cached views for this task before the main exhibition is set on
		// the same four text views.
		this.manageView(task, 
				itemViewHolder.taskIcon, 
				itemViewHolder.taskOverIcon, 
				itemViewHolder.locationDescription, 
				itemViewHolder.locationAddress, 
				itemViewHolder.observation, 
				itemViewHolder.dateAndHour, 
				true);
		
		
		this.setMainExhibition(itemViewHolder.locationDescription, itemViewHolder.locationAddress, 
				itemViewHolder.observation, itemViewHolder.dateAndHour);		
		
		// Listeners are set on every bind so a recycled cell acts on the task it now shows.
		itemViewHolder.taskIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				new ActionSelectTaskFromList(TaskGridAdapterNew.this.activity, task).execute();
			}
		});
		
		itemViewHolder.optionsButton.setOnClickListener(getTaskOptionsClickListener(task));
		
		return convertView;
	}

	private View.OnClickListener getTaskOptionsClickListener(final Task task){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// A new dialog is built on each tap, without a title, and it closes when the user
				// touches outside it.
				final Dialog dialog = new Dialog(TaskGridAdapterNew.this.activity);
	            
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setCanceledOnTouchOutside(true);		
		        
		        LayoutInflater inflaterDialogList = (LayoutInflater) TaskGridAdapterNew.this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
		        View dialogListView = inflaterDialogList.inflate(R.layout.layout_alert_dialog_list_new,	null);
		        
		        TextView titleText = ((TextView)dialogListView.findViewById(R.id.layoutAlertDialogListTextViewTitle));
		        // The title shows the task description in the custom theme's primary components
		        // color.
		        titleText.setTextColor(new CustomThemeService(TaskGridAdapterNew.this.activity).getCustomTheme().getComponentsPrimaryColor());
		        titleText.setText(task.getDescription());
		        
		        final ListView listView = (ListView)dialogListView.findViewById(R.id.layoutAlertDialogList_listView_list);	
		        
		        final List<Listable> list = new ArrayList<Listable>();
		        
		        // Execute is always the first option; its empty URL makes the list use the bundled
		        // drawable instead of downloading.
		        list.add(new TaskGridOption(LanguageService.getValue(TaskGridAdapterNew.this.activity, "general.execute"), R.drawable.execute, ""));
		        
		        // Data and map options are added only when header data display is enabled, with
		        // icon URLs taken from system parameters.
		        if (systemParameters.isShowHeaderDataLocationAndTask()){
			        list.add(new TaskGridOption(LanguageService.getValue(TaskGridAdapterNew.this.activity, "general.data"), R.drawable.location_data, systemParameters.getUrlLocationDataImageDefault()));
			        list.add(new TaskGridOption(LanguageService.getValue(TaskGridAdapterNew.this.activity, "general.map"), R.drawable.location_map, systemParameters.getUrlMapImageDefault()));

		        }
		        
				listView.setAdapter(new AlertDialogListAdapter(list, TaskGridAdapterNew.this.activity));
				
				dialog.setContentView(dialogListView);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            
		            	// The dialog is closed before the chosen action starts.
		            	dialog.dismiss();
		            	
		            	// Positions follow the order the options were added: 0 execute, 1 data, 2
		            	// map; positions 1 and 2 exist only when both extra options were added.
		            	if (position == 0){
		            		new ActionSelectTaskFromList(TaskGridAdapterNew.this.activity, task).execute();		            					       		
			            } else if (position == 1) {
			            	new ActionSelectTaskData(TaskGridAdapterNew.this.activity, task, true).execute();
			            } else if (position == 2){
			            	new ActionShowGeocoordinatesOrAddressOnMap(TaskGridAdapterNew.this.activity, task).execute();			            	
			            }
		            	
		            }
		        });
		        
				dialog.show();
			}
		};
	}
	
	/**
	 * Adapts a label, a drawable id and an icon URL to Listable so AlertDialogListAdapter can
	 * render the task options.
	 */
	private class TaskGridOption implements Listable{
		
		private String text;
		private int drawableId;
		private String url;
		
		public TaskGridOption (String text, int drawableId, String url){
			this.text = text;
			this.drawableId = drawableId;
			this.url = url;
		}		
		
		@Override
		public int getDrawableResourceId() {			
			return this.drawableId;
		}
		@Override
		public boolean mustLoadIconByRecordOnAlertDialogList() {
			// True only for a non-null, non-empty URL, so the Execute option never asks for a
			// download.
			return !TextUtils.isEmpty(this.getIconUrl());			
		}
		@Override
		public String getUrlIconDownloadForAlertDialogList() {
			return this.getIconUrl();
		}

		@Override
		public String toString() {
			// The list shows this text as the option label.
			return this.text;		
		}

		@Override
		public boolean mustReturnIconThroughGetDrawableResourceId() {
			return true;
		}
		
		public String getIconUrl() {
			return url;
		}
	}

	/**
	 * The last header position stored by getHeaderId, shared across calls, so each result depends
	 * on the earlier calls.
	 */
	private long currentHeaderId;
	
	/**
	 * A header-flagged task starts a group whose id is its own position; any other position
	 * returns the id stored last. Example: flags at 0 and 3, queried 0 to 5 in order, give
	 * 0,0,0,3,3,3; a position queried before any header gives the initial 0.
	 */
	@Override
	public long getHeaderId(int position) {
		if (this.getItem(position).isOnlyHeader()){
			currentHeaderId = position;
		} 
		
		return currentHeaderId;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
				
		// A new header view is inflated on every call; convertView is not reused.
		LinearLayout view = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.task_grid_header, null);
		TextView headerDescription = (TextView) view.findViewById(R.id.taskGridHeaderDescription);
		final Task task = this.getItem(position);
		
		// The header text is the grouping field of the task at this position; setHeaderView then
		// applies the superclass's header treatment.
		headerDescription.setText(task.getGroupingField());
		setHeaderView(headerDescription, task);
		
		return view;
	}	
}
