/*
 * Fills the GenericListAdapterNew row hooks for a list of media historical records. Each row shows
 * a fixed gray photo icon with no status marker, a localized label followed by the record's media
 * number, and a clear icon as its action. Tapping a row runs ActionSelectPhotoHistoricalList for
 * that record, and the action runs ActionDeletePhotoHistorical for it. The list has no header.
 */
package com.cyvavik.umovandroid.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionDeletePhotoHistorical;
import com.cyvavik.umovandroid.action.ActionSelectPhotoHistoricalList;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

/**
 * Defines how the PhotoHistorical list must be properly
 * synchronized with the user interface through ListView. 
 */
public class PhotoHistoricalListAdapterNew extends GenericListAdapterNew<MediaHistorical>{
	
	
	public PhotoHistoricalListAdapterNew(TTActionBarActivity activity,
			List<MediaHistorical> photoHistoricalList) {
		super(activity, photoHistoricalList);
	}

	@Override
	protected void setIcon(ImageView icon, ImageView statusIcon, MediaHistorical mediaHistorical, int position) {
		// The status icon is hidden on every row, and the icon is the same drawable for all
		// records.
		statusIcon.setVisibility(View.GONE);
		icon.setImageResource(R.drawable.list_photo_gray);
	}
	
	@Override
	protected void setActionIcon(ImageView action, MediaHistorical mediaHistorical) {
		action.setImageBitmap(BitmapStaticIcons.clearIcon);
	}

	@Override
	protected void setDescription(TextView description, MediaHistorical mediaHistorical) {
		// If the general.pictures key resolved to Pictures and the media number were 4, the row
		// would read Pictures - 4.
		description.setText(LanguageService.getValue(getActivity(), "general.pictures") + " - " + mediaHistorical.getMediaNumber());
	}

	@Override
	protected void onSelectedFlow(MediaHistorical mediaHistorical, int position) {
		new ActionSelectPhotoHistoricalList(getActivity(), true, mediaHistorical).execute();
	}

	@Override
	protected void onAction(MediaHistorical mediaHistorical, int position) {
		// The action icon set above leads here, so a tap on it starts the delete action for this
		// row's record.
		new ActionDeletePhotoHistorical(getActivity(), true, mediaHistorical).execute();
	}

	@Override
	protected View getListHeader() {
		return null;
	}
	
}
