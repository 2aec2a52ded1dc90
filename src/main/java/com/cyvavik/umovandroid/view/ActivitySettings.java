/*
 * Builds a settings screen for the app language and, when the material design interface toggle is
 * on, the search keyboard type and the additional search type, then hands the chosen values to
 * ActionSaveSettings. onCreateBusiness loads the system parameters, mobile parameters and feature
 * toggles first, because configureOk, configureFields and the menu callbacks all read them to
 * decide which controls exist. Each choice is a TTUniqueListNew whose option ids ("0", "1", …) are
 * preselected from the stored values and parsed back into integers on save. Saving starts from the
 * options menu item in the old UI, or from the in-layout OK button when the material design
 * interface is off.
 */
package com.cyvavik.umovandroid.view;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionLogoff;
import com.cyvavik.umovandroid.action.ActionSaveSettings;
import com.cyvavik.umovandroid.component.TTUniqueListNew;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.LanguageOption;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivitySettings extends TTActionBarActivity implements View.OnClickListener {

	/**
	 * Loaded once in onCreateBusiness and only read afterwards; nothing in this class reloads
	 * them.
	 */
	private MobileParameters mobileParameters;
	private SystemParameters systemParameters;
	private FeatureToggle featureToggle;

	private TTUniqueListNew language;

	/**
	 * Stays null unless the material design toggle is on; saveSettings uses that null to tell
	 * which save path to take.
	 */
	private TTUniqueListNew keyboardType;
	private TTUniqueListNew additionalSearch;

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {

		setContentView(R.layout.activity_settings);

		// Must run before configureOk and configureFields, which dereference these three fields.
		this.systemParameters = new SystemParametersService(this).getSystemParameters();
		this.mobileParameters = new MobileParametersService(this).getMobileParameters();
		this.featureToggle = new FeatureToggleService().getFeatureToggle();

		setBackAction(this.getResources().getString(R.string.settings), new ActionBack(this));

		this.configureOk();
		this.configureFields();
	}

	private void configureFields() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.fields_components);

		this.addLanguageField(linearLayout);
		this.addMaterialDesignInterfaceSearchOptions(linearLayout);

		// The exit option appears only when both the toggle and the login screen availability
		// check hold.
		boolean enableLogoffButtonInUI = featureToggle.isShowLogoffButtonInSettingsMenu();
		if (enableLogoffButtonInUI && new LoginService(this).isLoginScreenAvailable()) {
			addExitAppOption(linearLayout);
		}
	}

	private void addExitAppOption(LinearLayout linearLayout) {
		// Inflated with a null parent, so it is attached later by addView rather than during
		// inflation.
		View itemView = getLayoutInflater().inflate(R.layout.layout_exit_app, null);
		final TextView description = (TextView) itemView.findViewById(R.id.exitAppDescription);
		description.setText(LanguageService.getValue(this, "general.exit"));

		LinearLayout exitAppLinearLayout = (LinearLayout) itemView.findViewById(R.id.exitAppLinearLayout);
		exitAppLinearLayout.setOnClickListener(this.logoff());

		linearLayout.addView(itemView);
	}

	private View.OnClickListener logoff() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new action is built on each tap rather than kept between clicks.
				ActionLogoff logoff = new ActionLogoff(getActivity(), true);
				logoff.execute();
			}
		};
	}

	private void addLanguageField(LinearLayout linearLayout) {
		List<SimpleModel> options = new ArrayList<SimpleModel>();
		// The ids are parsed as integers in saveSettings and passed to
		// LanguageOption.getOptionByIndex, so their order must line up with the indices
		// LanguageOption uses.
		options.add(new SimpleModel("0", LanguageService.getValue(this, LanguageOption.ENGLISH.getLabel()), ""));
		options.add(new SimpleModel("1", LanguageService.getValue(this, LanguageOption.PORTUGUESE.getLabel()), ""));
		options.add(new SimpleModel("2", LanguageService.getValue(this, LanguageOption.SPANISH.getLabel()), ""));
		this.language = new TTUniqueListNew(LanguageService.getValue(this, "settings.language.language"), this, options, null, true);

		// Preselects the stored locale by its index and shows its translated label.
		LanguageOption option = LanguageOption.getOptionByLocaleId(this.systemParameters.getLocale());
		this.language.setAnswerWithoutSectionField(option.getIndex(), LanguageService.getValue(this, option.getLabel()));

		linearLayout.addView(this.language.createView(this, false));
	}

	private void addMaterialDesignInterfaceSearchOptions(LinearLayout linearLayout) {
		if (this.featureToggle.isEnableMaterialDesignInterface()) {
			List<SimpleModel> options = new ArrayList<SimpleModel>();
			// Ids 0 and 1 match the cases in loadAnswerForKeyboardType; a new option needs a case
			// there too.
			options.add(new SimpleModel("0", this.getResources().getString(R.string.alfanumeric), ""));
			options.add(new SimpleModel("1", this.getResources().getString(R.string.numeric), ""));

			this.keyboardType = new TTUniqueListNew(this.getResources().getString(R.string.searchKeyboardType), this, options, null, true);

			loadAnswerForKeyboardType();

			linearLayout.addView(this.keyboardType.createView(this, false));

			// Ids 0 to 5 match the cases in loadAnswerForAdditionalSearch, which turns the stored
			// number back into its label.
			List<SimpleModel> optionsAdditionalSearch = new ArrayList<SimpleModel>();
			optionsAdditionalSearch.add(new SimpleModel("0", this.getResources().getString(R.string.none), ""));
			optionsAdditionalSearch.add(new SimpleModel("1", this.getResources().getString(R.string.barCode), ""));
			optionsAdditionalSearch.add(new SimpleModel("2", this.getResources().getString(R.string.qrCode), ""));
			optionsAdditionalSearch.add(new SimpleModel("3", this.getResources().getString(R.string.dataMatrix), ""));
			optionsAdditionalSearch.add(new SimpleModel("4", this.getResources().getString(R.string.nfc), ""));
			optionsAdditionalSearch.add(new SimpleModel("5", this.getResources().getString(R.string.barCodeQrcodeOrDatamatrix), ""));

			this.additionalSearch = new TTUniqueListNew(this.getResources().getString(R.string.additionalSearchOptions), this, optionsAdditionalSearch, null, true);

			loadAnswerForAdditionalSearch();

			linearLayout.addView(this.additionalSearch.createView(this, false));
		}
	}

	private void loadAnswerForKeyboardType() {
		String labelAnswer = "";

		// A stored value outside 0..1 leaves the label empty but still passes that raw value as
		// the answer index.
		switch (mobileParameters.getKeyboardType()) {
		case 0:
			labelAnswer = this.getResources().getString(R.string.alfanumeric);
			break;
		case 1:
			labelAnswer = this.getResources().getString(R.string.numeric);
			break;
		default:
			break;
		}

		// For example, a stored type of 1 preselects index 1 with the "numeric" string as its
		// label.
		keyboardType.setAnswerWithoutSectionField(mobileParameters.getKeyboardType(), labelAnswer);
	}

	private void loadAnswerForAdditionalSearch() {
		String labelAnswer = "";

		// Same mapping as the option list built above: 0 none, 1 bar code, up to 5 for the
		// combined bar code, QR code or data matrix choice.
		switch (mobileParameters.getAdditionalSearchType()) {
		case 0:
			labelAnswer = this.getResources().getString(R.string.none);
			break;
		case 1:
			labelAnswer = this.getResources().getString(R.string.barCode);
			break;
		case 2:
			labelAnswer = this.getResources().getString(R.string.qrCode);
			break;
		case 3:
			labelAnswer = this.getResources().getString(R.string.dataMatrix);
			break;
		case 4:
			labelAnswer = this.getResources().getString(R.string.nfc);
			break;
		case 5:
			labelAnswer = this.getResources().getString(R.string.barCodeQrcodeOrDatamatrix);
			break;
		default:
			break;
		}

		additionalSearch.setAnswerWithoutSectionField(mobileParameters.getAdditionalSearchType(), labelAnswer);
	}

	private void configureOk() {
		LinearLayout okContainerLayout = (LinearLayout) findViewById(R.id.component_button_ok_container);
		LinearLayout fabsLinearLayout = (LinearLayout) findViewById(R.id.fabs);

		// In material design the OK container is hidden and the floating button is shown instead;
		// otherwise the container, its text and its icon all route taps to onClick.
		if (this.featureToggle.isEnableMaterialDesignInterface()) {
			okContainerLayout.setVisibility(View.GONE);

			fabsLinearLayout.setVisibility(View.VISIBLE);
			this.configureFloatingActionButtonOnView(R.id.confirmSettings, "icon_check");
		} else {
			fabsLinearLayout.setVisibility(View.GONE);

			okContainerLayout.setOnClickListener(this);

			TextView okDescription = (TextView) findViewById(R.id.component_button_ok_description);
			okDescription.setText(LanguageService.getValue(this, "general.ok"));
			okDescription.setOnClickListener(this);

			ImageView okIcon = (ImageView) findViewById(R.id.component_button_ok_icon);
			okIcon.setImageResource(R.drawable.icon_check_mask);
			okIcon.setOnClickListener(this);
			// SRC_ATOP paints the theme's primary color only where the icon has pixels, keeping
			// its shape.
			okIcon.setColorFilter(this.getCustomThemeService().getComponentsPrimaryColorInARGB(), PorterDuff.Mode.SRC_ATOP);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_settings, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Only the old UI shows the menu OK item; otherwise it is hidden, leaving the in-layout
		// controls.
		if (this.featureToggle.isOldUIVersion()) {
			CustomThemeService customThemeService = new ServiceProvider(this).getService(CustomThemeService.class);

			MenuItem menuItemOk = menu.findItem(R.id.menu_activity_settings_ok);
			// The title uses the inherited customThemeService field, while the icon below comes
			// from the service obtained just above.
			menuItemOk.setTitle(this.customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.ok")));

			int drawableId = customThemeService.getDrawableIdByButtonsIconsGroup("icon_check");

			menuItemOk.setIcon(drawableId);
			menuItemOk.setVisible(true);
		} else {
			MenuItem menuItemOk = menu.findItem(R.id.menu_activity_settings_ok);
			menuItemOk.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns true after delegating to super, whichever item was chosen.
		super.onOptionsItemSelected(item);

		if (item.getItemId() == R.id.menu_activity_settings_ok) {
			this.saveSettings();
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		// The three OK ids share one branch so a tap on any part of the button saves; other views
		// are ignored.
		switch (v.getId()) {
		case R.id.component_button_ok_container:
		case R.id.component_button_ok_description:
		case R.id.component_button_ok_icon:
			saveSettings(v);
			break;
		}
	}

	private void saveSettings() {
		// The menu path has no clicked view, so null is passed.
		this.saveSettings(null);
	}

	public void saveSettings(View v) {
		String selectedLanguage = this.language.getAnswer();

		// A cleared language list gives an empty answer, which keeps the stored language.
		LanguageOption languageOption = TextUtils.isEmpty(selectedLanguage) ? LanguageOption.getOptionByLocaleId(this.systemParameters.getLocale()) : LanguageOption.getOptionByIndex(Integer.valueOf(selectedLanguage));

		// The old UI always saves 0 for both the keyboard type and the additional search type,
		// whatever is stored.
		if (this.featureToggle.isOldUIVersion()) {
			new ActionSaveSettings(this, languageOption, 0, 0).execute();
		} else if (this.keyboardType == null || this.additionalSearch == null) {
			// Without the search fields, the stored keyboard and additional search types are kept.
			new ActionSaveSettings(this, languageOption, this.mobileParameters.getKeyboardType(), this.mobileParameters.getAdditionalSearchType()).execute();
		} else {
			// An empty answer becomes "0" before parsing, so a cleared keyboard list saves 0
			// (alphanumeric) and a cleared additional search list saves 0 (none).
			int keyboardType = Integer.parseInt(this.getAnswerWhenValueEmptyReturnZeroOrReturnAnswer(this.keyboardType.getAnswer()));
			int additionalSearch = Integer.parseInt(this.getAnswerWhenValueEmptyReturnZeroOrReturnAnswer(this.additionalSearch.getAnswer()));

			new ActionSaveSettings(this, languageOption, keyboardType, additionalSearch).execute();
		}
	}

	/**
	 * Lets Integer.parseInt in saveSettings receive "0" instead of an empty string.
	 */
	private String getAnswerWhenValueEmptyReturnZeroOrReturnAnswer(String answer) {
		if (TextUtils.isEmpty(answer)) {
			return "0";
		}

		return answer;
	}
}
