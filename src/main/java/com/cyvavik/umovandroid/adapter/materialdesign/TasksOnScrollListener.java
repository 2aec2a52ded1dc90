/*
 * A lazily created scroll listener shared by the whole process; each time the scroll state
 * changes, it collapses the open activity strip of the TasksAdapterMD held by the scrolling
 * RecyclerView.
 */
package com.cyvavik.umovandroid.adapter.materialdesign;

import android.support.v7.widget.RecyclerView;

public class TasksOnScrollListener extends RecyclerView.OnScrollListener
{
	private static TasksOnScrollListener instance;
	
	public static TasksOnScrollListener getInstance()
	{
		if(instance == null)
		{
			instance = new TasksOnScrollListener();
		}
		return instance;
	}
	
	@Override
	public void onScrollStateChanged(RecyclerView recyclerView,
			int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		// Assumes every RecyclerView this listener is attached to has a TasksAdapterMD set.
		TasksAdapterMD adapter = (TasksAdapterMD) recyclerView.getAdapter();
		adapter.closeActivitiesTasksHorizontalScrollView();
	}
	
	

}
