/*
 * Configures the search view inside an expandable action bar item each time it expands. Expansion
 * flags the activity, builds the optional advanced-options popup, hands the configured text field
 * to the activity's search bar, wires the clear, barcode and NFC buttons, and replays a pending
 * search the search bar stored. Subclasses supply the search itself, hint, input type, barcode
 * mode and icon, and the popup through hooks; doSearch receives the popup built on the same
 * expansion. Services are created once in the constructor and reused for every expansion.
 */
package com.cyvavik.umovandroid.view.actionbar;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.input.BarcodeScanner;
import com.cyvavik.umovandroid.component.input.ScanditScanner;
import com.cyvavik.umovandroid.component.input.solvilio.SolvilioScanner;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.KeyboardViewToConfigure;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.WaitingNFCActivity;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public abstract class ActionBarSearchExpandListener implements
		MenuItemCompat.OnActionExpandListener {

	/**
	 * Set on expand; until then collapseSearchBar does nothing and returns false.
	 */
	private MenuItem currentMenuItem;
	/**
	 * Read once at construction; together with the Material Design toggle it hides the barcode and
	 * NFC buttons.
	 */
	private boolean isStemacEnvironment;
	private SystemParametersService systemParametersService;
	private MobileParametersService mobileParametersService;
	private TTActionBarActivity actionBarActivity;
	private CustomThemeService customThemeService;
	private InputMethodManager inputMethodManager;
	private UMovUtils uMovUtils;
	private EditText editTextToSearch;
	private PopupMenu advancedOptions;
	private FeatureToggleService featureToggleService;

	public ActionBarSearchExpandListener(
			TTActionBarActivity actionBarActivity) {
		this.actionBarActivity = actionBarActivity;
		this.isStemacEnvironment = (new AgentService(actionBarActivity)
				.isStemacEnvironment());
		this.mobileParametersService = new MobileParametersService(
				this.actionBarActivity);
		this.customThemeService = new CustomThemeService(this.actionBarActivity);
		this.systemParametersService = new SystemParametersService(
				this.actionBarActivity);
		this.uMovUtils = new UMovUtils(actionBarActivity);
		this.inputMethodManager = (InputMethodManager) actionBarActivity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		this.featureToggleService = new FeatureToggleService();
	}

	/**
	 * Returning true lets the item collapse.
	 */
	@Override
	public boolean onMenuItemActionCollapse(MenuItem menuItem) {
		actionBarActivity.setMenuItemExpanded(false);	
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem menuItem) {
		actionBarActivity.setMenuItemExpanded(true);
		currentMenuItem = menuItem;

		final View mySearchView = MenuItemCompat
				.getActionView(menuItem);

		// The popup is built first because the text field's editor listener captures it for
		// doSearch.
		this.advancedOptions = manageAdvancedSearch(mySearchView);
		this.editTextToSearch = manageEditTextToSearch(mySearchView,this.advancedOptions);

		// Registered before the pending search below, which runs through the same search bar.
		actionBarActivity.getSearchBar().setInputField(this.editTextToSearch);
		manageClearButton(mySearchView, this.editTextToSearch, menuItem);
		manageSearchByBarcode(mySearchView);
		manageNFCButton(mySearchView,menuItem);
		
		// The stored value is cleared right after use, so a pending search runs on one expansion
		// only.
		if (actionBarActivity.getSearchBar()
				.mustExecuteSearchOnMenuItemActionExpand()) {
			actionBarActivity.getSearchBar().doSearch(
					actionBarActivity.getSearchBar().getValueToSearchFromOnResult());
			actionBarActivity.getSearchBar().setValueToSearchFromOnResult(
					null);
		}

		return true;
	}

	/**
	 * Manage Advanced Search
	 */
	private PopupMenu manageAdvancedSearch(View mySearchView) {
		final ImageView advancedSearchImageButton = (ImageView) mySearchView
				.findViewById(R.id.search_layout_advanced_search);
		final PopupMenu advancedOptions = getAdvancedOptions(actionBarActivity, advancedSearchImageButton);

		// With the default hook returning null, the button shows the plain search icon and ignores
		// taps; a popup switches it to the advanced icon and makes a tap open the popup.
		String buttonIconsGroup = "icon_search_hint";
		if (advancedOptions == null) {
			advancedSearchImageButton.setOnClickListener(null);
		} else {
			buttonIconsGroup = "icon_search_advanced_hint";
			advancedSearchImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					advancedOptions.show();
				}
			});
		}
		advancedSearchImageButton.setImageResource(customThemeService
				.getDrawableIdByButtonsIconsGroup(buttonIconsGroup));
		return advancedOptions;
	}

	/**
	 * Manage Edit Text to Search.
	 */
	private EditText manageEditTextToSearch(View mySearchView, PopupMenu advancedOptions) {
		final EditText editTextToSearch = (EditText) mySearchView
				.findViewById(R.id.search_layout_value);
		
		// Only the item search prefills the field, with the keywords saved by its last doSearch.
		if (this instanceof ItemSearchExpandableListener) {
			editTextToSearch.setText(TaskExecutionManager.getInstance()
					.getValueToFindOnItemsSearch());
		}
		// Input type and hint come from the subclass on every expansion.
		editTextToSearch.setInputType(getInputType(this.mobileParametersService));
		editTextToSearch.setHint(getInputHint());
		editTextToSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					uMovUtils.openKeyboard(view,inputMethodManager);
				} 
			}
		});
		editTextToSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView,
							int actionId, KeyEvent event) {
						// A null event returns false even when actionId is IME_ACTION_SEARCH, so a
						// search here needs an accompanying key event.
						if (event == null) {
							return false;
						}

						// Only the key-down half counts, so one Enter press triggers one search.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							boolean isEnterKey = (event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
							boolean isActionSearch = (actionId == EditorInfo.IME_ACTION_SEARCH);
							if (isActionSearch || isEnterKey) {
								doSearch(editTextToSearch.getText()
										.toString(), advancedOptions);
								return true;
							}
						}
						return false;
					}
				});

		// Posted so focus and the cursor, placed at the end of any prefilled text, are set once
		// the view is in place; gaining focus then opens the keyboard through the listener above.
		editTextToSearch.post(new Runnable() {
			@Override
			public void run() {
				editTextToSearch.requestFocus();
				editTextToSearch.setSelection(editTextToSearch.getText()
						.length());
			}
		});

		return editTextToSearch;
	}

	public boolean collapseSearchBar() {
		if (currentMenuItem != null) {
			return MenuItemCompat.collapseActionView(currentMenuItem);
		}
		return false;
	}

	/**
	 * Uses the given item, not currentMenuItem, which is only set when expansion happens.
	 */
	public boolean expandSearchBar(MenuItem currentMenuItem) {
		if (currentMenuItem != null) {
			return MenuItemCompat.expandActionView(currentMenuItem);
		}
		return false;
	}
	
	/**
	 * Manage Clear Button.
	 */
	private void manageClearButton(View mySearchView,
			final EditText editTextToSearch, final MenuItem currentMenuItem) {
		final ImageView clearImageButton = (ImageView) mySearchView
				.findViewById(R.id.search_layout_clear);
		clearImageButton.setImageResource(customThemeService
				.getDrawableIdByButtonsIconsGroup("icon_clear"));
		clearImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Two-step clear: a tap on non-empty text empties it; a tap on an empty field
				// hides the keyboard and collapses the item.
				if (TextUtils.isEmpty(editTextToSearch.getText()
						.toString())) {
					((InputMethodManager) actionBarActivity
							.getSystemService(Activity.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									editTextToSearch.getApplicationWindowToken(), 0);
					MenuItemCompat.collapseActionView(currentMenuItem);
				} else {
					editTextToSearch.setText("");
				}
			}
		});
	}

	/**
	 * Manage Search by Barcode.
	 */
	private void manageSearchByBarcode(View mySearchView) {
		final ImageView barCodeImageButton = (ImageView) mySearchView
				.findViewById(R.id.search_layout_barcode);
		// Hidden in the Stemac environment or with the Material Design toggle, but still given its
		// icon and click listener.
		if (isStemacEnvironment
				|| this.featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
			barCodeImageButton.setVisibility(View.GONE);
		}
		barCodeImageButton.setImageResource(getBarcodeScannerSearchDrawable(this.systemParametersService));
		barCodeImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Feature toggles are read at click time. Scandit wins over Solvilio, and the
				// default scanner is used when neither is on.
				if (featureToggleService.getFeatureToggle().isEnableScanditAsBarcodeReader()){
					new ScanditScanner()
					.readBySystemParametersBarcodeMode(actionBarActivity,
							getBarcodeScannerSearchMode(systemParametersService.getSystemParameters()));
				} else if(featureToggleService.getFeatureToggle().isEnableSolvilioAsBarcodeReader()){
					// The Solvilio reader gets null as its first argument; all three readers use
					// the subclass's barcode mode for this search.
					new SolvilioScanner(getActionBarActivity()).read(null, getBarcodeScannerSearchMode(systemParametersService.getSystemParameters()));
				} else {
					new BarcodeScanner(actionBarActivity)
					.read(getBarcodeScannerSearchMode(systemParametersService.getSystemParameters()));
				}
			}
		});
	}
	
	/**
	 * Manage NFC Button.
	 */
	private void manageNFCButton(View mySearchView,
			final MenuItem menuItem) {
		final ImageView nfcButton = (ImageView) mySearchView
				.findViewById(R.id.search_layout_nfc);
		if (isStemacEnvironment
				|| this.featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
			nfcButton.setVisibility(View.GONE);
		}
		nfcButton.setImageResource(customThemeService
				.getDrawableIdByButtonsIconsGroup("icon_nfc"));
		nfcButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Started with request code 0, so the activity's result handling sees the NFC
				// screen under that code.
				Intent intent = new Intent(actionBarActivity,
						WaitingNFCActivity.class);
				actionBarActivity.startActivityForResult(intent, 0);
			}
		});
	}
	
	/**
	 * Hooks implemented per search type; getAdvancedOptions is optional and its default returns
	 * null.
	 */
	protected abstract int getBarcodeScannerSearchMode(SystemParameters systemParameters);
	
	protected abstract int getBarcodeScannerSearchDrawable(SystemParametersService systemParametersService);
	
	protected abstract void doSearch(String value, PopupMenu advancedOptions);

	protected PopupMenu getAdvancedOptions(TTActionBarActivity actionBarActivity,
			ImageView imageAdvancedSearch) {
		return null;
	}
	
	protected abstract int getInputType(MobileParametersService mobileParametersService);
	
	protected abstract String getInputHint();
	
	protected abstract KeyboardViewToConfigure getKeyboardViewToConfigure();

	protected TTActionBarActivity getActionBarActivity() {
		return actionBarActivity;
	}

	protected SystemParametersService getSystemParametersService() {
		return systemParametersService;
	}

	public MobileParametersService getMobileParametersService() {
		return mobileParametersService;
	}

	/**
	 * Popup from the latest expansion; null before the first one or when the hook returns null.
	 */
	public PopupMenu getAdvancedOptions() {
		return advancedOptions;
	}
	
	public FeatureToggleService getFeatureToggleService() {
		return featureToggleService;
	}

}
