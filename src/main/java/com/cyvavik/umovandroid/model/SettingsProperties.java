/*
 * Builds the app's configuration from a classpath properties resource and exposes it as typed
 * fields plus a nested LoginSettings object. load() opens "/settings.properties" and hands the
 * parsed Properties to load(Properties), which creates a fresh instance and fills it through
 * parseHashValuesToObjectAttributes. The private getBoolean/getInt/getLong helpers turn property
 * text into boxed values, giving null when a key is missing or its text cannot be parsed. No
 * failure is thrown to the caller: an unreadable resource gives a default-constructed instance,
 * and an exception during parsing leaves the fields already assigned set and the rest at their
 * Java defaults. A few nullable Boolean getters map null to false.
 */
package com.cyvavik.umovandroid.model;

import java.io.InputStream;
import java.util.Properties;

/**
 * Boxed Integer, Long and Boolean fields are null when their key is absent or unparsable, while
 * primitive boolean fields are always fed a parse default, so they never receive null.
 */
public class SettingsProperties {

	/**
	 * Filled from key "splash.image", which falls back to "umov" when the key is absent.
	 */
	private String splashImage;
	private String title;
	private String ip;
	/**
	 * Null when "port" is missing or not a valid int; callers must check before unboxing.
	 */
	private Integer port;
	private String complement;
	private String logo1;
	private String logo2;
	/**
	 * Both customTheme fields come from dotted keys, "customTheme.componentsPrimaryColor" and
	 * "customTheme.buttonsIconsGroup", and have no default, so they stay null when unset.
	 */
	private Integer customThemeComponentsPrimaryColor;
	private Integer customThemeButtonsIconsGroup;
	private Integer packageSize;
	private Boolean timeOutEnable;
	private Integer timeOut;
	private String defaultLanguage;
	/**
	 * Kept as the raw property text; no boolean conversion is applied to it here.
	 */
	private String dataCompressionEnable;
	/**
	 * Parsed as a long, so values beyond the int range are kept; unparsable text gives null.
	 */
	private Long partnerId;
	private Boolean secureConnection;
	/**
	 * Read from the key "compilacao", not from a key matching the field name.
	 */
	private String compilation;
	private String icon;
	/**
	 * Read from the dotted keys "api.url" and "api.token"; the token is stored as plain text.
	 */
	private String apiUrl;
	private String apiToken;
	private String defaultWorkspace;
	private String defaultWorkspaceForgotPassword;
	private String defaultRouteId;
	private String apkName;
	/**
	 * Primitive; the parse passes "false" as the default for "tour.enabled", so the unboxed value
	 * is never null.
	 */
	private boolean tourEnabled;
	private Boolean showExtraDataSignup;
	/**
	 * Both color fields get a numeric default string that is parsed exactly like a configured
	 * value.
	 */
	private Integer splashScreenColor;
	private Integer gpsRetryAfterFinishActivityTimeInSeconds;
	private Boolean showTryUMovButton;
	private boolean useCustomPoweredMessage;
	private String packageName;
	private Integer loginBoxColor;
	private Boolean automaticInitializationGPSService;
	private String urlUMovAuth;
	private Boolean hideEnvironmentField;
	private String userPlaceholderOfSignup;
	/**
	 * These three Facebook signup flags are boxed, and their getters turn null into false.
	 */
	private Boolean showPasswordFieldInSignUpFacebook;
	private Boolean showCityFieldIndSignUpFacebook;
	private Boolean showStateFieldInSignUpFacebook;
	private String environment;
	private boolean splashFill;
	private boolean showSignUp;
	private boolean memorizeUserPasswordOnSignUpApiRequest;
	/**
	 * Allocated in the constructor so that the parse can write straight into it, and the getter
	 * hands out that same instance.
	 */
	private LoginSettings loginSettings;
	private boolean hideOptionNetworkTest;
	private boolean hidePoweredByUmov;
	private String userPlaceholderOfLogin;
	private boolean disableHelpOptionWhenTourEnabled;
	private boolean useEmailAsLoginAndAlternativeIdentifierOnSignUp;
	private String userLoginPlaceHolderOnSignUp;
	private String emailPlaceHolderOnSignUp;
	private String thirdPartySignUpURL;
	private String thirdPartyForgottenPasswordURL;
	private String suggestedAppUrl1;
	private String suggestedAppImage1;
	private String suggestedAppDescription1;
	private String suggestedAppPackage;
	private boolean whiteHeaderColorOfMenu;

	/**
	 * Allocating loginSettings here means even the fallback instance built by load() after a
	 * failure has a non-null LoginSettings.
	 */
	public SettingsProperties() {
		loginSettings = new LoginSettings();
	}

	/**
	 * Whatever goes wrong here, the caller still gets an instance, either parsed or
	 * default-constructed; failures are only printed.
	 */
	public static SettingsProperties load() {

		SettingsProperties settings;
		// The leading slash resolves the name from the classpath root rather than this class's
		// package. When the resource is missing the stream is null, Properties.load then throws,
		// and the catch below supplies the default instance. Try-with-resources closes the stream
		// either way.
		try (InputStream props = SettingsProperties.class.getResourceAsStream("/settings.properties")) {
			Properties p = new Properties();
			p.load(props);
			settings = load(p);
		} catch (Exception e) {
			e.printStackTrace();
			// In this fallback every field keeps its Java default, not the parse defaults. For
			// example, isShowPasswordFieldInSignUpFacebook() returns false here, although a parsed
			// file without that key yields true.
			settings = new SettingsProperties();
		}

		return settings;
	}

	/**
	 * Builds an instance from any Properties object. A parse exception is printed and the partly
	 * filled instance is still returned.
	 */
	public static SettingsProperties load(Properties p) {

		SettingsProperties settings = new SettingsProperties();
		try {
			parseHashValuesToObjectAttributes(p, settings);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return settings;
	}

	/**
	 * Each key is read on its own, and missing string keys become null unless a default is passed.
	 * The order of the statements matters only in one case: if one throws, the fields set before
	 * it stay set and the later ones stay at their defaults.
	 */
	private static void parseHashValuesToObjectAttributes(Properties p, SettingsProperties settings) {
		settings.setTitle(p.getProperty("title"));
		settings.setIp(p.getProperty("ip"));
		// getIntFromProperties already swallows format errors, so a bad "port" gives null rather
		// than aborting the rest of the parse.
		settings.setPort(getIntFromProperties(p, "port"));
		settings.setComplement(p.getProperty("complement"));
		settings.setLogo1(p.getProperty("logo1"));
		settings.setLogo2(p.getProperty("logo2"));
		settings.setCustomThemeComponentsPrimaryColor(getIntFromProperties(p, "customTheme.componentsPrimaryColor"));
		settings.setCustomThemeButtonsIconsGroup(getIntFromProperties(p, "customTheme.buttonsIconsGroup"));
		settings.setPackageSize(getIntFromProperties(p, "packageSize"));
		settings.setTimeOutEnable(getBooleanFromProperties(p, "timeOutEnable"));
		settings.setTimeOut(getIntFromProperties(p, "timeOut"));
		settings.setGpsRetryAfterFinishActivityTimeInSeconds(getIntFromProperties(p, "gpsRetryAfterFinishActivityTimeInSeconds"));
		settings.setShowTryUMovButton(getBooleanFromProperties(p, "showTryUMovButton"));
		settings.setDefaultLanguage(p.getProperty("defaultLanguage"));
		settings.setDataCompressionEnable(p.getProperty("dataCompressionEnable"));
		settings.setPartnerId(getLongFromProperties(p, "partnerId"));
		settings.setSecureConnection(getBooleanFromProperties(p, "secureConnection"));
		// The property key "compilacao" feeds setCompilation.
		settings.setCompilation(p.getProperty("compilacao"));
		settings.setIcon(p.getProperty("icon"));
		settings.setApiUrl(p.getProperty("api.url"));
		settings.setApiToken(p.getProperty("api.token"));
		settings.setDefaultWorkspace(p.getProperty("defaultWorkspace"));
		settings.setDefaultRouteId(p.getProperty("defaultRouteId"));
		settings.setApkName(p.getProperty("apk.name"));
		// The second argument of Properties.getProperty applies only when the key is absent; an
		// empty value in the file is kept as an empty string.
		settings.setSplashImage(p.getProperty("splash.image", "umov"));
		settings.setShowExtraDataSignup(getBooleanFromProperties(p, "showExtraDataSignup"));
		// The default is used only when the key is absent. A present but malformed value gives
		// null, not the default. Trace: splash.screen.color=abc makes getProperty return "abc",
		// parseInt throws, and null is stored.
		settings.setSplashScreenColor(getIntFromProperties(p, "splash.screen.color", "-14408668"));
		settings.setLoginBoxColor(getIntFromProperties(p, "loginBoxColor", "-1711276033"));

		// Falls back to "com.cyvavik.umovandroid" when "package" is absent.
		settings.setPackageName(p.getProperty("package", "com.cyvavik.umovandroid"));

		// From here on, most booleans get an explicit "false" default, so they are non-null; this
		// is required where the setter takes a primitive boolean, because unboxing null would
		// throw.
		settings.setTourEnabled(getBooleanFromProperties(p, "tour.enabled", "false"));
		
		settings.setAutomaticInitializationGPSService(getBooleanFromProperties(p, "automaticInitializationGPSService", "false"));
		
		settings.setUrlUMovAuth(p.getProperty("urlUMovAuth"));
		
		settings.setHideEnvironmentField(getBooleanFromProperties(p, "hideEnvironmentField", "false"));
		
		settings.setUserPlaceholderOfSignup(p.getProperty("userPlaceholderOfSignup"));
		
		settings.setUseCustomPoweredMessage(getBooleanFromProperties(p, "useCustomPoweredMessage", "false"));
		settings.setDefaultWorkspaceForgotPassword(p.getProperty("defaultWorkspaceForgotPassword"));
		
		// Unlike its neighbours, this flag defaults to "true" when the key is missing.
		settings.setShowPasswordFieldInSignUpFacebook(getBooleanFromProperties(p, "showPasswordFieldInSignUpFacebook", "true"));
		settings.setShowCityFieldIndSignUpFacebook(getBooleanFromProperties(p, "showCityFieldIndSignUpFacebook", "false"));
		settings.setShowStateFieldInSignUpFacebook(getBooleanFromProperties(p, "showStateFieldInSignUpFacebook", "false"));
		
		// "environment" defaults to "prod".
		settings.setEnvironment(p.getProperty("environment", "prod"));
		settings.setSplashFill(getBooleanFromProperties(p, "splash.fill", "false"));
		settings.setShowSignUp(getBooleanFromProperties(p, "showSignUp", "false"));
		settings.setMemorizeUserPasswordOnSignUpApiRequest(getBooleanFromProperties(p, "memorizeUserPasswordOnSignUpApiRequest", "false"));
		
		// Writes into the LoginSettings object created by the constructor; these keys have no
		// prefix and share the flat namespace with the top-level keys.
		settings.loginSettings.setDefaultEnvironmentValue(p.getProperty("defaultEnvironmentValue"));
		settings.loginSettings.setDefaultPasswordValue(p.getProperty("defaultPasswordValue"));
		settings.loginSettings.setCanDoLoginAsVisitor(getBooleanFromProperties(p, "canDoLoginAsVisitor", "false"));
		// showForgotPassword defaults to "true"; the other login flags here default to "false".
		settings.loginSettings.setShowForgotPassword(getBooleanFromProperties(p, "showForgotPassword", "true"));
		settings.loginSettings.setAuthenticationByFacebook(getBooleanFromProperties(p, "authenticationByFacebook", "false"));
		settings.loginSettings.setTwoStepsSMSAuthentication(getBooleanFromProperties(p, "twoStepsSMSAuthentication", "false"));
		settings.loginSettings.setNotShowLoginScreen(getBooleanFromProperties(p, "notShowLoginScreen", "false"));
		settings.loginSettings.setReadLoginDataFromNFC(getBooleanFromProperties(p, "readLoginDataFromNFC", "false"));
		settings.loginSettings.setTwoStepsSMSAuthenticationWhenUsingNFC(getBooleanFromProperties(p, "twoStepsSMSAuthenticationWhenUsingNFC", "false"));
		
		settings.setHideOptionNetworkTest(getBooleanFromProperties(p, "hideOptionNetworkTest", "false"));
		settings.setHidePoweredByUmov(getBooleanFromProperties(p, "hidePoweredByUmov", "false"));
		settings.setUserPlaceholderOfLogin(p.getProperty("userPlaceholderOfLogin"));
		settings.setDisableHelpOptionWhenTourEnabled(getBooleanFromProperties(p, "disableHelpOptionWhenTourEnabled", "false"));
		settings.setUseEmailAsLoginAndAlternativeIdentifierOnSignUp(getBooleanFromProperties(p, "useEmailAsLoginAndAlternativeIdentifierOnSignUp", "false"));
		settings.setUserLoginPlaceHolderOnSignUp(p.getProperty("userLoginPlaceHolderOnSignUp"));
		settings.setEmailPlaceHolderOnSignUp(p.getProperty("emailPlaceHolderOnSignUp"));
		settings.setThirdPartySignUpURL(p.getProperty("thirdPartySignUpURL"));
		settings.setThirdPartyForgottenPasswordURL(p.getProperty("thirdPartyForgottenPasswordURL"));
		settings.setSuggestedAppUrl1(p.getProperty("suggestedAppUrl1"));
		settings.setSuggestedAppImage1(p.getProperty("suggestedAppImage1"));
		settings.setSuggestedAppDescription1(p.getProperty("suggestedAppDescription1"));
		settings.setSuggestedAppPackage(p.getProperty("suggestedAppPackage"));
		settings.setWhiteHeaderColorOfMenu(getBooleanFromProperties(p, "whiteHeaderColorOfMenu", "false"));
	}

	/**
	 * Passes a null default, so a missing key yields null rather than false.
	 */
	private static Boolean getBooleanFromProperties(Properties p, String key) {
		return getBooleanFromProperties(p, key, null);
	}

	/**
	 * Any text that is present but is not "true" (ignoring case) maps to false, not null. For
	 * example, "TRUE" gives true, while "yes" or "1" give false.
	 */
	private static Boolean getBooleanFromProperties(Properties p, String key, String defaultValue) {

		String result = p.getProperty(key, defaultValue);

		return (result == null) ? null : result.equalsIgnoreCase("true");
	}

	/**
	 * Passes a null default, so a missing key makes parseInt see null, which it rejects, and null
	 * is returned.
	 */
	private static Integer getIntFromProperties(Properties p, String key) {
		return getIntFromProperties(p, key, null);
	}
	
	/**
	 * The broad catch turns null, non-numeric text (such as "0x10") and out-of-range text (such as
	 * "2147483648") into null. Signed decimals like "-5" parse normally.
	 */
	private static Integer getIntFromProperties(Properties p, String key, String defaultValue) {

		String result = p.getProperty(key, defaultValue);
		try {
			return Integer.parseInt(result);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Works like the int helper but parses a long, and it has no default-value overload.
	 */
	private static Long getLongFromProperties(Properties p, String key) {

		String result = p.getProperty(key, null);
		try {
			return Long.parseLong(result);
		} catch (Exception e) {
			return null;
		}
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getComplement() {
		return complement;
	}

	public void setComplement(String complement) {
		this.complement = complement;
	}

	public String getLogo1() {
		return logo1;
	}

	public void setLogo1(String logo1) {
		this.logo1 = logo1;
	}

	public String getLogo2() {
		return logo2;
	}

	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}

	public Integer getCustomThemeComponentsPrimaryColor() {
		return customThemeComponentsPrimaryColor;
	}

	public void setCustomThemeComponentsPrimaryColor(Integer customThemeComponentsPrimaryColor) {
		this.customThemeComponentsPrimaryColor = customThemeComponentsPrimaryColor;
	}

	public Integer getCustomThemeButtonsIconsGroup() {
		return customThemeButtonsIconsGroup;
	}

	public void setCustomThemeButtonsIconsGroup(Integer customThemeButtonsIconsGroup) {
		this.customThemeButtonsIconsGroup = customThemeButtonsIconsGroup;
	}

	public void setPackageSize(Integer packageSize) {
		this.packageSize = packageSize;
	}

	public void setTimeOutEnable(Boolean timeOutEnable) {
		this.timeOutEnable = timeOutEnable;
	}

	public void setTimeOut(Integer timeOut) {
		this.timeOut = timeOut;
	}

	public void setGpsRetryAfterFinishActivityTimeInSeconds(Integer gpsRetryAfterFinishActivityTimeInSeconds) {
		this.gpsRetryAfterFinishActivityTimeInSeconds = gpsRetryAfterFinishActivityTimeInSeconds;
	}

	public void setShowTryUMovButton(Boolean showTryUMovButton) {
		this.showTryUMovButton = showTryUMovButton;
	}

	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

	public void setDataCompressionEnable(String dataCompressionEnable) {
		this.dataCompressionEnable = dataCompressionEnable;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}

	/**
	 * Returns a boxed value that is null when "secureConnection" is absent; unboxing it into a
	 * boolean would then throw NullPointerException.
	 */
	public Boolean isSecureConnection() {
		return secureConnection;
	}

	public void setSecureConnection(Boolean secureConnection) {
		this.secureConnection = secureConnection;
	}

	public String getCompilation() {
		return compilation;
	}

	public void setCompilation(String compilation) {
		this.compilation = compilation;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getApiToken() {
		return apiToken;
	}

	public void setApiToken(String apiToken) {
		this.apiToken = apiToken;
	}

	public String getDefaultWorkspace() {
		return defaultWorkspace;
	}

	public void setDefaultWorkspace(String defaultWorkspace) {
		this.defaultWorkspace = defaultWorkspace;
	}

	public String getDefaultRouteId() {
		return defaultRouteId;
	}

	public void setDefaultRouteId(String defaultRouteId) {
		this.defaultRouteId = defaultRouteId;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public boolean isTourEnabled() {
		return tourEnabled;
	}

	public void setTourEnabled(boolean tourEnabled) {
		this.tourEnabled = tourEnabled;
	}

	/**
	 * Maps an absent or null value to false, so callers get a usable flag without a null check.
	 */
	public Boolean getShowExtraDataSignup() {
		return showExtraDataSignup == null ? false : showExtraDataSignup;
	}

	public void setShowExtraDataSignup(Boolean showExtraDataSignup) {
		this.showExtraDataSignup = showExtraDataSignup;
	}

	public String getSplashImage() {
		return splashImage;
	}

	public void setSplashImage(String splashImage) {
		this.splashImage = splashImage;
	}

	public Integer getSplashScreenColor() {
		return splashScreenColor;
	}

	public void setSplashScreenColor(Integer splashScreenColor) {
		this.splashScreenColor = splashScreenColor;
	}

	public void setLoginBoxColor(Integer loginBoxColor) {
		this.loginBoxColor = loginBoxColor;
	}

	public void setUseCustomPoweredMessage(boolean useCustomPoweredMessage) {
		this.useCustomPoweredMessage = useCustomPoweredMessage;
	}
	
	public boolean isUseCustomPoweredMessage() {
		return useCustomPoweredMessage;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAutomaticInitializationGPSService(Boolean automaticInitializationGPSService) {
		this.automaticInitializationGPSService = automaticInitializationGPSService;
	}

	public String getUrlUMovAuth() {
		return urlUMovAuth;
	}

	public void setUrlUMovAuth(String urlUMovAuth) {
		this.urlUMovAuth = urlUMovAuth;
	}

	/**
	 * Non-null after a normal parse, because of the "false" default, but null on the fallback
	 * instance built in load().
	 */
	public Boolean isHideEnvironmentField() {
		return hideEnvironmentField;
	}

	public void setHideEnvironmentField(Boolean hideEnvironmentField) {
		this.hideEnvironmentField = hideEnvironmentField;
	}

	public String getUserPlaceholderOfSignup() {
		return userPlaceholderOfSignup;
	}

	public void setUserPlaceholderOfSignup(String userPlaceholderOfSignup) {
		this.userPlaceholderOfSignup = userPlaceholderOfSignup;
	}

	public String getDefaultWorkspaceForgotPassword() {
		return defaultWorkspaceForgotPassword;
	}

	public void setDefaultWorkspaceForgotPassword(String defaultWorkspaceForgotPassword) {
		this.defaultWorkspaceForgotPassword = defaultWorkspaceForgotPassword;
	}

	/**
	 * Null becomes false here. Since the parse defaults to "true", only the fallback instance or
	 * an explicit setShowPasswordFieldInSignUpFacebook(null) takes this path.
	 */
	public Boolean isShowPasswordFieldInSignUpFacebook() {
		return showPasswordFieldInSignUpFacebook == null ? false : showPasswordFieldInSignUpFacebook;
	}
	
	public void setShowPasswordFieldInSignUpFacebook(Boolean showPasswordFieldInSignUpFacebook) {
		this.showPasswordFieldInSignUpFacebook = showPasswordFieldInSignUpFacebook;
	}

	public Boolean isShowCityFieldIndSignUpFacebook() {
		return showCityFieldIndSignUpFacebook == null ? false : showCityFieldIndSignUpFacebook;
	}
	
	public void setShowCityFieldIndSignUpFacebook(Boolean showCityFieldIndSignUpFacebook) {
		this.showCityFieldIndSignUpFacebook = showCityFieldIndSignUpFacebook;
	}

	public Boolean isShowStateFieldInSignUpFacebook() {
		return showStateFieldInSignUpFacebook == null ? false : showStateFieldInSignUpFacebook;
	}
	
	public void setShowStateFieldInSignUpFacebook(Boolean showStateFieldInSignUpFacebook) {
		this.showStateFieldInSignUpFacebook = showStateFieldInSignUpFacebook;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public boolean isSplashFill() {
		return splashFill;
	}

	public void setSplashFill(boolean splashFill) {
		this.splashFill = splashFill;
	}

	public boolean isShowSignUp() {
		return showSignUp;
	}

	public void setShowSignUp(boolean showSignUp) {
		this.showSignUp = showSignUp;
	}

	public boolean isMemorizeUserPasswordOnSignUpApiRequest() {
		return memorizeUserPasswordOnSignUpApiRequest;
	}

	public void setMemorizeUserPasswordOnSignUpApiRequest(boolean memorizeUserPasswordOnSignUpApiRequest) {
		this.memorizeUserPasswordOnSignUpApiRequest = memorizeUserPasswordOnSignUpApiRequest;
	}

	/**
	 * Returns the live instance rather than a copy, so changes made through it are seen by every
	 * holder of this SettingsProperties.
	 */
	public LoginSettings getLoginSettings() {
		return loginSettings;
	}

	public boolean isHideOptionNetworkTest() {
		return hideOptionNetworkTest;
	}

	public void setHideOptionNetworkTest(boolean hideOptionNetworkTest) {
		this.hideOptionNetworkTest = hideOptionNetworkTest;
	}

	public boolean isHidePoweredByUmov() {
		return hidePoweredByUmov;
	}

	public void setHidePoweredByUmov(boolean hidePoweredByUmov) {
		this.hidePoweredByUmov = hidePoweredByUmov;
	}

	public String getUserPlaceholderOfLogin() {
		return userPlaceholderOfLogin;
	}

	public void setUserPlaceholderOfLogin(String userPlaceholderOfLogin) {
		this.userPlaceholderOfLogin = userPlaceholderOfLogin;
	}

	public boolean isDisableHelpOptionWhenTourEnabled() {
		return disableHelpOptionWhenTourEnabled;
	}

	public void setDisableHelpOptionWhenTourEnabled(boolean disableHelpOptionWhenTourEnabled) {
		this.disableHelpOptionWhenTourEnabled = disableHelpOptionWhenTourEnabled;
	}

	public boolean isUseEmailAsLoginAndAlternativeIdentifierOnSignUp() {
		return useEmailAsLoginAndAlternativeIdentifierOnSignUp;
	}

	public void setUseEmailAsLoginAndAlternativeIdentifierOnSignUp(boolean useEmailAsLoginAndAlternativeIdentifierOnSignUp) {
		this.useEmailAsLoginAndAlternativeIdentifierOnSignUp = useEmailAsLoginAndAlternativeIdentifierOnSignUp;
	}

	public String getUserLoginPlaceHolderOnSignUp() {
		return userLoginPlaceHolderOnSignUp;
	}

	public void setUserLoginPlaceHolderOnSignUp(String userLoginPlaceHolderOnSignUp) {
		this.userLoginPlaceHolderOnSignUp = userLoginPlaceHolderOnSignUp;
	}

	public String getEmailPlaceHolderOnSignUp() {
		return emailPlaceHolderOnSignUp;
	}

	public void setEmailPlaceHolderOnSignUp(String emailPlaceHolderOnSignUp) {
		this.emailPlaceHolderOnSignUp = emailPlaceHolderOnSignUp;
	}

	public String getThirdPartySignUpURL() {
		return thirdPartySignUpURL;
	}

	public void setThirdPartySignUpURL(String thirdPartySignUpURL) {
		this.thirdPartySignUpURL = thirdPartySignUpURL;
	}

	public String getThirdPartyForgottenPasswordURL() {
		return thirdPartyForgottenPasswordURL;
	}

	public void setThirdPartyForgottenPasswordURL(String thirdPartyForgottenPasswordURL) {
		this.thirdPartyForgottenPasswordURL = thirdPartyForgottenPasswordURL;
	}

	public String getSuggestedAppDescription1() {
		return suggestedAppDescription1;
	}

	public void setSuggestedAppDescription1(String suggestedAppDescription1) {
		this.suggestedAppDescription1 = suggestedAppDescription1;
	}

	public String getSuggestedAppImage1() {
		return suggestedAppImage1;
	}

	public void setSuggestedAppImage1(String suggestedAppImage1) {
		this.suggestedAppImage1 = suggestedAppImage1;
	}

	public String getSuggestedAppUrl1() {
		return suggestedAppUrl1;
	}

	public void setSuggestedAppUrl1(String suggestedAppUrl1) {
		this.suggestedAppUrl1 = suggestedAppUrl1;
	}

	public String getSuggestedAppPackage() {
		return suggestedAppPackage;
	}

	public void setSuggestedAppPackage(String suggestedAppPackage) {
		this.suggestedAppPackage = suggestedAppPackage;
	}

	public boolean isWhiteHeaderColorOfMenu() {
		return whiteHeaderColorOfMenu;
	}

	public void setWhiteHeaderColorOfMenu(boolean whiteHeaderColorOfMenu) {
		this.whiteHeaderColorOfMenu = whiteHeaderColorOfMenu;
	}
}
