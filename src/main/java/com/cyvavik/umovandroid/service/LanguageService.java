/*
 * Provides translated expressions by key from a dictionary kept in a static map shared by all
 * instances. The map is filled lazily on first lookup from the stored Language rows. When there
 * are no rows, it comes from the built-in PT or EN dictionary, chosen by the default locale.
 * deleteAll clears the map so the next lookup reloads it. The class also switches the app locale
 * and resolves which locale code to report, preferring one saved in system parameters.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.cyvavik.umovandroid.dao.LanguageDAO;
import com.cyvavik.umovandroid.language.LanguageEN;
import com.cyvavik.umovandroid.language.LanguagePT;
import com.cyvavik.umovandroid.lib.language.LanguageExpressionsRetriever;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Language;
import com.cyvavik.umovandroid.model.SystemParameters;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LanguageService extends CrudService<Language> {

    /**
     * Null means not loaded yet; setLanguageList or loadDefaultLanguage replace the whole map.
     */
    private static HashMap<String, String> languageMap;

    public LanguageService(Context context) {
        super(new LanguageDAO(context));
    }

    /**
     * Loading goes through a fresh instance because this method is static and needs a context for
     * the DAO.
     */
    private static HashMap<String, String> getLanguageMap(Context context) {
        if (languageMap == null) {
            LanguageService lngService = new LanguageService(context);
            lngService.loadLanguage();
        }
        return languageMap;
    }

    /**
     * A failed query and an empty table both fall back to the built-in dictionary; the raw query
     * result is returned either way.
     */
    public DataResult<Language> loadLanguage() {
        DataResult<Language> dataResult = retrieveAll();
        if (dataResult.isOk() && dataResult.getQueryResult().size() > 0) {
            setLanguageList(dataResult.getQueryResult());
        } else {
            loadDefaultLanguage();
        }
        return dataResult;
    }

    public void setLanguageList(List<Language> languageList) {
        languageMap = new HashMap<String, String>();
        for (Language language : languageList) {
            languageMap.put(language.getKey(), language.getExpression());
        }
    }

    private void loadDefaultLanguage() {
        languageMap = getDefaultLanguage();
    }

    /**
     * Uses the language code of the current default locale, so a call after setDefaultLanguageName
     * follows the newly set locale. Any code other than pt, including es, gets the EN dictionary.
     */
    private HashMap<String, String> getDefaultLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getLanguage();

        if (null != country && country.equalsIgnoreCase("pt")) {
            return new LanguagePT().getDictionary();
        } else {
            return new LanguageEN().getDictionary();
        }
    }

    /**
     * When the retriever returns the key itself, the built-in dictionary for the current locale is
     * tried, and its entry is used only if it is non-empty.
     */
    public static String getValue(Context context, String key) {
        LanguageService lngService = new LanguageService(context);
        String value = lngService.getLanguageExpressionsRetriever().getValue(key);
        if (value.equals(key)) {
            if (!TextUtils.isEmpty(lngService.getDefaultLanguage().get(key)))
                value = lngService.getDefaultLanguage().get(key);
        }
        return value;
    }

    /**
     * Unlike the overload above, this one has no fallback to the built-in dictionary.
     */
    public static String getValue(Context context, String key, Object... args) {
        LanguageService lngService = new LanguageService(context);
        return lngService.getLanguageExpressionsRetriever().getValue(key, args);
    }

    public LanguageExpressionsRetriever getLanguageExpressionsRetriever() {
        // Each call builds a new retriever whose lookups read the shared static map, loading it on
        // first use.
        return new LanguageExpressionsRetriever() {
            @Override
            protected String findExpression(String key) {
                return getLanguageMap(LanguageService.this.getContext()).get(key);
            }
        };
    }

    /**
     * Only names starting with pt or en change anything; for example, es_ES or null leave the
     * locale as it is.
     */
    public void setDefaultLocale(String localeName) {
        Log.i("uMov", "CHANGING LOCALE: " + localeName);
        if (localeName != null) {
            if (localeName.startsWith("pt")) {
                setDefaultLanguageName("pt");
            } else if (localeName.startsWith("en")) {
                setDefaultLanguageName("en");
            }
        }
    }

    /**
     * Updates the JVM default locale, the app resources' configuration and the retriever's locale,
     * in that order.
     */
    public void setDefaultLanguageName(String localeCode) {
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration(getContext().getResources().getConfiguration());
        config.locale = locale;
        getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
        LanguageExpressionsRetriever.setLocale(locale);
    }

    @Override
    public DataResult<Language> deleteAll() {
        languageMap = null;
        return super.deleteAll();
    }

    /**
     * A locale saved in system parameters takes priority; otherwise the device default is
     * converted, so a default of pt_PT reports pt_BR.
     */
    public String getCurrentLocale() {
        String localeFromSystemParameters = getLocaleSavedOnSystemParameters();
        String currentLocaleString = Locale.getDefault().toString();
        if(localeFromSystemParameters==null){
            currentLocaleString = convertLocaleToAcceptedUMovLocale(currentLocaleString);
        } else {
            currentLocaleString = localeFromSystemParameters;
        }
        return currentLocaleString;
    }

    public String getLocaleSavedOnSystemParameters() {
        SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
        SystemParameters systemParameters = systemParametersService.getSystemParameters();
        if(systemParameters != null && !TextUtils.isEmpty(systemParameters.getLocale())){
            return convertLocaleToAcceptedUMovLocale(systemParameters.getLocale());
        } else {
            return null;
        }
    }

    /**
     * Looks only at the first two characters: pt_PT gives pt_BR, es_MX gives es_ES, and fr or a
     * string shorter than two characters gives en_US. A null argument throws NullPointerException.
     */
    public String convertLocaleToAcceptedUMovLocale(String locale) {
        String languageCode = locale.length() >= 2 ? locale.substring(0, 2) : "";
        return languageCode.equals("pt") ? "pt_BR" : languageCode.equals("es") ? "es_ES" : "en_US";
    }


}
