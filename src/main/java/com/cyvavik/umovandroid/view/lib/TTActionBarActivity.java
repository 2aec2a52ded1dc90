/*
 * Abstract base activity for the app's screens that decides, per instance, whether it runs with a
 * navigation drawer, restores or rebuilds app state after the system recreates it, and wraps each
 * subclass layout in a themed toolbar. The constructor fixes the drawer flag and creates the first
 * services; the final onCreate then either restores the saved task, page and expression
 * singletons, restarts the app, or calls showActivity, which creates the handler and theme
 * services before handing control to the application object. setContentView reads
 * customThemeService, which only showActivity creates, so layouts must be set after that point.
 * Back presses and the toolbar home button both run the LinkedAction stored through setBackAction.
 * Scanner or NFC results coming back through onActivityResult are sent to the material-design
 * search manager or the older SearchBar, depending on a feature toggle.
 */
package com.cyvavik.umovandroid.view.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionRestartAppAfterAndroidRestoreContext;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.ItemsAndTasksSearchManagerMD;
import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.GeocoordinateCapturePolicyService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SaveAndRestoreUmovContext;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sync.SyncController;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.type.UseActivityTransparentAtTheMoment;
import com.cyvavik.umovandroid.util.AnswerUtils;
import com.cyvavik.umovandroid.util.SearchUtils;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.ActivityForgotMyPassword;
import com.cyvavik.umovandroid.view.ActivitySignUp;
import com.cyvavik.umovandroid.view.ActivitySignUpWithFacebook;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.ActivityTour;
import com.cyvavik.umovandroid.view.ActivityTransparentForGetActivityResultOrShowMessageDialog;
import com.cyvavik.umovandroid.view.actionbar.SearchBar;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;
import com.cyvavik.umovandroid.view.theme.CustomThemeParser;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class TTActionBarActivity extends AppCompatActivity implements TTActivityBase {

	//Attributes
	private ListView listViewNavigationDrawer;

	/**
	 * Assigned only when setContentView builds the drawer; lock, unlock, closeDrawer,
	 * isDrawerOpened and setDrawerListener dereference it, so callers must first check
	 * isShowNavigationDrawer and have set a layout.
	 */
	private DrawerLayout drawerLayout;

	/**
	 * Inflated drawer layout whose content frame receives the subclass layout; in drawer mode it
	 * replaces that layout as the activity's content view.
	 */
	private View drawerLayoutContainer;

	private ActionBarDrawerToggle actionBarDrawerToogle;
	/**
	 * Fixed in the constructor and never changed afterwards; it decides whether the drawer is
	 * built, whether setActionBarBackButton styles the toolbar, and how the back key behaves.
	 */
	private boolean actionBarWithNavigationDrawer;
	/**
	 * While true, onKeyDown passes the back key to the framework instead of running backAction.
	 */
	private boolean menuItemExpanded;
	protected Handler handler;
	private DisplayMetrics displaymetrics;
	/**
	 * Shared by the back key in onKeyDown and the toolbar home item in onOptionsItemSelected; the
	 * setBackAction overloads never overwrite it with null.
	 */
	private LinkedAction backAction;
	private FloatingActionButton floatingActionButton;
	/**
	 * Read together with ecaFlowBehavior in clearEcaExecution; both must be set for that method to
	 * act.
	 */
	protected boolean executeActionFlowAfterBackFromConnectorApplication;
	protected EcaFlowBehavior ecaFlowBehavior;
	/**
	 * Holds the last intent received in onActivityResult, whatever the result code was, so it may
	 * be null or a cancelled result.
	 */
	private Intent data;
	private boolean showLoadingContent;
	private SearchBar searchBar;
	private MultimediaLinksService multimediaLinksService;
	private AgentService agentService;

	private SettingsProperties settingsProperties;

	protected CustomThemeService customThemeService;
	protected CustomThemeParser customThemeParser;

	/**
	 * Mirrors the open or closed state set by the two methods below.
	 */
	protected boolean materialDesignSearchLayoutOpenned;

	/**
	 * Never assigned in this class; the open and close methods and the material-design branch of
	 * onActivityResult dereference it, so a subclass must set it before any of them runs.
	 */
	protected ItemsAndTasksSearchManagerMD itemsAndTasksSearchManagerMD;

	protected SystemParametersService systemParametersService;
	protected FeatureToggleService featureToggleService;
	private PhoneParametersService phoneParametersService;
	private MobileParametersService mobileParametersService;
	private GeocoordinateCapturePolicyService geocoordinateCapturePolicyService;

	/**
	 * The flag changes before the manager call, so it reads as closed even if close() throws.
	 */
	public void closeMaterialDesignSearchLayout(){
		this.materialDesignSearchLayoutOpenned = false;
		this.itemsAndTasksSearchManagerMD.close();
	}

	public void openMaterialDesignSearchLayout(){
		this.materialDesignSearchLayoutOpenned = true;
		this.itemsAndTasksSearchManagerMD.open();
	}
	
	//Constructors
	public TTActionBarActivity() {
		// Chains to the full constructor with no drawer requested and no loading content.
		this(false, false);
	}

	public TTActionBarActivity(boolean actionBarWithNavigationDrawer) {
		this(actionBarWithNavigationDrawer, false);
	}

	/**
	 * Runs before onCreate, so the services built here exist before any restore decision is made.
	 */
	public TTActionBarActivity(boolean actionBarWithNavigationDrawer,
							   boolean showLoadingContent) {
		this.showLoadingContent = showLoadingContent;
		searchBar = new SearchBar(this);
		systemParametersService = new SystemParametersService(this);
		featureToggleService = new FeatureToggleService();

		// With the old UI the caller's flag is used. Otherwise the argument is ignored and only
		// ActivityTasksMD gets a drawer; for example, a new-UI subclass passing true that is not
		// ActivityTasksMD ends up with no drawer.
		if (featureToggleService.getFeatureToggle().isOldUIVersion()) {
			this.actionBarWithNavigationDrawer = actionBarWithNavigationDrawer;
		}else{
			if(this instanceof ActivityTasksMD){
				this.actionBarWithNavigationDrawer = true;
			}else{
				this.actionBarWithNavigationDrawer = false;
			}
		}

		agentService = new AgentService(this);
		// Settings are read once here; the drawer header colors later use this snapshot, not fresh
		// values.
		settingsProperties = new SettingsPropertiesService(this).getSettingsProperties();
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// Final, so subclasses cannot change this flow. A non-null bundle with save-and-restore
		// enabled and the new UI triggers a restore, and a failed restore restarts the app. A
		// non-null bundle without that support always restarts. A null bundle simply shows the
		// activity.
		super.onCreate(savedInstanceState);

		AnswerUtils.instance.withCustomEvent(getClass().getSimpleName());

		if(mustRestoreContext(savedInstanceState)) {
			SaveAndRestoreUmovContext saveAndRestoreContext = new SaveAndRestoreUmovContext(savedInstanceState, this);
			// The restore fills the three singletons from the bundle; its boolean result decides
			// between showing the screen and restarting.
			boolean restoredAndroidContext = saveAndRestoreContext.restore(TaskExecutionManager.getInstance(), FieldsPagesManager.getInstance(), ExpressionsController.getInstance(this));
			if(restoredAndroidContext){
				if(this instanceof ActivityFieldsMD){
					// ActivityFieldsMD also depends on its launch intent, which
					// onSaveInstanceState stored alongside the singletons.
					saveAndRestoreContext.restoreActivityIntent(getIntent());
				}
				showActivity(savedInstanceState);
			} else {
				restartApp();
			}
		} else {
			// A system-recreated activity whose context could not be saved is not shown; the app
			// restarts instead.
			if(isActivityRestoredByAndroid(savedInstanceState)) {
				restartApp();
			} else {
				showActivity(savedInstanceState);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState){


		// Uses the same toggle conditions as mustRestoreContext, so only bundles written here are
		// restored later; the app state is written before super saves the view state.
		if(mustSaveContext()) {
			SaveAndRestoreUmovContext saveAndRestoreUmovContext = new SaveAndRestoreUmovContext(outState, this);
			saveAndRestoreUmovContext.save(TaskExecutionManager.getInstance(), FieldsPagesManager.getInstance(), ExpressionsController.getInstance(this));

			if(this instanceof ActivityFieldsMD){
				saveAndRestoreUmovContext.saveActivityIntent(getIntent());
			}
		}

		super.onSaveInstanceState(outState);
	}

	private void showActivity(Bundle savedInstanceState) {
		// Everything created here is skipped on the restart path, so getHandler,
		// getCustomThemeService and the theme parser stay null for an instance that restarts the
		// app.
		handler = new Handler();
		displaymetrics = new DisplayMetrics();



		customThemeService = new CustomThemeService(this);

		customThemeParser = new CustomThemeParser(this, customThemeService);

		phoneParametersService = new PhoneParametersService(this);
		manageMotoGHardwareKeyboard();

		mobileParametersService = new MobileParametersService(this);

		geocoordinateCapturePolicyService = new GeocoordinateCapturePolicyService(this);

		// The application object receives the bundle and takes over the screen's business setup
		// from here.
		getUMovApplication().doOnCreateBusinessOrResetApplication(this, savedInstanceState);
	}

	private boolean mustRestoreContext(Bundle savedInstanceState) {
		// Equivalent to mustSaveContext plus a non-null bundle, but it repeats the checks instead
		// of calling the overridable mustSaveContext, so an override changes only the saving side.
		return isActivityRestoredByAndroid(savedInstanceState)
				&& featureToggleService.getFeatureToggle().isEnableSaveAndRestoreAndroidContext()
				&& !featureToggleService.getFeatureToggle().isOldUIVersion();
	}

	private void restartApp() {
		// The restart action runs synchronously on the calling thread before this instance
		// finishes.
		Agent agent = agentService.getCurrentAgent();
		ActionRestartAppAfterAndroidRestoreContext actionRestartAppAfterAndroidRestoreContext = new ActionRestartAppAfterAndroidRestoreContext(this, agent);
		actionRestartAppAfterAndroidRestoreContext.executeOnCurrentThread();
		finish();
	}

	/**
	 * Subclasses may override this to stop their state being saved.
	 */
	protected boolean mustSaveContext() {
		return featureToggleService.getFeatureToggle().isEnableSaveAndRestoreAndroidContext()
				&& !featureToggleService.getFeatureToggle().isOldUIVersion();
	}

	private void manageMotoGHardwareKeyboard() {
		// Only devices that isMotoG accepts with a hardware keyboard exposed
		// (HARDKEYBOARDHIDDEN_NO) get the input method picker; every other case returns without
		// doing anything.
		if (!phoneParametersService.isMotoG()) {
			return;
		}
		int hasHardwareKeyboard = getResources().getConfiguration().hardKeyboardHidden;
		if (hasHardwareKeyboard == Configuration.HARDKEYBOARDHIDDEN_NO) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.showInputMethodPicker();
		}
	}

	public MobileParametersService getMobileParametersService() {
		return mobileParametersService;
	}

	/**
	 * Obtains the width of the device in pixels
	 *
	 * @return width in pixels
	 */
	public int getViewWidth() {
		// Re-reads the display on every call into the DisplayMetrics made in showActivity, so it
		// reflects rotation but needs showActivity to have run first.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Marks the app as foreground and records this class as the last shown activity; onPause
		// clears the foreground flag.
		UMovApplication uMovApplication = (UMovApplication)getApplication();
		uMovApplication.setAppInForeground(true);
		uMovApplication.setLastActivityClass(getClass());

		if (actionBarWithNavigationDrawer) {
			// The adapter is fetched again on every resume; the base getAdapterForNavigationDrawer
			// returns null, so drawer subclasses must override it.
			listViewNavigationDrawer.setAdapter(getAdapterForNavigationDrawer());
		}

		ViewController.setCurrentActivity(this);
		
		View mContentView = findViewById(android.R.id.content);
		// A fresh parser built without the theme service is used here, separate from the
		// customThemeParser field, and the theme is reapplied to the whole content root on every
		// resume.
		CustomThemeParser customThemeParser = new CustomThemeParser(this);
		customThemeParser.applyCustomThemeOnActivity(mContentView, this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The fake-GPS check is skipped on the tour, sign-up and password screens, while syncing,
		// when the environment has no GPS tracking, or when verifyIfFakeGPSCapturing returns
		// false.
		if (checkInstanceOfActivityEqualTourOrSignUpOrSignUpWithFacebookOrForgotPassword()
				|| SyncController.isSynchronizing()
				|| !systemParametersService.getSystemParameters().environmentHasGpsTracking()
				|| !phoneParametersService.verifyIfFakeGPSCapturing(geocoordinateCapturePolicyService.mustCaptureGeocoordinate())){
			return;
		}

		// A transparent activity shows the fake-GPS message; NO_HISTORY keeps it off the back
		// stack, and it goes through the overridden startActivity below.
		Intent intent = new Intent(this, ActivityTransparentForGetActivityResultOrShowMessageDialog.class);
		intent.putExtra(ActivityTransparentForGetActivityResultOrShowMessageDialog.USE_ACTIVITY_AT_THE_MOMENT, UseActivityTransparentAtTheMoment.FAKE_GPS_VALIDATION.getKey());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMovApplication uMovApplication = (UMovApplication)getApplication();
		uMovApplication.setAppInForeground(false);
	}

	protected void configureFloatingActionButtonOnView(int idFloatingActionButton, String buttonsIconsDrawable) {		
		// Requires customThemeService, so it can only be called after showActivity; the icon comes
		// from the theme's buttons icons group.
		floatingActionButton = (FloatingActionButton) findViewById(idFloatingActionButton);
		floatingActionButton.setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup(buttonsIconsDrawable));
	}

	public FloatingActionButton getFloatingActionButton() {
		return floatingActionButton;
	}

	/**
	 * Sets the linked action to the back button of the action bar
	 */
	protected void setBackAction(String title, final LinkedAction backAction) {
		// A null action is ignored, so the previously set back action stays in place.
		if (backAction != null) {
			setActionBarBackButton(title, backAction);
		}
	}

	public void setBackAction(final LinkedAction backAction) {
		if (backAction != null) {
			// An empty title hides the toolbar title while still showing the themed up arrow.
			setActionBarBackButton("", backAction);
		}
	}

	protected void setBackAction(final LinkedAction backAction, boolean displayHomeAsUpEnabled) {
		if (backAction != null) {
			// Lets callers set the back action without showing the up arrow.
			setActionBarBackButton("", backAction, displayHomeAsUpEnabled);
		}
	}


	protected void setActionBarBackButton(String title,
										  final LinkedAction backAction, boolean displayHomeAsUpEnabled) {
		// The action is stored even in drawer mode, where the toolbar itself is left untouched, so
		// the back key still runs it there.
		this.backAction = backAction;
		if (!actionBarWithNavigationDrawer) {

			if (displayHomeAsUpEnabled) {

				getSupportActionBar().setDisplayHomeAsUpEnabled(true);

				int buttonBackIcon = 0;
				// Buttons icons group 1, 2 and 3 pick the white, black and gray arrow; any other
				// value keeps the default up indicator.
				switch (customThemeService.getCustomTheme().getButtonsIconsGroup()) {
					case 2:
						buttonBackIcon = R.drawable.icon_backmd_black;
						getSupportActionBar().setHomeAsUpIndicator(buttonBackIcon);
						break;
					case 1:
						buttonBackIcon = R.drawable.icon_backmd_white;
						getSupportActionBar().setHomeAsUpIndicator(buttonBackIcon);
						break;
					case 3:
						buttonBackIcon = R.drawable.icon_backmd_gray;
						getSupportActionBar().setHomeAsUpIndicator(buttonBackIcon);
						break;
				}

			} else {
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}

			if (TextUtils.isEmpty(title)) {
				getSupportActionBar().setDisplayShowTitleEnabled(false);
			} else {
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				SpannableString s = new SpannableString(title);

				// The title color follows the same group mapping as the arrow; for other group
				// values the title keeps the toolbar's default color.
				switch (customThemeService.getCustomTheme().getButtonsIconsGroup()) {
					case 2:
						// The span covers the whole title, from 0 to its length.
						s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black_1)), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						break;
					case 1:
						s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white_1)), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						break;
					case 3:
						s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.gray_4_transparent)), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						break;
				}

				getSupportActionBar().setTitle(s);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is reported as handled, without calling super, so subclasses with their
		// own items must override this method.
		if (item.getItemId() == android.R.id.home && backAction != null) {
			backAction.execute();
		}
		return true;
	}

	protected void setActionBarBackButton(String title, final LinkedAction backAction) {
		setActionBarBackButton(title, backAction, true);
	}

	@Override
	public void clearEcaExecution(){
		// Runs the pending flow once with a null argument and false, then clears both the flag and
		// the behavior, so a second call does nothing.
		if(executeActionFlowAfterBackFromConnectorApplication && ecaFlowBehavior != null){
			ecaFlowBehavior.doActionFlow(null, false);
			executeActionFlowAfterBackFromConnectorApplication(false);
			setEcaFlowBehavior(null);
		}
	}
	
	/**
	 * Create and configure actionbar on activity view
	 */
	private Toolbar createAndConfigureToolbar(View view) {
		// The layout must contain a view with id toolbar, or the cast result is null and the next
		// calls fail.
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

		if (actionBarWithNavigationDrawer) {
			// In drawer mode the navigation icon is the theme's list icon, and a separate
			// CustomThemeService instance is used to look it up.
			toolbar.setNavigationIcon(new CustomThemeService(this).getDrawableIdByButtonsIconsGroup("icon_list"));
		}

		final Drawable upArrow = toolbar.getOverflowIcon();
		if( upArrow != null ){
			// The overflow drawable is wrapped and mutated before tinting so the tint stays on
			// this toolbar's copy of the drawable.
			Drawable wrapDrawable = DrawableCompat.wrap(upArrow);
			DrawableCompat.setTint(wrapDrawable.mutate(), getCustomThemeService().getColorByButtonsIconsGroup());
			toolbar.setOverflowIcon(wrapDrawable);
		}

		return toolbar;
	}

	/**
	 * sets the activity layout, configuring the toolbar and, when enabled, the navigation drawer
	 * 
	 * @param layoutResID
	 *            layout to be showed
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent so the view can be placed in the drawer container instead of
		// the window.
		View view = getLayoutInflater().inflate(layoutResID, null);		
		Toolbar toolbar = createAndConfigureToolbar(view);
		setSupportActionBar(toolbar);

		if (actionBarWithNavigationDrawer) {
				
			getSupportActionBar().setIcon(R.drawable.icon_invisible);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			
			// Order matters: the drawer layout and the list view are looked up inside the
			// container, so it has to be inflated first.
			createDrawerLayoutContainer();
			createDrawerLayout();
			createActionBarDrawerToggle(drawerLayout, toolbar);
			createListViewNavigationDrawer();

			// Opening the drawer from the toolbar icon is done by hand because
			// createActionBarDrawerToggle turns the toggle's own indicator off in drawer mode.
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					drawerLayout.openDrawer(GravityCompat.START);
				}
			});

			// Only task screens get the agent header; the tag marks the list as a menu with a
			// header or as a data list.
			if (getActivity() instanceof ActivityTasksNew || getActivity() instanceof ActivityTasksMD) {
				createHeaderNavigationDrawer();
				listViewNavigationDrawer.setTag("menuNavigationDrawerWithMenu");
			}else{
				listViewNavigationDrawer.setTag("menuNavigationDrawerWithData");
			}
			listViewNavigationDrawer.setOnItemClickListener(getListItemClickListener());
			
			// The subclass layout goes into the container's content frame, and the container
			// becomes the view actually installed below.
			FrameLayout mContentView = (FrameLayout) drawerLayoutContainer.findViewById(br.com.fenvilix.R.id.content);
			mContentView.addView(view);
			view = drawerLayoutContainer;
		}

		// Calls the View overload, not this int overload, so no recursion happens.
		setContentView(view);
	}

	@SuppressLint("InflateParams")
	private void createHeaderNavigationDrawer() {
		// Built during setContentView, before onResume sets the adapter, so the header is in place
		// when the list first gets its data.
		View header = getLayoutInflater().inflate(R.layout.header_navigation_drawer_task, null, false);

		// A white header from settings uses black text; otherwise the theme's primary color is the
		// background and the text color follows the buttons group.
		if(settingsProperties.isWhiteHeaderColorOfMenu()){
			header.setBackgroundColor(getResources().getColor(R.color.white_1));
		}else{
			header.setBackgroundColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
		}
		TextView appDescription = (TextView) header.findViewById(R.id.appDescription);
		TextView helloUser = (TextView) header.findViewById(R.id.helloUser);
		if(settingsProperties.isWhiteHeaderColorOfMenu()){
			appDescription.setTextColor(AppCompatResources.getColorStateList(this, R.color.black_1));
			helloUser.setTextColor(AppCompatResources.getColorStateList(this, R.color.black_1));
		}else{
			customThemeParser.applyTextColorByButtonsGroup(appDescription, false);
			customThemeParser.applyTextColorByButtonsGroup(helloUser, false);
		}
		CircleImageView agentImage = (CircleImageView) header.findViewById(R.id.agentImage);
		// The agent image border follows the theme's button group color in both header styles.
		agentImage.setBorderColor(customThemeService.getCustomTheme().getColorByButtonGroup(this));
		ImageView logo = (ImageView) header.findViewById(R.id.logo);
		setHeaderData(agentImage, logo, appDescription, helloUser);
		listViewNavigationDrawer.addHeaderView(header);
	}

	private void setHeaderData(CircleImageView agentImage, ImageView logo, TextView appDescription, TextView helloUser) {
		// An empty image URL hides the avatar; otherwise it loads at half the density-based
		// maximum icon size.
		if (TextUtils.isEmpty(getCurrentAgent().getUrlImageAgent())) {
			agentImage.setVisibility(View.GONE);
		} else {
			getMultimediaLinksService().setImageByUrlOrDefaultImage(null,
					getCurrentAgent().getUrlImageAgent(), agentImage, false,
					phoneParametersService.getImageMaxSizeIconByScreenDensity(
							systemParametersService.getSystemParameters()) / 2,
					0,
					0);
		}

		if (featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface()) {
			// Under this interface toggle the header shows the second stored logo, and the
			// description falls back to element 1 of getLoginAndWorkspace when the app description
			// is empty.
			logo.setImageBitmap(getMultimediaLinksService().getLogo("LOGO_2"));

			String appDescriptionText = systemParametersService.getSystemParameters().getApplicationDescription();
			if (TextUtils.isEmpty(appDescriptionText)) {
				appDescription.setText(getCurrentAgent().getLoginAndWorkspace()[1]);
			} else {
				appDescription.setText(appDescriptionText);
			}

			if (TextUtils.isEmpty(getCurrentAgent().getName())) {
				helloUser.setVisibility(View.GONE);
			} else {
				helloUser.setVisibility(View.VISIBLE);

				String username;

				// Visitor and automatic logins show the localized visitor word instead of the
				// stored name, giving a line of the form hello string, comma, visitor string.
				if(isLoginTypeByVisitorOrAutomatic()){
					username = getActivity().getResources().getString(R.string.visitor);
				}else{
					username = getCurrentAgent().getName();
				}

				helloUser.setText(getResources().getString(R.string.hello) + ", " + username);
			}
		} else {
			LoginService loginService = new LoginService(this);
			// Without a login screen the header shows the workspace element and hides the name;
			// with one it shows the name and hides the description.
			if(!loginService.isLoginScreenAvailable()){
				appDescription.setVisibility(View.VISIBLE);
				appDescription.setText(getCurrentAgent().getLoginAndWorkspace()[1]);
				helloUser.setVisibility(View.GONE);
			} else {
				helloUser.setVisibility(View.VISIBLE);
				helloUser.setText(getCurrentAgent().getName());
				appDescription.setVisibility(View.GONE);
			}
		}
	}

	private boolean isLoginTypeByVisitorOrAutomatic() {
		// True only for the VISITOR and AUTOMATIC login types.
		return getCurrentAgent().getLoginType() == LoginType.VISITOR || getCurrentAgent().getLoginType() == LoginType.AUTOMATIC;
	}

	protected MultimediaLinksService getMultimediaLinksService() {
		// Created lazily on first use and reused afterwards.
		if (multimediaLinksService == null) {
			multimediaLinksService = new MultimediaLinksService(getActivity());
		}
		return multimediaLinksService;
	}

	protected Agent getCurrentAgent() {
		// Asks the service on every call rather than caching, so each header line reads the
		// current agent.
		return agentService.getCurrentAgent();
	}

	private void createDrawerLayoutContainer() {
		// Both layout variants must provide the drawerLayout, listNavigationDrawer and content ids
		// used below.
		if (featureToggleService.getFeatureToggle().isEnableLaRepublicaInterface()) {
			drawerLayoutContainer = getLayoutInflater().inflate(R.layout.drawer_layout_lr, null);
		} else {
			drawerLayoutContainer = getLayoutInflater().inflate(R.layout.drawer_layout, null);
		}
	}
	
	private void createDrawerLayout() {
		drawerLayout = (DrawerLayout) drawerLayoutContainer.findViewById(R.id.drawerLayout);
	}

	/**
	 * Create the drawable toggle for actionbar
	 * 
	 * @param drawerlayout
	 *            android:DrawerLayout
	 * @param toolbar
	 *            android:Toolbar
	 */
	public void createActionBarDrawerToggle(DrawerLayout drawerlayout, Toolbar toolbar) {
		// Zero is passed for both accessibility description resources, and the open and close
		// callbacks are left empty, so the toggle only supplies syncState.
		actionBarDrawerToogle = new ActionBarDrawerToggle(this, drawerlayout, toolbar, 0, 0) {

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}

		};
		
		if (actionBarWithNavigationDrawer) {
			// Turning the indicator off keeps the themed navigation icon set in
			// createAndConfigureToolbar visible instead of the toggle's own icon.
			actionBarDrawerToogle.setDrawerIndicatorEnabled(false);
		}
	}

	/**
	 * creates the listview for navigation drawer
	 */
	private void createListViewNavigationDrawer() {
		listViewNavigationDrawer = (ListView) drawerLayoutContainer.findViewById(R.id.listNavigationDrawer);
	}

	/**
	 * return action bar configuration
	 * 
	 * @return true if has navigation drawer
	 */
	public boolean isShowNavigationDrawer() {
		return actionBarWithNavigationDrawer;
	}

	/**
	 * lock the drawerlayout
	 */
	public void lockActivityTasksDrawerLayout() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * unlock the drawerlayout
	 */
	public void unlockActivityTasksDrawerLayout() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public ActionBarDrawerToggle getActionBarDrawerToggle() {
		return actionBarDrawerToogle;
	}

	public void closeDrawer() {
		drawerLayout.closeDrawers();
	}

	/**
	 * funcao padrao que sincronizar o estado do drawer toogle com a atividade
	 * apos a instancia da atividade
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (actionBarWithNavigationDrawer) {
			// Limited to drawer mode because the toggle is only created there and would be null
			// otherwise.
			actionBarDrawerToogle.syncState();			
		}
	}

	/**
	 * return handle for operations UI
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * return the current backAction defined for this activity
	 */
	public LinkedAction getBackAction() {
		return backAction;
	}

	public void setMenuItemExpanded(boolean menuItemExpanded) {
		this.menuItemExpanded = menuItemExpanded;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key only reaches backAction when one is set and no menu item is expanded; an
		// open drawer is closed first and the key is not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && backAction != null && !menuItemExpanded) {
			if (actionBarWithNavigationDrawer && isDrawerOpened()) {
				closeDrawer();
				return false;
			}
			backAction.execute();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);

		// Every start goes through here, including the fake-GPS screen from onStart, so a subclass
		// returning true finishes on any launch.
		if (mustFinishWhenStartAnotherActivity()){
			finish();
		}
	}

	@Override
	public boolean mustFinishWhenStartAnotherActivity(){
		//false indica que a instância da activity atual não deve ser encerrada apos chamar a startActivity()
		//em classes filhas, pode sobrescrever esse metodo e retornar true para indicar que deve ser encerrada após startActivity
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stored before the result code check, so getData also exposes cancelled results.
		this.data = data;
		// Resgate do conteudo do barcode reader
		if (resultCode == RESULT_OK) {
			// A scanner result takes priority; only when none is present is the NFC value from the
			// application used.
			if (data != null && hasBarcodeResult(data)) {
				if(featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()){
					itemsAndTasksSearchManagerMD.setValue(getBarcodeFromIntent(data));
					itemsAndTasksSearchManagerMD.doSearch();
				}else {
					// When the legacy search bar has no input field yet, the value is parked for
					// later instead of searched at once.
					if (getSearchBar().getInputField() == null) {
						//provisoriamente é colocado o valor no searchbar
						getSearchBar().setValueToSearchFromOnResult(getBarcodeFromIntent(data));
					} else {
						getSearchBar().doSearch(getBarcodeFromIntent(data));
					}
				}
			} else {

				//Se não tiver o intent, procura pelo retorno do NFC
				String collectedValue = getUMovApplication().getNFCCollectedValue();
				if(!TextUtils.isEmpty(collectedValue)) {
					if(featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()){
						itemsAndTasksSearchManagerMD.setValue(collectedValue);
						itemsAndTasksSearchManagerMD.doSearch();
					}else {
						getSearchBar().doSearch(collectedValue);
					}
				}
			}
		}
	}

	private String getBarcodeFromIntent(Intent data){

		String barcodeString = "";
		// The keys are tried in the same order as hasBarcodeResult, and each value has unprintable
		// characters removed except enter, tab and return.
		if(featureToggleService.getFeatureToggle().isEnableScanditAsBarcodeReader()) {
			barcodeString = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(data.getStringExtra("scanditResult"));
		} else if (featureToggleService.getFeatureToggle().isEnableSolvilioAsBarcodeReader()) {
			barcodeString = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(data.getStringExtra("solvilioResult"));
		} else if (data.hasExtra("SCAN_RESULT")){
			barcodeString = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(data.getStringExtra("SCAN_RESULT"));
		} else if (data.hasExtra("la.droid.qr.result")) {
			barcodeString = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(data.getStringExtra("la.droid.qr.result"));
		}
		// The leading-zero helper runs on every result, whichever key supplied it.
		return SearchUtils.addZeroInAnswerWhenContainsZeroInStartBarcodeRead(this, barcodeString);
	}

	private boolean hasBarcodeResult(Intent data){

		// When a reader toggle is on, only that reader's key counts; the generic SCAN_RESULT and
		// la.droid.qr.result keys are then ignored.
		if(featureToggleService.getFeatureToggle().isEnableScanditAsBarcodeReader()) {
			return data.hasExtra("scanditResult");
		} else if (featureToggleService.getFeatureToggle().isEnableSolvilioAsBarcodeReader()) {
			return data.hasExtra("solvilioResult");
		} else {
			return data.hasExtra("SCAN_RESULT") || data.hasExtra("la.droid.qr.result");
		}
	}

	private boolean checkInstanceOfActivityEqualTourOrSignUpOrSignUpWithFacebookOrForgotPassword() {
		// Screens where the fake-GPS check in onStart is skipped.
		return getActivity() instanceof ActivityTour
				|| getActivity() instanceof ActivitySignUp
				|| getActivity() instanceof ActivitySignUpWithFacebook
				|| getActivity() instanceof ActivityForgotMyPassword;
	}

	public Intent getData(){
		return this.data;
	}

	@Override
	public void executeActionFlowAfterBackFromConnectorApplication(boolean executeActionFlowAfterBackFromConnectorApplication) {
		this.executeActionFlowAfterBackFromConnectorApplication = executeActionFlowAfterBackFromConnectorApplication;
	}

	@Override
	public boolean isExecuteActionFlowAfterBackFromConnectorApplication() {
		return this.executeActionFlowAfterBackFromConnectorApplication;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void setEcaFlowBehavior(EcaFlowBehavior ecaFlowBehavior) {
		this.ecaFlowBehavior = ecaFlowBehavior;
	}

	public SearchBar getSearchBar() {
		return this.searchBar;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(getSearchBar().getActionBarSearchExpandListener() != null) {
			MenuItem searchItem = menu.findItem(getSearchBar().getActionBarSearchMenuItemId());
			MenuItemCompat.setOnActionExpandListener(searchItem, getSearchBar().getActionBarSearchExpandListener());
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public UMovApplication getUMovApplication() {
		return (UMovApplication)getApplication();
	}

	public CustomThemeService getCustomThemeService() {
		return customThemeService;
	}

	public BaseAdapter getAdapterForNavigationDrawer() {
		// Drawer subclasses override this; onResume installs whatever it returns.
		return null;
	}

	public AdapterView.OnItemClickListener getListItemClickListener() {
		// Attached to the drawer list in setContentView; a null return leaves items without a
		// click handler.
		return null;
	}

	public boolean isDrawerOpened() {
		// Only the start-side drawer is checked, which is the one the toolbar icon opens.
		return drawerLayout.isDrawerOpen(GravityCompat.START);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// A new permission service handles each result, so no permission state is kept on this
		// activity between calls.
		MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(this);
		marshmallowOrHigherVersionDangerousPermissionsService.onPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void verifyAndroidPermissions() {
		MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(this);
		marshmallowOrHigherVersionDangerousPermissionsService.verifyPermissionsOnShowTasks();
	}

	public void setDrawerListener(DrawerLayout.DrawerListener listener){
		drawerLayout.addDrawerListener(listener);
	}

	public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission(int code){
		// Subclasses may return the runnable to run after the Android permission is granted
		return null;
	}

	private boolean isActivityRestoredByAndroid(Bundle savedInstanceState) {
		// A non-null bundle is taken to mean the system recreated this activity.
		return savedInstanceState != null;
	}
}
