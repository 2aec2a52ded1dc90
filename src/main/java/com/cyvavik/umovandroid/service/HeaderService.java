/*
 * Fills a screen header's title and icon with the most specific entity now being executed, read
 * from the TaskExecutionManager singleton, using default image URLs from system parameters.
 * loadHeaderData picks the entity from the list level. loadEntityHeader sets the title, its theme
 * color and the image, and attaches a long-press that opens the image when the icon URL maps to a
 * valid multimedia id. loadHeaderData needs the views from the three-argument constructor, because
 * the one-argument one leaves them null.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

public class HeaderService {
	private TaskExecutionManager te;
	private TextView titleTextView;
	private MultimediaLinksService multimediaLinksService;
	private ImageView iconImageView;
	private SystemParameters sp;
	private Activity activity;
	private CustomTheme ct;
	
	public HeaderService(Activity activity, TextView textTitle, ImageView iconImageView)
	{
		this.activity = activity;
		this.titleTextView = textTitle;
		this.iconImageView = iconImageView;		
		sp = new SystemParametersService(this.activity).getSystemParameters();
		te = TaskExecutionManager.getInstance();
		ct = new CustomThemeService(this.activity).getCustomTheme();		
		multimediaLinksService = new MultimediaLinksService(this.activity);
	}
	
	public HeaderService(Activity activity)
	{
		this(activity, null, null);
	}
		
	
	public void loadHeaderData(int listLevel)
	{
		// Branches are tested in order and the first match wins. Level 4 shows the current item
		// unless it is the default item, and level 5 shows the collected-items label. Levels 3, 2
		// and 1 and higher show subgroup, group or section when that list mode is on and the
		// entity exists. Otherwise the activity task is shown, or else the task. E.g. level 3 with
		// no group list but a master group list and current master group shows the group, since 3
		// >= 2.
		if(te.getCurrentItem() != null && te.getCurrentItem().getId() != sp.getDefaultItemId() && listLevel == 4)
		{
			loadEntityHeader(BitmapStaticIcons.itemIcon, te.getCurrentItem().getId(), te.getCurrentItem().getDescription(), te.getCurrentItem().getUrlIconDownload(), sp.getUrlItemImageDefault());
		} 
		else if (listLevel == 5)
		{
			// Subgroup takes priority over group, then section. Id 0 and empty URLs mean no
			// long-press is attached and no default image is given.
			Bitmap icon = BitmapStaticIcons.activityIcon;
			if (te.isUsingGroupList()){
				icon = BitmapStaticIcons.subgroupIcon;
			} else if (te.isUsingMasterGroupList()){
				icon = BitmapStaticIcons.groupIcon;
			} else if (te.isUsingSectionList()){
				icon = BitmapStaticIcons.sectionIcon;
			}
			
			loadEntityHeader(icon, 0, LanguageService.getValue(activity, "general.collectedItems"), "", "");
		}
		else if(te.isUsingGroupList() && te.getCurrentItemGroup() != null && listLevel >= 3)
		{
			loadEntityHeader(BitmapStaticIcons.subgroupIcon, te.getCurrentItemGroup().getId(), te.getCurrentItemGroup().getDescription(), te.getCurrentItemGroup().getUrlIconDownload(), sp.getUrlSubgroupImageDefault());
		}
		else if (te.isUsingMasterGroupList() && te.getCurrentMasterGroup() != null && listLevel >= 2)
		{
			loadEntityHeader(BitmapStaticIcons.groupIcon, te.getCurrentMasterGroup().getId(), te.getCurrentMasterGroup().getDescription(), te.getCurrentMasterGroup().getUrlIconDownload(), sp.getUrlMasterGroupImageDefault());
		}
		else if (te.isUsingSectionList() && te.getCurrentSection() != null && listLevel >= 1)
		{
			loadEntityHeader(BitmapStaticIcons.sectionIcon, te.getCurrentSection().getId(), te.getCurrentSection().getDescription(), te.getCurrentSection().getUrlIconDownload(), sp.getUrlSectionImageDefault());
		}
		else if(te.getCurrentActivityTask() != null && listLevel >= 0)
		{
			loadEntityHeader(BitmapStaticIcons.activityIcon, te.getCurrentActivityTask().getId(), te.getCurrentActivityTask().getDescription(), te.getCurrentActivityTask().getUrlIconDownload(), sp.getUrlActivityImageDefault());
		}
		else
		{
			// Last fallback reads the current task directly and uses its toString as the title.
			loadEntityHeader(BitmapStaticIcons.taskIcon, te.getCurrentTask().getId(), te.getCurrentTask().toString(), te.getCurrentTask().getUrlIconDownload(), sp.getUrlLocationImageDefault());
		}
	}
	
	private void setOnLongClickListenerOnImageViewForShowImage(final String url) {

		// With no URL nothing is attached, and a listener is attached only when the URL resolves
		// to a valid multimedia id.
		if (!TextUtils.isEmpty(url)) {
			
			final MultimediaLinksService.MultimediaIdResult multimediaIdResult = 
					multimediaLinksService.getMultimediaId(url);
		
			if(multimediaIdResult.isValidMultimediaId()){
				iconImageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override public boolean onLongClick(View v) {
						new ActionShowMedia(activity, multimediaIdResult.getMultimediaId(), url, "I").execute();
						// Returning true consumes the long press so no further click handling
						// runs.
						return true;
					}
				});				
			}
		}
	}

	private void loadEntityHeader(Bitmap bitmap, long id, String text, String urlIconDownload ,String defaultImage)
	{
		setOnLongClickListenerOnImageViewForShowImage(urlIconDownload);
		
		titleTextView.setText(text);		
		titleTextView.setTextColor(ct.getComponentsPrimaryColor());		
		
		// Shows the image from the URL or, failing that, the default image passed in.
		multimediaLinksService.setImageByUrlOrDefaultImage(defaultImage, urlIconDownload, iconImageView, false, 0, 0, 0);
	}
	
	public String getTitleForMaterialItemsAndFieldsScreen()
	{
		// Uses the section's description when the section list is in use, otherwise the current
		// activity task's.
		if (TaskExecutionManager.getInstance().isUsingSectionList())
			return TaskExecutionManager.getInstance().getCurrentSection().getDescription();
		else 
			return TaskExecutionManager.getInstance().getCurrentActivityTask().getDescription();
	}

}
