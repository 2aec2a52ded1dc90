/*
 * Shows a walkthrough as a series of full-screen background images, one per step, each found
 * through a drawable name built from the APK name and the step number. The step starts at 1; the
 * next menu item and the back button move it and call configureComponents to redraw. When no image
 * exists for a step, or on skip or finish, ActionFinishTour runs. The menu items are kept from
 * onPrepareOptionsMenu so a step change can turn the next icon into a check icon on the last
 * image.
 */
package com.cyvavik.umovandroid.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionFinishTour;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ActivityTour extends TTActionBarActivity {

	private Login login;
	/**
	 * Current step, starting at 1; it picks the image through getImageIdentifier.
	 */
	private Integer lastestTourStep;
	private Display display;
	private MultimediaLinksService multimediaLinksService;
	private RelativeLayout tourBackground;
	private ActionFinishTour actionFinishTour;
	private MenuItem firstItem;
	private MenuItem secondIitem;	
	private String apkName;
	private ImageView backButton;

	public static final String ID_EXTRA_LOGIN = "com.cyvavik.umovandroid.model.Login";
	public static final String TOUR_COMING_FROM_INSIDE_APPLICATION = "COMING_FROM_INSIDE_APPLICATION";

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tour);
		// The screen shows its back button or loading indicator in the action bar's custom view.
		getSupportActionBar().setCustomView(R.layout.action_bar_custom_view);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		boolean comingFromInsideApplication = getIntent().getBooleanExtra(TOUR_COMING_FROM_INSIDE_APPLICATION, false);
		login = (Login) getIntent().getSerializableExtra(ID_EXTRA_LOGIN);		
		actionFinishTour = new ActionFinishTour(this, comingFromInsideApplication, login);		
		setBackAction(actionFinishTour, false);
		// The tour is marked done as soon as the screen opens, before any step is seen.
		new AppRuntime(this).setTourDone(true);
		multimediaLinksService = new MultimediaLinksService(this);
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
	    display = wm.getDefaultDisplay();
	    lastestTourStep = 1; 
	    SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(this);
		apkName = settingsPropertiesService.getSettingsProperties().getApkName();
	    tourBackground = (RelativeLayout) findViewById(R.id.tour_background);
	    configureBackButton();
	    configureComponents();
	}

	private void configureBackButton() {
        View view = getSupportActionBar().getCustomView();
        view.setPadding(0, 0, 10, 0);
        backButton = (ImageView) view.findViewById(R.id.action_bar_custom_view_back_button);
        backButton.setOnClickListener(getBackClickListener());	        
	}

	private void nextClick() {
		lastestTourStep++;
		if (lastestTourStep > 1) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.INVISIBLE);
		}
		configureComponents();
	}

	private View.OnClickListener getBackClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				backClick();
			}
		};
	}

	/**
	 * The back button is hidden once the step is back at 1 and shown for any step above it.
	 */
	private void backClick() {
		lastestTourStep--;
		if (lastestTourStep > 1) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.INVISIBLE);
		}		
		configureComponents();
	}


	/**
	 * An identifier of 0 means no drawable exists for this step, which ends the tour. Otherwise
	 * the image is scaled to the display size, and the second menu item becomes "next" when step +
	 * 1 has an image or the finishing check when it doesn't; the item is null until the menu has
	 * been prepared.
	 */
	private void configureComponents() {		
		int tourImageIdentifier = this.getImageIdentifier(lastestTourStep);    
		if (tourImageIdentifier != 0) {
			tourBackground.setBackgroundDrawable(multimediaLinksService.getBitmapDrawable(this.getResources(), tourImageIdentifier, display.getWidth(), display.getHeight()));
			if (hasNext() && secondIitem != null) {	
				secondIitem.setIcon(R.drawable.icon_next_mask);
				secondIitem.setOnMenuItemClickListener(getNextClickListener());			
			} else if (secondIitem != null) {
				secondIitem.setIcon(R.drawable.icon_check_mask);			
				secondIitem.setOnMenuItemClickListener(getFinalizeClickListener());
			}
		} else {
			executeFinishTour();
		}
	}

	private int getImageIdentifier(Integer currentTourPosition) {
		// Example: apkName "Demo" at step 2 gives "tour_demo_2"; getIdentifier returns 0 when no
		// drawable has that name.
		String drawbleName =  "tour_" + apkName.toLowerCase() + "_" + currentTourPosition.toString();		
		return this.getResources().getIdentifier(drawbleName, "drawable", this.getPackageName());
	}

	private boolean hasNext() {	
		return getImageIdentifier(lastestTourStep + 1) != 0;	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_tour, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Keeps both items so step changes can update them; each prepare resets the second item to the
	 * next icon and listener.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
		firstItem = menu.getItem(0);
		firstItem.setTitle(customThemeService.getTextWithThemePrimaryColor(this.getResources().getString(R.string.skip_tour)));
		firstItem.setOnMenuItemClickListener(getSkipClickListener());	
		secondIitem = menu.getItem(1);
		secondIitem.setIcon(R.drawable.icon_next_mask);			
		secondIitem.setOnMenuItemClickListener(getNextClickListener());
		return true;
	}

	private MenuItem.OnMenuItemClickListener getNextClickListener() {
		return new MenuItem.OnMenuItemClickListener() {			
			public boolean onMenuItemClick(MenuItem item) {
				nextClick();
				return true;
			}
		};
	}
	
	private MenuItem.OnMenuItemClickListener getFinalizeClickListener() {
		return new MenuItem.OnMenuItemClickListener() {			
			public boolean onMenuItemClick(MenuItem item) {
				executeFinishTour();
				return true;
			}
		};
	}
	
	/**
	 * Skipping ends the tour through the same ActionFinishTour as finishing.
	 */
	private MenuItem.OnMenuItemClickListener getSkipClickListener() {
		return new MenuItem.OnMenuItemClickListener() {			
			public boolean onMenuItemClick(MenuItem item) {
				executeFinishTour();
				return true;
			}
		};
	}
	
	private void executeFinishTour() {
    	actionFinishTour.execute();
    }		

}
