/*
 * Replaces every stored language expression on each sync. onExtractBegin deletes them all, and
 * extractRecord creates one key and expression pair per record. onExtractEnd calls loadLanguage
 * after the base end step, once every pair has been written.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.Language;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.LanguageService;

public class LanguageExtractor extends EntityExtractor {
	
	private LanguageService languageService;
	
	public LanguageExtractor(Context context) {
		languageService = new LanguageService(context);
	}

	@Override
	public CrudService getService() {
		return languageService;
	}

	@Override
	public void onExtractBegin() {
		languageService.deleteAll();
	}

	@Override
	public void extractRecord(RecordData data) {
		Language language = new Language();
		language.setKey(data.getNextString());
		language.setExpression(data.getNextString());
		// There is no duplicate check: two records with the same key both reach create.
		languageService.create(language);
	}

	@Override
	public void onExtractEnd() {
		super.onExtractEnd();
		languageService.loadLanguage();
	}

}
