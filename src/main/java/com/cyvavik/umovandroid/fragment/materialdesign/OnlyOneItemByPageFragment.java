/*
 * Shows one item as a single page of a pager, with all binding work done by the adapter. The
 * caller must supply the adapter, item and position through the setters before the page becomes
 * visible. The view is inflated once in onCreate and returned from onCreateView. Each time the
 * page becomes visible, it registers itself as the adapter's current fragment and rebinds every
 * widget.
 */
package com.cyvavik.umovandroid.fragment.materialdesign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.adapter.materialdesign.ItemsAdapterForViewPagerMD;
import com.cyvavik.umovandroid.model.Item;

public class OnlyOneItemByPageFragment extends Fragment {

	private Item item;

	private View view;
	private ImageView image;
	private ProgressBar progressBar;
	private ItemsAdapterForViewPagerMD adapter;
	private ImageView statusIcon;
	private int position;
	private TextView description;
	private ImageView actionIcon;

	public void setAdapter(ItemsAdapterForViewPagerMD adapter) {
		this.adapter = adapter;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated once with no parent, and its widgets are cached so that updateView
		// can rebind them without looking them up again.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_item, null);
		image = (ImageView) view.findViewById(com.facebook.R.id.image);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBarImageDownload);
		statusIcon = (ImageView) view.findViewById(R.id.status);
		description = (TextView) view.findViewById(R.id.itemDescription);
		actionIcon = (ImageView) view.findViewById(R.id.action);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return view;
	}

	/**
	 * Needs both adapter and item set first; with a null adapter the first call throws a
	 * NullPointerException.
	 */
	public void updateView() {
		adapter.paintProgressBar(progressBar);
		// The progress bar is painted first and then passed along with the image, so the adapter
		// can use it while the picture loads.
		adapter.setImage(image, progressBar, item);
		adapter.setOnSelectedClickListener(view, item, position);
		adapter.setItemStatus(statusIcon, item);
		adapter.setDescription(description, item);
		adapter.setActionIcon(actionIcon, item);
		adapter.setOnActionClickListener(actionIcon, item);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Only the visible page registers itself as the adapter's current fragment. A page that
		// the system rebuilt from saved state has no adapter and stays unbound.
		if (isVisibleToUser && adapter != null) {
			adapter.setCurrentFragment(this);
			updateView();
		}
	}

}
