/*
 * Lists finished activity historicals, each with a checkbox that marks it for deletion, a
 * location-and-finish-time line and the activity task description. The checkbox writes straight
 * into the historical's selectedToBeDeleted flag, so the model list itself holds the selection.
 * Tapping the row itself opens that historical in read-only mode.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionShowActivityHistoricalOnReadOnlyMode;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ActivityHistorical;

import java.util.List;

public class CompletedHistoricalsAdapter extends BaseAdapter {
	private Activity activity;
	private List<ActivityHistorical> historicals;
	private DateFormatter dateFormatter;

	public CompletedHistoricalsAdapter(Activity activity, List<ActivityHistorical> historicals) {
		this.activity = activity;
		this.historicals = historicals;
		// One formatter serves all rows, turning the internal finish timestamp into the localized
		// form.
		this.dateFormatter = new DateFormatter();
	}

	@Override
	public int getCount() {
		return this.historicals.size();
	}

	@Override
	public Object getItem(int position) {
		return this.historicals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ActivityHistorical historical = (ActivityHistorical) this.getItem(position);
		CompletedHistoricalHolder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (CompletedHistoricalHolder) convertView.getTag();
		} else {
			holder = new CompletedHistoricalHolder();
			convertView = LayoutInflater.from(this.activity).inflate(R.layout.completed_historicals_adapter_item, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.completed_historicals_adapter_item_checkbox);
			holder.locationView = (TextView) convertView.findViewById(R.id.completed_historicals_adapter_item_locationdescription);
			holder.activityTaskView = (TextView) convertView.findViewById(R.id.completed_historicals_adapter_item_activitytaskdescription);
			convertView.setTag(holder);
		}

		// The listener is replaced before setChecked below. On a recycled row, the old listener
		// would otherwise write to the previous row's historical when the check state changes.
		// With this order, setChecked only writes the current historical's own value back to it.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				historical.setSelectedToBeDeleted(isChecked);
			}
		});

		holder.checkBox.setChecked(historical.isSelectedToBeDeleted());
		// The text is the location description, a dash, then the localized finish date and time.
		holder.locationView.setText(historical.getLocationDescription() + " - "
				+ this.dateFormatter.convertStringInternalFormatToStringLocalizedFormat(historical.getDateAndTimeFinish()));
		holder.activityTaskView.setText(historical.getActivityTaskDescription());

		// The click listener is reset on every bind, so a recycled view opens the historical at
		// its current position.
		this.setOnSelectedClickListener(convertView, historical);

		return convertView;
	}

	private void setOnSelectedClickListener(View convertView, final ActivityHistorical historical) {
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ActionShowActivityHistoricalOnReadOnlyMode(CompletedHistoricalsAdapter.this.activity, historical).execute();
			}
		});
	}

	private static class CompletedHistoricalHolder {
		CheckBox checkBox;
		TextView locationView;
		TextView activityTaskView;
	}

}
