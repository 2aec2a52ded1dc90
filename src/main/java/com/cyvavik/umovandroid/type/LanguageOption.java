/*
 * Lists the three supported interface languages, each with a position index, a locale id and a
 * label key, and resolves an index or a locale id back to its language.
 */
package com.cyvavik.umovandroid.type;

public enum LanguageOption {

	ENGLISH(0, "en_US", "settings.language.english"), PORTUGUESE(1, "pt_BR", "settings.language.portuguese"), SPANISH(2, "es_ES", "settings.language.spanish");

	private Integer index;
	private String localeId;
	private String label;

	private LanguageOption(Integer index, String localeId, String label) {
		this.index = index;
		this.localeId = localeId;
		this.label = label;
	}

	public Integer getIndex() {
		return index;
	}

	/**
	 * Splits the locale id at the underscore, so pt_BR gives pt here and BR from getCountry.
	 */
	public String getLanguage() {
		return localeId.split("_")[0];
	}

	public String getCountry() {
		return localeId.split("_")[1];
	}

	public String getLabel() {
		return label;
	}

	public String getLocaleId() {
		return localeId;
	}

	/**
	 * Null gives PORTUGUESE, but any unmatched id, including en_US, pt_br or fr_FR, gives ENGLISH,
	 * because matching is exact and case-sensitive.
	 */
	public static LanguageOption getOptionByLocaleId(String localeId) {

		if (localeId == null) {
			return PORTUGUESE;
		}

		if (localeId.equals(PORTUGUESE.localeId)) {
			return PORTUGUESE;
		}

		if (localeId.equals(SPANISH.localeId)) {
			return SPANISH;
		}

		return ENGLISH;
	}

	/**
	 * Uses the same fallbacks by index: null gives PORTUGUESE, 1 and 2 give their languages, and
	 * anything else, such as 0 or 9, gives ENGLISH. The equals call compares Integer values, not
	 * references.
	 */
	public static LanguageOption getOptionByIndex(Integer index) {

		if (index == null) {
			return PORTUGUESE;
		}

		if (index.equals(PORTUGUESE.index)) {
			return PORTUGUESE;
		}

		if (index.equals(SPANISH.index)) {
			return SPANISH;
		}

		return ENGLISH;
	}
}
