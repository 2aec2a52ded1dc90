/*
 * Builds the rows of the system menu list from MenuItem objects, each of which is a header, a
 * divider or a selectable entry. getView reuses row views through a MenuItemViewHolder kept in the
 * view tag and picks the La Republica row layout when that toggle is on. It then sends headers and
 * dividers to updateHeader and every other item to one of two update methods. Both update paths
 * show the menu layout, load the icon, set text and padding and set the unread message badge. The
 * standard path also marks the entry of the current activity type and shows counts of records
 * waiting to be sent. Services and system parameters are created once in the constructor and
 * shared by every row.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.MenuItem;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.MessageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.List;

/**
 * Responsible for data manipulation to build the ListView items of the system menu.    
 */
public class MenuAdapter extends BaseAdapter {
	
	/**
	 * List of menu items presented to user
	 */
	private List<MenuItem> menuItems;
	
	/**
	 * UI context 
	 */
	private Context context;
	
	/**
	 * View inflater
	 */
	private LayoutInflater inflater;
	
	/**
	 * Multimedia links service
	 */
	private MultimediaLinksService multimediaLinksService;
	
	/**
	 * System parameters
	 */
	private SystemParameters systemParameters;
	
	/**
	 * Message service
	 */
	private MessageService messageService;

	/**
	 * Icon size
	 */
	private int iconSize;
	
	/**
	 * Visual theme
	 */
	private CustomThemeService customThemeService;
	
	/**
	 * Activities historical table service
	 */
	private ActivityHistoricalReadyToBeSentService activityHistoricalService;
	
	/**
	 * Media historical table service
	 */
	private MediaHistoricalReadyToBeSentService mediaHistoricalService;
	
	/**
	 * Feature toggle service
	 */
	private FeatureToggleService featureToggleService;
	
	/**
	 * Principal constructor 
	 * @param context context of application
	 * @param menuItems list of menu item
	 */
	public MenuAdapter(Context context, List<MenuItem> menuItems) {	
		this.context = context;
		this.menuItems = menuItems;
		this.inflater = LayoutInflater.from(context);
		this.multimediaLinksService = new MultimediaLinksService(context);
		// Read once here, so the default image URLs used by downloadIcon stay fixed for the
		// adapter's life.
		this.systemParameters = new SystemParametersService(context).getSystemParameters();
		this.messageService = new MessageService(this.context);
		// The dimension resource in pixels, truncated to int, is used as both width and height for
		// every menu icon.
		this.iconSize = (int) context.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
		this.customThemeService = new CustomThemeService(this.context);
		this.activityHistoricalService = new ActivityHistoricalReadyToBeSentService(context);
		this.featureToggleService = new FeatureToggleService();
		this.mediaHistoricalService = new MediaHistoricalReadyToBeSentService(context);
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers and dividers are reported as disabled so the list does not treat them as
		// clickable; getView uses the same test to choose the update path.
		MenuItem menuItem = this.menuItems.get(position);
		return !menuItem.isMenuHeader() && !menuItem.isDivider();
	}
	
	@Override
	public int getCount() {
		return this.menuItems.size();
	}

	@Override
	public Object getItem(int index) {
		return this.menuItems.get(index);
	}
	
	@SuppressLint({ "DefaultLocale", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem menuItem = this.menuItems.get(position);
		MenuItemViewHolder menuItemViewHolder;
		
		// A layout is inflated only when no recycled view is supplied, and the toggle is read at
		// that moment, so a recycled view keeps the layout it was created with.
		if(convertView == null) {
			if(featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface()) {
				convertView = this.inflater.inflate(R.layout.menu_item_lr, null);
			} else {
				convertView = this.inflater.inflate(R.layout.menu_item, null);
			}
			
			menuItemViewHolder = new MenuItemViewHolder();
			menuItemViewHolder.menuLayout = (LinearLayout) convertView.findViewById(R.id.menuLayout);
			menuItemViewHolder.menuIcon = (ImageView) convertView.findViewById(R.id.menuIcon);
			menuItemViewHolder.menuDescription = (TextView) convertView.findViewById(R.id.menuDescription);
			menuItemViewHolder.historicalsCountView = (TextView) convertView.findViewById(R.id.menuCountHistoricalsPendingSync);
			menuItemViewHolder.messagesCountView = (TextView) convertView.findViewById(R.id.menuCountMessagesPending);
			menuItemViewHolder.dividerLayout = (LinearLayout) convertView.findViewById(R.id.divider);
	        // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
	        convertView.setTag(menuItemViewHolder);
		}
		else {
			menuItemViewHolder = (MenuItemViewHolder) convertView.getTag();
		}
		
		if(isEnabled(position)) {
			if(this.featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface()) {
				updateMenuItemLaRepublicaUIVersion(menuItemViewHolder, menuItem);
			} else {
				updateMenuItem(menuItemViewHolder, menuItem);	
			}
			
		} else {
			// Disabled items are dividers or headers, and updateHeader tells the two apart.
			updateHeader(menuItemViewHolder, menuItem);
		}
	
		return convertView;
	}

	/**
	 * Updates all information of menu item which represents a header in the menu
	 * @param menuItemViewHolder holder of menu item on ListView
	 * @param menuItem menu item which represents a header
	 */
	@SuppressLint("DefaultLocale")
	private void updateHeader(MenuItemViewHolder menuItemViewHolder, MenuItem menuItem) {
		
		// A divider row hides the whole menu layout; because views are recycled, the header branch
		// and both update methods must show it again.
		if (menuItem.isDivider()) { 
			showActivitiesTasksDividerAndHideMenuLayout(menuItemViewHolder);
			
			if(!featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface()) {
				// Only the standard interface tints the divider with the theme's primary color;
				// the La Republica layout keeps its own background.
				menuItemViewHolder.dividerLayout.setBackgroundColor(this.customThemeService.getCustomTheme().getComponentsPrimaryColor());				
			}
			
		} else {
			showMenuLayoutAndHideActivitiesTasksDivider(menuItemViewHolder);

			menuItemViewHolder.menuIcon.setVisibility(View.GONE);
			// Header text is upper-cased in the default locale, and an empty or null description
			// becomes an empty string, so toUpperCase is never called on null.
			menuItemViewHolder.menuDescription.setText(TextUtils.isEmpty(menuItem.getDescription()) ? "" : menuItem.getDescription().toUpperCase());
			menuItemViewHolder.menuDescription.setTextColor(ContextCompat.getColor(context, R.color.black_1));
			menuItemViewHolder.menuDescription.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			menuItemViewHolder.menuDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 
					UMovUtils.getRealDimensionSize(this.context, R.dimen.font_size_menu_header));
			
			// A titled header gets 24 dp of top padding to set it apart from the rows above. An
			// untitled header gets 12 dp on top, right and bottom, and the left side is 0 in both
			// cases.
			int padding = UMovUtils.convertDpToPixel(this.context, 24);
			int paddingSmall = UMovUtils.convertDpToPixel(context, 12);
			
			if (TextUtils.isEmpty(menuItemViewHolder.menuDescription.getText().toString())) {
				menuItemViewHolder.menuDescription.setPadding(0, paddingSmall, paddingSmall, paddingSmall);
			} else {
				menuItemViewHolder.menuDescription.setPadding(0, padding, paddingSmall, paddingSmall);
			}
			
			// Both counters are hidden because a recycled view may still show counts from an entry
			// row.
			menuItemViewHolder.historicalsCountView.setVisibility(View.GONE);			
			menuItemViewHolder.messagesCountView.setVisibility(View.GONE);
			
		}
		
	}
	
	/**
	 * Loads a menu item icon
	 * @param menuItemViewHolder holder of menu item on ListView
	 * @param menuItem menu item
	 */
	private void downloadIcon(MenuItemViewHolder menuItemViewHolder, MenuItem menuItem) {
		// The item's own icon goes to the service as its default drawable before any of the loads
		// below.
		this.multimediaLinksService.setDefaultDrawableImage(menuItem.getIcon());
		
		// An activity type takes precedence over an activity task, and an item with neither passes
		// null for both URLs.
		if(menuItem.getActivityType() != null) {
			this.multimediaLinksService.setImageByUrlOrDefaultImage(this.systemParameters.getUrlActivityTypeImageDefault(), 
					menuItem.getActivityType().getUrlIconDownload(), menuItemViewHolder.menuIcon, false, 0, iconSize, iconSize);
		}
		else if(menuItem.getActivityTask() != null) {
			this.multimediaLinksService.setImageByUrlOrDefaultImage(this.systemParameters.getUrlActivityImageDefault(), 
					menuItem.getActivityTask().getUrlIconDownload(), menuItemViewHolder.menuIcon, false, 0, iconSize, iconSize);
		}
		else {
			this.multimediaLinksService.setImageByUrlOrDefaultImage(null, null, menuItemViewHolder.menuIcon, false, 0, iconSize, iconSize);
		}
	}
	
	/**
	 * The La Republica version of an entry uses the same icon, text and message badge steps as
	 * updateMenuItem, but has no selected styling and no pending sync counter.
	 */
	private void updateMenuItemLaRepublicaUIVersion(MenuItemViewHolder menuItemViewHolder, MenuItem menuItem) {
		showMenuLayoutAndHideActivitiesTasksDivider(menuItemViewHolder);
		
		downloadIcon(menuItemViewHolder, menuItem);
		configureMenuItem(menuItemViewHolder, menuItem);
		configureMessageCounter(menuItemViewHolder, menuItem);
		
	}
	
	/**
	 * Updates all information of menu item which represents a "normal" item in menu
	 * @param menuItemViewHolder holder of menu item on ListView 
	 * @param menuItem menu item
	 */
	private void updateMenuItem(MenuItemViewHolder menuItemViewHolder, MenuItem menuItem){		
		showMenuLayoutAndHideActivitiesTasksDivider(menuItemViewHolder);
		
		downloadIcon(menuItemViewHolder, menuItem);
		configureMenuItem(menuItemViewHolder, menuItem);
		
		// A selected entry is drawn in full black and bold, and the others use the same black at
		// half alpha with a normal typeface.
		boolean selected = isMenuItemSelected(menuItem);
		int blackColor = ContextCompat.getColor(this.context, R.color.black_1);
		int alphaColor = UMovUtils.adjustAlpha(ContextCompat.getColor(this.context, R.color.black_1), 0.5f);
		
		menuItemViewHolder.menuDescription.setTextColor(selected ? blackColor : alphaColor);
		
		if(isMenuItemSelected(menuItem)) {
			menuItemViewHolder.menuDescription.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			menuItemViewHolder.menuDescription.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		
		// Both counts are queried each time the row is bound. For example, 3 activity records and
		// 0 media records show only the data label with 3, while 3 and 2 show both labels joined
		// by a slash.
		if(menuItem.isShowCountHistoricalsPendingSync()) {
			int activitiesHistoricalCount = this.activityHistoricalService.getRecordsCount();
			int photosHistoricalCount = this.mediaHistoricalService.getRecordsCount();
			
			if(activitiesHistoricalCount > 0 && photosHistoricalCount > 0) {
				menuItemViewHolder.historicalsCountView.setVisibility(View.VISIBLE);
				menuItemViewHolder.historicalsCountView.setText(
						this.context.getResources().getString(R.string.data) + ": " + activitiesHistoricalCount + " / " +
						this.context.getResources().getString(R.string.media) + ": " + photosHistoricalCount);			
			} else if(activitiesHistoricalCount > 0) {
				menuItemViewHolder.historicalsCountView.setVisibility(View.VISIBLE);
				menuItemViewHolder.historicalsCountView.setText(
						this.context.getResources().getString(R.string.data) + ": " + activitiesHistoricalCount);
			} else if(photosHistoricalCount > 0) {
				menuItemViewHolder.historicalsCountView.setVisibility(View.VISIBLE);
				menuItemViewHolder.historicalsCountView.setText(
						this.context.getResources().getString(R.string.media) + ": " + photosHistoricalCount);				
			} else {
				// Hidden when both counts are zero so a recycled row does not keep an old count.
				menuItemViewHolder.historicalsCountView.setVisibility(View.GONE);				
			}
		} else {
			menuItemViewHolder.historicalsCountView.setVisibility(View.GONE);		
		}
		
		configureMessageCounter(menuItemViewHolder, menuItem);					
	}

	private void configureMessageCounter(MenuItemViewHolder menuItemViewHolder,
			MenuItem menuItem) {
		if(menuItem.isShowCountMessagesPending()) {
			// The unread count is queried on every bind. The badge text is set even when the count
			// is 0, but the badge is then hidden.
			int countMessagesUnread = this.messageService.countUnreadMessages();
			menuItemViewHolder.messagesCountView.setText(String.valueOf(countMessagesUnread));
			menuItemViewHolder.messagesCountView.setVisibility(countMessagesUnread > 0 ? View.VISIBLE : View.GONE);
		} else {
			menuItemViewHolder.messagesCountView.setVisibility(View.GONE);
		}
	}

	private void configureMenuItem(MenuItemViewHolder menuItemViewHolder,
			MenuItem menuItem) {
		// Sets 12 dp of padding on top, right and bottom and none on the left, which also undoes
		// the larger header padding when a header view is reused for an entry.
		int padding = UMovUtils.convertDpToPixel(this.context, 12);
		// Made visible again because updateHeader hides the icon.
		menuItemViewHolder.menuIcon.setVisibility(View.VISIBLE);
		menuItemViewHolder.menuDescription.setText(menuItem.getDescription());
		menuItemViewHolder.menuDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 
				UMovUtils.getRealDimensionSize(this.context, R.dimen.font_size));
		menuItemViewHolder.menuDescription.setPadding(0, padding, padding, padding);
	}

	/**
	 * Returns if a menu item is active
	 * @param menuItem menu item
	 * @return if a menu item is active
	 */
	private boolean isMenuItemSelected(MenuItem menuItem) {	
		// With no current activity type, the entry whose action is an ActionShowTasks counts as
		// selected. Otherwise the selected entry is the one whose activity type has the same id,
		// and an entry without an activity type is never selected.
		ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();
		
		return (currentActivityType == null && menuItem.getAction() instanceof ActionShowTasks) ||
				(currentActivityType != null && menuItem.getActivityType() != null && currentActivityType.getId() == menuItem.getActivityType().getId());
	}
	
	/**
	 * Holder of menu item on main Menu
	 */
	static class MenuItemViewHolder {
		/** item layout */
		LinearLayout menuLayout;
		
		/** icon representation */
		ImageView menuIcon;
		
		/** description on menu */
		TextView menuDescription;
		
		/** quantity of historicals waiting for synchronization */
		TextView historicalsCountView;		
		
		/** quantity of messages received and unread */
		TextView messagesCountView;
		
		/** represents a divider between menu items */
		LinearLayout dividerLayout;
	}
	
	/**
	 * Shows activities tasks divider and hides menu layout
	 * @param menuItemViewHolder menu item holder
	 */
	private void showActivitiesTasksDividerAndHideMenuLayout(MenuItemViewHolder menuItemViewHolder) {
		// Used for divider rows; showMenuLayoutAndHideActivitiesTasksDivider reverses both
		// visibilities.
		menuItemViewHolder.menuLayout.setVisibility(View.GONE);
		menuItemViewHolder.dividerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows menu layout and hides activities tasks divider
	 * @param menuItemViewHolder menu item holder
	 */
	private void showMenuLayoutAndHideActivitiesTasksDivider(MenuItemViewHolder menuItemViewHolder) {
		menuItemViewHolder.menuLayout.setVisibility(View.VISIBLE);
		menuItemViewHolder.dividerLayout.setVisibility(View.GONE);
	}
	
	@Override
	public long getItemId(int position) {
		// Items have no stable id, so every position reports 0.
		return 0;
	}	
	
}
