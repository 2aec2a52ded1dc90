/*
 * Shows any list of objects as rows of the alert-dialog list item layout, using each object's
 * toString as the text. getView follows the view-holder pattern: a row is inflated only when none
 * with a tag is offered for reuse, and its looked-up children are kept in that tag. The image view
 * is hidden when a row is created. System parameters are loaded once in the constructor.
 */
package com.cyvavik.umovandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.List;

public class TTUniqueListAdapter extends BaseAdapter {	
	
	private List<Object> items;
	private Context context;
	private boolean clearable;
	private SystemParameters systemParameters;
	
	public TTUniqueListAdapter(List<Object> items, Context context, boolean clearable) {
		this.items = items;
		this.context = context;
		this.clearable = clearable;
		this.systemParameters = new SystemParametersService(this.context).getSystemParameters();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it is not stable across list changes.
		return position;
	}
	
	private static class ListItemViewHolder{
		ImageView imageView;
		TextView descriptionView;
		ImageView clearView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemViewHolder holder;
		
		// A recycled view without a tag is treated like no view at all, since casting a missing
		// tag to the holder would fail.
		if (convertView == null || convertView.getTag() == null){

			holder = new ListItemViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_alert_dialog_list_item_new, null);
			
			holder.descriptionView = (TextView)convertView.findViewById(R.id.layoutAlertDialogListItemTextViewDescription);			
			holder.imageView = (ImageView)convertView.findViewById(R.id.layoutAlertDialogListItemImageViewImage);

			// Hidden only when the row is created; reused rows keep that state because nothing
			// makes the image visible again.
			holder.imageView.setVisibility(View.GONE);

			holder.clearView = (ImageView)convertView.findViewById(R.id.layoutAlertDialogListItemImageViewClearHistoricals);
			
			convertView.setTag(holder);
		} else {
			holder = (ListItemViewHolder)convertView.getTag();
		}
		
		// Each item's toString becomes the row text; a null item throws a NullPointerException
		// here.
		holder.descriptionView.setText(getItem(position).toString());
		
		return convertView;
	}

}
