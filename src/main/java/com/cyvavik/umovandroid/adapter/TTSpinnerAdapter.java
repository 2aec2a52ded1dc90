/*
 * Adapts a list of strings to a spinner whose drop-down rows use the ttspinneritem layout with its
 * image hidden. When addSelectOption is true, the constructor inserts the localized
 * "field.list.select" prompt at index 0 of the caller's own list. That list must therefore be
 * modifiable, and the caller sees the added entry.
 */
package com.cyvavik.umovandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;

import java.util.List;

public class TTSpinnerAdapter extends ArrayAdapter<String> {

	private List<String> items;
	private boolean addSelectOption;
	private boolean enabledFlag;
	private CustomThemeService customThemeService;

	public TTSpinnerAdapter(Context context, int resource, List<String> items, boolean addSelectOption,
			boolean enabledFlag) {
		super(context, resource, items);
		this.items = items;
		this.addSelectOption = addSelectOption;
		this.enabledFlag = enabledFlag;
		this.customThemeService = new CustomThemeService(context);

		if (this.addSelectOption) {
			// Inserted into the same list already passed to super, so the adapter's count and
			// positions include the prompt.
			this.items.add(0, LanguageService.getValue(context, "field.list.select"));
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is never reused.
		view = inflater.inflate(R.layout.ttspinneritem, null);
		ImageView imageView = ((ImageView) view.findViewById(R.id.ttspinner_imageView));
		imageView.setVisibility(View.GONE);
		
		// Padding values are raw pixels, not density-independent units.
		view.setPadding(0, 10, 0, 10);		
		( (TextView) view.findViewById(R.id.ttspinneritem_textView)).setText(items.get(position));
		return view;
	}
}
