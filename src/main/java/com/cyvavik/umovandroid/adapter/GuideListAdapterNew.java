/*
 * Shows each guide's description as one row of a list, inflating a row layout and caching its
 * TextView in a holder stored as the tag for reuse.
 */
package com.cyvavik.umovandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.Guide;
import com.cyvavik.umovandroid.service.CustomThemeService;

import java.util.List;

public class GuideListAdapterNew extends BaseAdapter{

	private List<Guide> guides;
	private LayoutInflater inflater;
	private CustomTheme customTheme;

	public GuideListAdapterNew(Context context, List<Guide> guides) {
		super();
		this.guides = guides;
		this.inflater = LayoutInflater.from(context);
		this.customTheme = new CustomThemeService(context).getCustomTheme();
		
	}
	
	
	
	public int getCount() {
		return guides.size();
	}

	
	public Object getItem(int position) {
		return guides.get(position);
	}

	
	public long getItemId(int position) {
		
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		GuideListViewHolder holder;
		// The theme colour is applied only when a row is inflated; a recycled row keeps that
		// colour, and only its text is rebound.
		if (convertView == null) {
			holder = new GuideListViewHolder();
			view = inflater.inflate(R.layout.guide_list_item, null);
			holder.description = (TextView) view.findViewById(R.id.guideDescription);
			holder.description.setTextColor(customTheme.getComponentsPrimaryColor());
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GuideListViewHolder) view.getTag();
		}
		// Reads the guide straight from the list by position; this adapter has no header offset.
		holder.description.setText(guides.get(position).getDescription());
		return view;
	}
	
	
	static class GuideListViewHolder {
		TextView description;
	}

}
