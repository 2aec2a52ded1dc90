/*
 * Lists dashboards with a chart-type icon and a description whose colour comes from the custom
 * theme. The theme is read once in the constructor. The colour is applied only when a row is first
 * inflated, since it is the same for every row. Each bind picks the icon from the dashboard's
 * numeric type and sets the description.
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
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.Dashboard;
import com.cyvavik.umovandroid.service.CustomThemeService;

import java.util.List;

public class DashboardsListAdapterNew extends BaseAdapter {

	private LayoutInflater inflater;
	private CustomTheme theme;
	private Context context;
	private List<Dashboard> dashboards;

	public DashboardsListAdapterNew(Context context, List<Dashboard> dashboards) {
		this.context = context;
		this.dashboards = dashboards;
		this.inflater = LayoutInflater.from(this.context);
		this.theme = new CustomThemeService(context).getCustomTheme();
	}

	@Override
	public int getCount() {
		return this.dashboards.size();
	}

	@Override
	public Object getItem(int position) {
		return dashboards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		DashboardItemHolder holder;

		if (convertView == null) {
			holder = new DashboardItemHolder();
			view = this.inflater.inflate(R.layout.dashboard_list_item, null);
			holder.image = (ImageView) view.findViewById(R.id.dashboardImage);
			holder.descriptionView = (TextView) view.findViewById(R.id.dashboardDescription);

			// Done only here because every row uses the same theme colour, so recycled rows
			// already have it.
			holder.descriptionView.setTextColor(this.theme.getComponentsPrimaryColor());

			view.setTag(holder);
		} else {
			holder = (DashboardItemHolder) convertView.getTag();
			view = convertView;
		}

		// Types 0 to 4 map to the pie, bar, table, line and total icons; a type 2 dashboard, for
		// example, gets the table icon. Any other value sets no icon in this method.
		switch (this.dashboards.get(position).getType()) {
		case 0:
			holder.image.setImageResource(R.drawable.icon_dashboard_pie_gray);
			break;
		case 1:
			holder.image.setImageResource(R.drawable.icon_dashboard_bar_gray);
			break;
		case 2:
			holder.image.setImageResource(R.drawable.icon_dashboard_table_gray);
			break;
		case 3:
			holder.image.setImageResource(R.drawable.icon_dashboard_line_gray);
			break;
		case 4:
			holder.image.setImageResource(R.drawable.icon_dashboard_total_gray);
			break;
		default:
			break;
		}

		holder.descriptionView.setText(this.dashboards.get(position).getDescription());

		return view;
	}

	static class DashboardItemHolder {
		ImageView image;
		TextView descriptionView;
	}
}
