package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;

/**
 * <p>
 * Class for extraction of custom theme. The term extraction is both the
 * translation of the rules coming from the fail to the internal representations
 * of the application as the insertion of the data in the database. This class
 * replaces the stored custom theme with the received one.
 * </p>
 * 
 */
public class CustomThemeExtractor extends EntityExtractor {

	/** CustomTheme */
	private CustomThemeService customThemeService;

	/**
	 * Whether the agent environment ignores the received custom theme
	 */
	private boolean isStemacEnvironment;

	/**
	 * <p>
	 * Default constructor for CustomThemeExtractor.java.
	 * </p>
	 */
	public CustomThemeExtractor(Context context) {
		customThemeService = new CustomThemeService(context);

		AgentService agentService = new AgentService(context);
		// Read once at construction, so a change later in the sync is not seen by this extractor.
		isStemacEnvironment = agentService.isStemacEnvironment();
	}

	/**
	 * <p>Method returns the Service.java.</p>
	 *
	 * @return the service.
	 */
	public CrudService getService() {
		return customThemeService;
	}

	/**
	 * <p>
	 * Method responsible for custom theme extraction, insert custom theme in
	 * the database.
	 * </p>
	 * 
	 * @return void
	 */
	public void extractRecord(RecordData record) {

		// In this environment the record is dropped without reading any of its fields.
		if (this.isStemacEnvironment) {
			return;
		} else {
			CustomTheme customTheme = new CustomTheme();
			// Each record has ten fields. The skips keep the three used values at their positions.
			record.skip();// Font Color of Status Bar
			record.skip();// Font Color of Drawer Menu Options
			customTheme.setComponentsPrimaryColor(record.getNextInt());
			record.skip();// Primary Color Shift (data not used)
			record.skip();// Font Color (data not used)
			record.skip();// Font Hint Color (data not used)
			record.skip();// Background Color (data not used)
			customTheme.setButtonsIconsGroup(record.getNextInt());
			customTheme.setShowFieldTypeIcon(record.getNextBooleanAs1Or0());
			record.skip();

			// Deleting before create keeps a single stored theme. The new theme is then also set
			// as the current one.
			customThemeService.deleteAll();
			this.customThemeService.create(customTheme);
			this.customThemeService.setCustomTheme(customTheme);
		}
	}
	
	@Override
	public void onExtractEnd() {
		super.onExtractEnd();
		// This runs whether or not a theme was stored, including when the environment ignores the
		// record.
		MaterialDesignShowMessageService.releaseInstance();
	}
}
