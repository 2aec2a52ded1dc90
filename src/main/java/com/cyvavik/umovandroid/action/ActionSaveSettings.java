/*
 * Saves the settings screen. When the material-design feature toggle is on, the keyboard type and
 * additional search type are stored in the mobile parameters. If the new locale's language matches
 * the current configuration's, the next action is the task list at once. Otherwise the chosen
 * language is recorded on the application and a foreground sync starts, and only a successful sync
 * switches the resources' locale and sets the task list as next action.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.type.LanguageOption;

import java.util.Locale;

public class ActionSaveSettings extends LinkedAction {

	/**
	 * Built from the option's language and country, but keepLanguage compares only the language.
	 */
	private final Locale newLocale;
	private final Resources resources;
	private final Configuration configuration;
	private LanguageOption languageOption;
	private int keyboardType;
	private int additionalSearch;
	private MobileParametersService mobileParametersService;

	public ActionSaveSettings(Activity activity, LanguageOption languageOption, int keyboardType, int additionalSearch) {
        super(activity, true);
        this.languageOption = languageOption;
        this.keyboardType = keyboardType;
        this.additionalSearch = additionalSearch;
		resources = getActivity().getResources();
		configuration = resources.getConfiguration();
		newLocale = new Locale(languageOption.getLanguage(), languageOption.getCountry());
		mobileParametersService = new MobileParametersService(getActivity());
	}

	@Override
	public void doAction() {
		// Runs before the language check, so search options are stored even when the language sync
		// later fails.
		saveMaterialDesignSearchOptions();

        if (keepLanguage()) {
            getResult().setNextAction(new ActionShowTasks(getActivity()));
        } else {
            updateLanguage();
        }
    }

	private void saveMaterialDesignSearchOptions() {
		FeatureToggleService featureToggleService = new FeatureToggleService();

		if (featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface()) {
			MobileParameters mobileParameters = mobileParametersService.getMobileParameters();
			mobileParameters.setKeyboardType(keyboardType);
			mobileParameters.setAdditionalSearchType(additionalSearch);

			mobileParametersService.createOrUpdate(mobileParameters);
		}
	}

	/**
	 * Compares language codes only; for example, switching between two countries that share a
	 * language counts as keeping it, so no sync runs.
	 */
	private boolean keepLanguage() {
        return configuration.locale.getLanguage().equals(newLocale.getLanguage());
    }

	private void updateLanguage() {
		((UMovApplication) getActivity().getApplicationContext()).setLanguageToUpdate(languageOption);

		// The locale does not change here; that waits for the listener's onSyncEnd.
		ForegroundSyncController sync = new ForegroundSyncController(getActivity(), getProcessingDialog(), 22, new LanguageSyncListener());
		sync.sync();
	}

	/**
	 * Mutates the Configuration taken in the constructor and pushes it back with the current
	 * display metrics.
	 */
	private void configureLocalLanguage() {
		DisplayMetrics dm = resources.getDisplayMetrics();
		configuration.locale = newLocale;
		resources.updateConfiguration(configuration, dm);
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}

	private class LanguageSyncListener implements SyncListener {

		@Override
		public void onSyncBegin() {
		}

		@Override
		public void onSyncEnd(boolean success, SyncResult result, boolean doUndo) {
			if (success) {
				configureLocalLanguage();
				getResult().setNextAction(new ActionShowTasks(getActivity()));
			}
		}

		@Override
		public String getDataOnlineQuery() {
			return null;
		}

		@Override
		public ActionBehavior getActionBehavior() {
			return null;
		}
	}

}
