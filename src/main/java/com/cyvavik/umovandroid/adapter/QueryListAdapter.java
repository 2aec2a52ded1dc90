/*
 * Lists two query titles, both looked up through LanguageService when the adapter is created, with
 * one text row for each. Row views are reused through a holder kept in the view tag. The theme's
 * primary color is applied only when a row is inflated, which works because every row uses that
 * same color.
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
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter to show the queries items.
 */
public class QueryListAdapter extends BaseAdapter {

	/**
	 * Fixed list of queries
	 */
	private List<String> queries;
	
	/**
	 * Layout inflater
	 */
	private LayoutInflater inflater;
	
	/**
	 * Visual theme
	 */
	private CustomTheme customTheme;
	
	/**
	 * ListView adapter to show the queries items.
	 * @param context context of application
	 */
	public QueryListAdapter(Context context) {
		// The order of insertion is the order on screen, so position 0 is the analytical query
		// entry and position 1 is the custom fields entry.
		this.queries = new ArrayList<String>();
		this.queries.add(LanguageService.getValue(context, "queries.analiticalQuery"));
		this.queries.add(LanguageService.getValue(context, "queries.customFields"));
		this.inflater = LayoutInflater.from(context);
		this.customTheme = new CustomThemeService(context).getCustomTheme();
	}
	
	@Override
	public int getCount() {
		return this.queries.size();
	}

	@Override
	public Object getItem(int position) {
		return this.queries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// No stable ids; the position alone identifies a query.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		QueryViewHolder viewHolder = null;
		
		if(view == null) {
			viewHolder = new QueryViewHolder();
			view = this.inflater.inflate(R.layout.query_list_item, null);
			viewHolder.queryDescription = (TextView) view.findViewById(R.id.queryDescription);		
			// The color is set only at inflation, and recycled rows already carry it.
			viewHolder.queryDescription.setTextColor(this.customTheme.getComponentsPrimaryColor());		
			view.setTag(viewHolder);
		} else {
			viewHolder = (QueryViewHolder) view.getTag();
		}
		
		// Only the text changes between bindings of a reused row.
		viewHolder.queryDescription.setText(this.queries.get(position).toString());
		
		return view;
	}

	/**
	 * Query holder
	 */
	static class QueryViewHolder {
		/** Description of the query */		
		TextView queryDescription;		
	}
	
}
