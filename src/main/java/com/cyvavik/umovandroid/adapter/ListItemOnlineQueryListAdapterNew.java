/*
 * Lists online queries, showing each query's text and a share icon that is visible only when the
 * query has a URL for fetching and sharing its result. Tapping the icon starts an action with that
 * URL through executeSafety.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionGetAndShareOnlineQueryResult;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.onlinequery.ListItemOnlineQuery;
import com.cyvavik.umovandroid.service.CustomThemeService;

import java.util.List;

public class ListItemOnlineQueryListAdapterNew extends BaseAdapter {

	private Activity activity;
	private List<ListItemOnlineQuery> queries;
	private LayoutInflater inflater;
	private CustomTheme customTheme;

	public ListItemOnlineQueryListAdapterNew(Activity activity, List<ListItemOnlineQuery> queries) {
		super();
		this.activity = activity;
		this.queries = queries;
		this.inflater = LayoutInflater.from(activity);
		this.customTheme = new CustomThemeService(activity).getCustomTheme();

	}

	public int getCount() {
		return queries.size();
	}

	public Object getItem(int position) {
		return queries.get(position);
	}

	public long getItemId(int position) {

		// All rows report id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ListItemOnlineQueryViewHolder holder;
		if (convertView == null) {
			holder = new ListItemOnlineQueryViewHolder();
			view = inflater.inflate(R.layout.query_list_item, null);
			holder.description = (TextView) view
					.findViewById(R.id.queryDescription);
			// The colour is set once per inflated row, since the theme is read only in the
			// constructor.
			holder.description.setTextColor(customTheme
					.getComponentsPrimaryColor());
			holder.share = (ImageView) view.findViewById(R.id.queryShare);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ListItemOnlineQueryViewHolder) view.getTag();
		}
		holder.description.setText(queries.get(position).toString());

		boolean enableActionGetAndShare = !TextUtils.isEmpty(queries
				.get(position).getUrlForGetAndShareData());
		// Set on every bind, so a recycled row hides the icon again when the new query has no URL.
		holder.share.setVisibility((!enableActionGetAndShare) ? View.GONE
				: View.VISIBLE);
		final String urlForGetAndShareData = queries.get(position)
				.getUrlForGetAndShareData();

		// The listener is replaced on each bind and captures this row's URL, so a recycled row
		// never keeps an earlier row's URL; it is attached even when the icon is hidden.
		holder.share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new ActionGetAndShareOnlineQueryResult(activity,
						urlForGetAndShareData).executeSafety();

			}
		});

		return view;
	}

	static class ListItemOnlineQueryViewHolder {
		TextView description;
		ImageView share;
	}

}
