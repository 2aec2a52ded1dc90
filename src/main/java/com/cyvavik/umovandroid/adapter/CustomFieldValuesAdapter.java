/*
 * Shows a list of plain string values, one text row each, using a view holder so inflated rows are
 * reused.
 */
package com.cyvavik.umovandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvavik.twi.R;

import java.util.List;

public class CustomFieldValuesAdapter extends BaseAdapter {

	private List<String> values;
	private LayoutInflater inflater;

	public CustomFieldValuesAdapter(Context context, List<String> values) {
		this.values = values;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.values.size();
	}

	@Override
	public Object getItem(int position) {
		return this.values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		CustomFieldValueHolder holder;

		if (convertView == null) {
			holder = new CustomFieldValueHolder();
			view = this.inflater.inflate(R.layout.custom_field_value_list_item, null);
			
			holder.valueView = (TextView) view.findViewById(R.id.customFieldValueDescription);
			
			view.setTag(holder);
		} else {
			// Reused views carry the holder set when they were inflated above, so no findViewById
			// call is needed on rebind.
			holder = (CustomFieldValueHolder) convertView.getTag();
			view = convertView;
		}

		// The values are already strings, so toString yields the value itself.
		holder.valueView.setText(this.values.get(position).toString());
		
		return view;
	}

	static class CustomFieldValueHolder {
		TextView valueView;
	}

}
