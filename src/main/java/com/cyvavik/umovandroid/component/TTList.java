/*
 * Base for list-type fields whose rows come from a ListDataSource, built in the constructor from
 * the field's list data and id and ordered by the field's grid ordination. The component may be
 * hidden when it has no content, and whether it has valid content depends only on whether the data
 * source has data. refreshContent reloads the buffered data before choosing between showing and
 * hiding the view, and the custom entity id is taken from the same data source.
 */
package com.cyvavik.umovandroid.component;

import android.content.Context;
import android.os.Parcel;

import com.cyvavik.umovandroid.listdatasource.ListDataSource;
import com.cyvavik.umovandroid.listdatasource.ListDataSourceFactory;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

public abstract class TTList extends TTComponent {

	private ListDataSource dataSource;

	public TTList(Field sectionField, int viewResource, Context context, TaskExecutionManager taskExecutionManager) {
		super(sectionField, viewResource, taskExecutionManager);
		// Lets the component be hidden when hasValidContent reports that the data source is empty.
		this.setCanBeHiddenIfWithoutContent(true);

		dataSource = new ListDataSourceFactory(context, taskExecutionManager).createDataSource(sectionField.getListData(), sectionField.getId());
		dataSource.setOrderColumn(sectionField.getFieldOrdinationOnGrid());
	}

	public ListDataSource getDataSource(){
		return dataSource;
	}	

	@Override
	public boolean hasValidContent() {
		return dataSource.hasData();
	}

	@Override
	public void refreshContent() {
		// The reload comes first, so the show-or-hide choice below is made after the buffered data
		// has been refreshed.
		dataSource.forceRefreshBufferedData();
		if(mustShow())
			showView();
		else
			hideView();
	}

	@Override
	public long getCustomEntityId(){
		return dataSource.getCustomEntityId();
	}

	@Override
	protected void writeComponentTypeToParcel(Parcel dest) {
		dest.writeInt(ComponentBaseType.LIST_BASE_COMPONENT.getType());
	}	

	public TTList(Parcel in) {
		super(in);
	}	

	@Override
	public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
		super.copyPropertiesFromRestauredComponent(restauredComponent);
	}

	@Override
	protected void doBackupComponentProperties(Parcel dest) { }

	@Override
	public void onEditingEnded() { }
}
