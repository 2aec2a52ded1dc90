/*
 * Shows the login screen and turns what the user enters into login actions. onCreateBusiness reads
 * a Login and an online-only flag from the launching intent, binds the views and creates the
 * services. initViews then sets field texts and visibility from that Login and the settings, and
 * the order of its steps matters because later steps overwrite what earlier ones set. Public View
 * handlers such as doLogin, doLoginWithFacebook and doLoginAsVisitor build or pass a Login to an
 * action object that does the work. NFC foreground dispatch is armed in onResume and released in
 * onPause, and each intent that reaches onNewIntent starts an NFC login.
 */
package com.cyvavik.umovandroid.view;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.Version;
import com.cyvavik.umovandroid.action.ActionActivityLoginChangePerson;
import com.cyvavik.umovandroid.action.ActionActivityLoginForgotMyPassword;
import com.cyvavik.umovandroid.action.ActionActivityLoginSignUp;
import com.cyvavik.umovandroid.action.ActionActivityLoginTests;
import com.cyvavik.umovandroid.action.ActionExit;
import com.cyvavik.umovandroid.action.ActionOpenGooglePlay;
import com.cyvavik.umovandroid.action.ActionShowAboutNFC;
import com.cyvavik.umovandroid.action.ActionShowAboutUMovMe;
import com.cyvavik.umovandroid.action.ActionStemacExit;
import com.cyvavik.umovandroid.action.login.ActionDoLogin;
import com.cyvavik.umovandroid.action.login.ActionDoLoginFacebookAuthentication;
import com.cyvavik.umovandroid.action.login.ActionDoLoginWithNFC;
import com.cyvavik.umovandroid.action.login.ActionDoLoginWithVisitorAuthentication;
import com.cyvavik.umovandroid.component.filter.LoginUserInputFilter;
import com.cyvavik.umovandroid.component.filter.LoginWorkspaceInputFilter;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FacebookService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActivity;
import com.cyvavik.umovandroid.view.theme.CustomThemeParser;

import java.util.Locale;

/**
 * Activity tela de Login
 *
 */
@SuppressLint("DefaultLocale")
public class ActivityLogin extends TTActivity {

    /**
     * Intent extra key for the serialized Login that onCreateBusiness requires; most setup methods
     * dereference it without a null check, so the extra must be present.
     */
    public static final String ID_EXTRA_LOGIN = "com.cyvavik.umovandroid.model.Login";
    /**
     * Intent extra key for the online-only flag; when it is absent, onCreateBusiness treats it as
     * true.
     */
    public static final String ID_EXTRA_ONLINE_LOGIN_ONLY = "com.cyvavik.umovandroid.view.ActivityLogin.OnlineLoginOnly";
    private ImageView logo;
    private EditText user;
    private EditText workspace;
    private EditText password;
    private TextView betaVersion;
    private TextView umovUtil;
    private TextView umovEca;
    private TextView swipeListView;
    private TextView signUp;
    private TextView forgotMyPassword;
    private Button enterButton;
    private PhoneParametersService phoneParametersService;
    private CustomThemeParser customThemeParser;
    private LinearLayout defaultloginOrFacebookLogin;
    private Button enterWithFacebookButton;
    private TextView facebookNameView;
    private TextView workspaceLabelView;
    private View workspaceFooter;
    private View userFooter;
    private View passwordFooter;
    /**
     * Login passed in by the launching intent; it describes the previous session and drives the
     * first-login, Facebook and visitor layouts. doLogin(View) builds a separate Login instead of
     * reusing this one.
     */
    private Login login;
    private LinearLayout defaultLoginOrVisitorLogin;
    private Button doLoginAsVisitor;
    private SettingsProperties settingsProperties;
    private AgentService agentService;
    private LoginService loginService;
    private ImageButton btnPopupClearUser;
    /**
     * Set only by initNFC when the settings enable NFC login, so it stays null otherwise and
     * enableNFC and disableNFC do nothing.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;
    private IntentFilter[] nfcIntentFilterArray;
    private String[][] nfcTechListsArray;
    /**
     * Copied onto every Login sent by doLogin and passed to the NFC login action.
     */
    private boolean onlineLoginOnly;
    private View aboutNFCButton;
    /**
     * True while the user field holds one of the two support account names and two-step SMS
     * authentication is on; doLogin passes it to ActionDoLogin.
     */
    private boolean byPassTwoFactorAuthentication;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_login);

        // The Login must be read before initViews and the two-factor check run, because both read
        // it.
        login = (Login) getIntent().getSerializableExtra(ID_EXTRA_LOGIN);
        onlineLoginOnly = getIntent().getBooleanExtra(ID_EXTRA_ONLINE_LOGIN_ONLY, true);

        logo = (ImageView) findViewById(R.id.logo);
        workspace = (EditText) findViewById(R.id.activityLoginWorkspace);
        workspace.setFilters(new InputFilter[]{new LoginWorkspaceInputFilter(20)});
        user = (EditText) findViewById(R.id.activityLoginUser);
        user.setFilters(new InputFilter[]{new LoginUserInputFilter(50)});
        password = (EditText) findViewById(R.id.activityLoginPassword);
        enterButton = (Button) findViewById(R.id.activityLoginDoLogin);
        forgotMyPassword = (TextView) findViewById(R.id.activity_login_forgotMyPassword);
        signUp = (TextView) findViewById(R.id.activity_login_signUp);
        betaVersion = (TextView) findViewById(R.id.betaVersion);
        umovUtil = (TextView) findViewById(R.id.umovUtil);
        umovEca = (TextView) findViewById(R.id.umovEca);
        swipeListView = (TextView) findViewById(R.id.swipeListView);
        defaultloginOrFacebookLogin = (LinearLayout) findViewById(R.id.defaultloginOrFacebookLogin);
        enterWithFacebookButton = (Button) findViewById(R.id.activityLoginAuthFacebook);
        facebookNameView = (TextView) findViewById(R.id.activityLoginFacebookName);
        workspaceLabelView = (TextView) findViewById(R.id.activityLoginWorkspaceLabel);
        workspaceFooter = findViewById(R.id.activityLoginWorkspaceFooter);
        userFooter = findViewById(R.id.activityLoginUserFooter);
        passwordFooter = findViewById(R.id.activityLoginPasswordFooter);
        defaultLoginOrVisitorLogin = (LinearLayout) findViewById(R.id.defaultLoginOrVisitorLogin);
        doLoginAsVisitor = (Button) findViewById(R.id.doLoginAsVisitor);
        btnPopupClearUser = (ImageButton) findViewById(R.id.btnPopupClearUser);
        aboutNFCButton = findViewById(R.id.activity_login_about_nfc_button);

        phoneParametersService = new PhoneParametersService(this);
        customThemeParser = new CustomThemeParser(this);
        settingsProperties = new SettingsPropertiesService(this).getSettingsProperties();
        agentService = new AgentService(this);
        loginService = new LoginService(this);

        AppRuntime appRuntime = new AppRuntime(this);
        if (appRuntime.isBlueGreenModeOn()) {
            showBlueGreenModeOn();
        }

        // initViews runs before byPassTwoFactorAuthenticationWhenInternaluMovMeUser, so the user
        // field already holds the saved user name and hidePasswordFieldIfNeeded has already run.
        // The check can then show the password again for a support account.
        initViews();
        initNFC();
        verifyVersions();

        // A back press runs ActionExit; the flag below is passed to the base class along with it.
        setBackAction(new ActionExit(this));
        setExecuteBackActionOnUIThread(false);
        loadLocale();

        byPassTwoFactorAuthenticationWhenInternaluMovMeUser();
        showSuggestedApps();
    }

    private void showSuggestedApps() {
        LinearLayout suggestedAppsContainer = (LinearLayout) findViewById(R.id.suggestedAppsContainer);

        // The section is shown only when the first suggested app URL is set; a null or empty URL
        // hides the whole container.
        if (TextUtils.isEmpty(settingsProperties.getSuggestedAppUrl1())) {
            suggestedAppsContainer.setVisibility(View.GONE);
        } else {
            suggestedAppsContainer.setVisibility(View.VISIBLE);

            ImageView imageView = (ImageView) findViewById(R.id.suggestedAppImage1);
            // Resolves the drawable by the name stored in the settings at run time, so the image
            // can be changed without a code change.
            int resID = getResources().getIdentifier(settingsProperties.getSuggestedAppImage1(), "drawable", getPackageName());
            imageView.setImageResource(resID);

            TextView description1 = (TextView) findViewById(R.id.suggestedAppDescription1);
            description1.setText(getSuggestedAppDescription());
        }
    }

    /**
     * Fills "%s" with a fixed name only when the text contains "%s" and the compilation setting
     * matches the compared value. For any other compilation the text is returned unchanged, so a
     * "%s" in it is shown as typed.
     */
    public String getSuggestedAppDescription() {
        if (settingsProperties.getSuggestedAppDescription1().contains("%s") && "creditoreal".equals(settingsProperties.getCompilation()))
            return String.format(settingsProperties.getSuggestedAppDescription1(), "Example Finance");
        else
            return settingsProperties.getSuggestedAppDescription1();
    }

    /**
     * For a returning user under two-step SMS authentication, the stored user is checked once at
     * start-up. For example, "SupportAccount" matches regardless of case, so the password field is
     * shown and the bypass flag is set.
     */
    private void byPassTwoFactorAuthenticationWhenInternaluMovMeUser() {
        if (!login.isFirstLogin()) {
            if (settingsProperties.getLoginSettings().getTwoStepsSMSAuthentication()) {
                if (user.getText().toString().equalsIgnoreCase("supportaccount") || user.getText().toString().equalsIgnoreCase("techsupportaccount")) {
                    password.setVisibility(View.VISIBLE);
                    byPassTwoFactorAuthentication = true;
                }
            }
        }

        // Rechecks after every edit, so changing "supportaccount" to "supportaccountx" hides the
        // password again and clears the flag. When two-step SMS authentication is off, edits
        // change neither.
        user.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (settingsProperties.getLoginSettings().getTwoStepsSMSAuthentication()) {
                    String userName = s.toString();
                    if (userName.equalsIgnoreCase("supportaccount") || userName.equalsIgnoreCase("techsupportaccount")) {
                        password.setVisibility(View.VISIBLE);
                        byPassTwoFactorAuthentication = true;
                    } else {
                        password.setVisibility(View.GONE);
                        byPassTwoFactorAuthentication = false;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden when the screen comes back to the foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Foreground dispatch is enabled here and disabled in onPause, because Android allows it
        // only while the activity is resumed.
        enableNFC();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableNFC();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook callback manager gets the result first so a Facebook sign-in started from
        // this screen can finish. If the manager was never created, the result goes only to the
        // base class.
        onActivityResultByFacebookCallback(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onActivityResultByFacebookCallback(int requestCode, int resultCode, Intent data) {
        CallbackManager callbackManager = FacebookService.getInstance().getCallbackManager();
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Step order matters: configureButtonsWhenNotIsFirstLogin runs near the end and rewrites the
     * workspace and user texts. hideEnvironmentFieldIfNeeded and hidePasswordFieldIfNeeded run
     * after prepareViewsByLoginMode, so they can hide fields that the Facebook mode made visible.
     */
    private void initViews() {
        loadContentFromLoggedInUser();
        initStemacExitButton();
        bindingGoIMEOptionWithPassword();
        loadLogo();
        initLocalizedStrings();
        prepareViewsByLoginMode();
        hideEnvironmentFieldIfNeeded();
        hidePasswordFieldIfNeeded();
        showOrHideLoginAsVisitor();
        configureButtonsWhenNotIsFirstLogin();
        configureLoginUsingNFC();
    }

    private void configureLoginUsingNFC() {
        // Shows the NFC help button under the same setting that initNFC checks, so the button
        // appears only when NFC login is armed.
        if (loginService.shouldEnableNFCOnLogin()) {
            aboutNFCButton.setVisibility(View.VISIBLE);
        } else {
            aboutNFCButton.setVisibility(View.GONE);
        }
    }

    /**
     * For a returning user, the workspace and user fields are locked and the clear-user popup
     * button is shown as the way to change person. The texts set here replace those written by
     * loadContentFromLoggedInUser, for example a visitor shows as the plain visitor string without
     * parentheses.
     */
    private void configureButtonsWhenNotIsFirstLogin() {
        workspace.setText(login.getWorkspace());
        if (login.isFirstLogin()) {
            workspace.setEnabled(true);
            user.setEnabled(true);
            btnPopupClearUser.setVisibility(View.GONE);
        } else {
            workspace.setEnabled(false);
            user.setEnabled(false);
            btnPopupClearUser.setVisibility(View.VISIBLE);
            if (login.getLoginType() == LoginType.VISITOR)
                user.setText(getString(R.string.visitor));
            else
                user.setText(login.getUser());
        }
    }

    /**
     * Opens the edit-user menu anchored at the tapped view; choosing the clear-user item runs
     * ActionActivityLoginChangePerson with true.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_activity_login_button_edit_user, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	if (item.getItemId() == R.id.activity_login_menu_item_clear_user) {
					ActionActivityLoginChangePerson action = new ActionActivityLoginChangePerson(getActivity(), true);
                    action.execute();
                }
                // Returning false leaves the click unconsumed for the menu framework.
                return false;
            }
        });
        popup.show();
    }

    private void showOrHideLoginAsVisitor() {
        // The visitor option appears only when the settings allow it and the user is either
        // logging in for the first time or last logged in as a visitor. A returning regular or
        // Facebook user never sees it.
        if (settingsProperties.getLoginSettings().getCanDoLoginAsVisitor()) {
            if (login.isFirstLogin() || login.getLoginType() == LoginType.VISITOR) {
                defaultLoginOrVisitorLogin.setVisibility(View.VISIBLE);
                doLoginAsVisitor.setVisibility(View.VISIBLE);
            } else {
                defaultLoginOrVisitorLogin.setVisibility(View.GONE);
                doLoginAsVisitor.setVisibility(View.GONE);
            }
        } else {
            defaultLoginOrVisitorLogin.setVisibility(View.GONE);
            doLoginAsVisitor.setVisibility(View.GONE);
        }
    }

    private void prepareViewsByLoginMode() {
        // A first login takes priority over the stored login type, so a first-login Login marked
        // FACEBOOK still gets the first-login layout.
        if (login.isFirstLogin()) {
            prepareViewsFirstLoginMode();
        } else if (login.getLoginType() == LoginType.FACEBOOK) {
            prepareViewsFacebookMode();
        } else {
            prepareViewsDefaultLoginMode();
        }
    }

    private void prepareViewsFirstLoginMode() {
        boolean showOtherLoginOptions = settingsProperties.getLoginSettings().getAuthenticationByFacebook();
        boolean shouldShowForgotPassword = settingsProperties.getLoginSettings().shouldShowForgotPassword();

        defaultloginOrFacebookLogin.setVisibility(showOtherLoginOptions ? View.VISIBLE : View.GONE);
        enterWithFacebookButton.setVisibility(showOtherLoginOptions ? View.VISIBLE : View.GONE);
        // The sign-up link is set only on this first-login path; the other modes leave it as the
        // layout defines it.
        signUp.setVisibility(mustShowSignUpButton() ? View.VISIBLE : View.GONE);
        forgotMyPassword.setVisibility(shouldShowForgotPassword ? View.VISIBLE : View.GONE);
    }

    private void prepareViewsDefaultLoginMode() {
        defaultloginOrFacebookLogin.setVisibility(View.GONE);
        enterWithFacebookButton.setVisibility(View.GONE);

        // The GONE values set just above are replaced by these setting-driven ones.
        boolean showOtherLoginOptions = settingsProperties.getLoginSettings().getAuthenticationByFacebook();

        defaultloginOrFacebookLogin.setVisibility(showOtherLoginOptions ? View.VISIBLE : View.GONE);
        enterWithFacebookButton.setVisibility(showOtherLoginOptions ? View.VISIBLE : View.GONE);
        forgotMyPassword.setVisibility(settingsProperties.getLoginSettings().shouldShowForgotPassword() ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes every credential field and both login buttons visible and hides only the workspace
     * label; later steps in initViews can still hide the workspace or password fields.
     */
    private void prepareViewsFacebookMode() {
        defaultloginOrFacebookLogin.setVisibility(View.VISIBLE);
        enterWithFacebookButton.setVisibility(View.VISIBLE);
        forgotMyPassword.setVisibility(View.VISIBLE);
        workspace.setVisibility(View.VISIBLE);
        workspaceFooter.setVisibility(View.VISIBLE);
        user.setVisibility(View.VISIBLE);
        userFooter.setVisibility(View.VISIBLE);
        password.setVisibility(View.VISIBLE);
        passwordFooter.setVisibility(View.VISIBLE);
        enterButton.setVisibility(View.VISIBLE);
        workspaceLabelView.setVisibility(View.GONE);
    }


    /**
     * @return true if the sign up button should be shown<br/>
     * the setting {@link SettingsProperties#isShowSignUp()} must be enabled<br/>
     * the {@link SettingsProperties#getDefaultWorkspace()} and<br/>
     * the {@link SettingsProperties#getApiUrl()} and the<br/>
     * {@link SettingsProperties#getApiToken()} must be filled in
     */
    private boolean mustShowSignUpButton() {
        // Reads the settings again through a new service instance; this local hides the field of
        // the same name. The button needs all four conditions, so an empty API token alone hides
        // it.
        SettingsProperties settingsProperties = new SettingsPropertiesService(this).getSettingsProperties();
        return settingsProperties.isShowSignUp() &&
                !TextUtils.isEmpty(settingsProperties.getDefaultWorkspace()) &&
                !TextUtils.isEmpty(settingsProperties.getApiUrl()) &&
                !TextUtils.isEmpty(settingsProperties.getApiToken());
    }

    private void initLocalizedStrings() {
        signUp.setText(LanguageService.getValue(this, "login.signUp"));
        forgotMyPassword.setText(LanguageService.getValue(this, "login.forgotMyPassword"));
        workspace.setHint(LanguageService.getValue(this, "login.placeholder.workspace"));
        // A user hint configured in the settings wins over the localized default; only a null
        // value falls back, so an empty string gives an empty hint.
        user.setHint(
                settingsProperties.getUserPlaceholderOfLogin() != null ? settingsProperties.getUserPlaceholderOfLogin() :
                        LanguageService.getValue(this, "login.placeholder.user"));
        password.setHint(LanguageService.getValue(this, "login.placeholder.password"));
        enterButton.setText(LanguageService.getValue(this, "general.enter"));
        enterWithFacebookButton.setText(LanguageService.getValue(this, "general.enterWithFacebook"));
    }

    @Override
    protected void applyCustomTheme() {
        super.applyCustomTheme();
        customThemeParser.applyTextColorByButtonsGroup(workspace, true);
        customThemeParser.applyTextColorByButtonsGroup(user, true);
        customThemeParser.applyTextColorByButtonsGroup(password, true);
        customThemeParser.applyTextColorByButtonsGroup(forgotMyPassword, false);
        customThemeParser.applyTextColorByButtonsGroup(signUp, false);
    }

    private void bindingGoIMEOptionWithPassword() {
        // Pressing Go on the keyboard while in the password field submits the form exactly as the
        // enter button does.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // doLogin(View) reads only the text fields, so passing null as the view works.
                    doLogin((View) null);
                }
                // Returning false leaves the editor action unconsumed so the default handling
                // still runs.
                return false;
            }
        });
    }

    private void verifyVersions() {
        /**Versão Beta*/
        if (Version.beta) {
            // On beta builds the label's text gets the screen density and size appended, separated
            // by " - " and " / ".
            betaVersion.setVisibility(View.VISIBLE);
            betaVersion.setText(new StringBuffer(betaVersion.getText().toString())
                    .append(" - ")
                    .append(phoneParametersService.getScreenDensity())
                    .append(" / ")
                    .append(phoneParametersService.getScreenSize())
                    .toString());
        }

        /**Versão umovUtil*/
        if (!"02.47".equals("02.47"))
            umovUtil.setVisibility(View.VISIBLE);

        /**Versão umovEca*/
        if (!"01.15".equals("01.15"))
            umovEca.setVisibility(View.VISIBLE);

        /**Versão swipeListView*/
        if (!"01.04".equals("01.04"))
            swipeListView.setVisibility(View.VISIBLE);
    }

    private void loadLogo() {
        MultimediaLinksService multimediaLinksService = new MultimediaLinksService(this);
        // When no logo bitmap is found, the image defined in the layout stays.
        Bitmap logoBitmap = multimediaLinksService.getLogo("LOGO_1");
        if (logoBitmap != null)
            logo.setImageBitmap(logoBitmap);
    }

    private void loadContentFromLoggedInUser() {
        if (login.isFirstLogin()) {
            // Names are lowercased with Locale.ROOT so the result does not depend on the device
            // language; an empty or null stored user gives an empty field.
            user.setText(TextUtils.isEmpty(login.getUser()) ? "" : login.getUser().toLowerCase(Locale.ROOT));
        } else {
            // For a returning user, the stored workspace and user must be non-null because they
            // are lowercased without a check.
            workspace.setText(login.getWorkspace().toLowerCase(Locale.ROOT));
            if (login.getLoginType() == LoginType.VISITOR)
                user.setText("(" + getString(R.string.visitor) + ")");
            else
                user.setText(login.getUser().toLowerCase(Locale.ROOT));
            workspaceLabelView.setText(login.getWorkspace().toLowerCase(Locale.ROOT));
            facebookNameView.setText(login.getName());
        }

        // A non-empty default password from the settings pre-fills the field;
        // hidePasswordFieldIfNeeded can clear it again later.
        String defaultPasswordValue = settingsProperties.getLoginSettings().getDefaultPasswordValue();
        if (!TextUtils.isEmpty(defaultPasswordValue))
            password.setText(defaultPasswordValue);
    }

    private void hideEnvironmentFieldIfNeeded() {
        String defaultEnvironmentValue = settingsProperties.getLoginSettings().getDefaultEnvironmentValue();
        // A configured default environment overrides the workspace text and hides the workspace
        // input, footer and label. An empty value leaves them as they are.
        if (!TextUtils.isEmpty(defaultEnvironmentValue)) {
            workspace.setText(defaultEnvironmentValue);

            workspace.setVisibility(View.GONE);
            workspaceFooter.setVisibility(View.GONE);
            workspaceLabelView.setVisibility(View.GONE);
        }
    }

    private void hidePasswordFieldIfNeeded() {
        if (loginService.mustUseTwoPhasesSMSAuthentication()) {
            // The text is cleared as well as hidden, because doLogin reads the password field
            // whether it is visible or not. Without this, a default password set earlier would
            // still be sent.
            password.setText("");
            password.setVisibility(View.GONE);
            passwordFooter.setVisibility(View.GONE);
            forgotMyPassword.setVisibility(View.GONE);
        }
    }

    private void initStemacExitButton() {
        // The exit button is only ever made visible here; otherwise it keeps the layout's
        // visibility.
        if (agentService.isStemacEnvironment()) {
            Button stemacExitButton = (Button) findViewById(R.id.activityLoginStemacExit);
            stemacExitButton.setVisibility(View.VISIBLE);
            stemacExitButton.setText(LanguageService.getValue(this, "general.exit"));
        }
    }

    private void loadLocale() {
        SystemParametersService systemParametersService = new SystemParametersService(this);
        SystemParameters systemParameters = systemParametersService.getSystemParameters();

        LanguageService languageService = new LanguageService(this);
        // Sets the app's default locale from the stored system parameters.
        languageService.setDefaultLocale(systemParameters.getLocale());
    }

    /**
     * Executa a entrada do usuário
     */
    public void doLogin(View v) {
        // Builds a fresh Login from the three fields as they are typed; the Login from the intent
        // is not reused, so its type and name are not carried over.
        Login login = new Login();
        login.setWorkspace(workspace.getText().toString());
        login.setUser(user.getText().toString());
        login.setPassword(password.getText().toString());
        doLogin(login);
    }

    public void doLogin(Login login) {
        // Every login sent here carries the online-only flag from the intent and the current
        // two-factor bypass flag, set on the action before it runs.
        login.setForceOnlineLogin(onlineLoginOnly);

        ActionDoLogin action = new ActionDoLogin(this, login);
        action.setByPassTwoFactorAuthentication(byPassTwoFactorAuthentication);
        action.execute();
    }

    /**
     * Ação do botão Info
     */
    public void info(View v) {
        // The tour is offered only when it is enabled and the help option is not disabled for it;
        // for example, tour enabled with help disabled gives false.
        boolean showTour = settingsProperties.isTourEnabled() && !settingsProperties.isDisableHelpOptionWhenTourEnabled();
        new ActionShowAboutUMovMe(this, login, showTour).execute();
    }

    public void aboutNFC(View v) {
        new ActionShowAboutNFC(this).execute();
    }

    public void actions(View v) {
        new ActionActivityLoginTests(this).execute();
    }

    public void stemacExit(View v) {
        new ActionStemacExit(this).execute();
    }

    public void signUp(View v) {
        new ActionActivityLoginSignUp(this).execute();
    }

    public void forgotPassword(View v) {
        new ActionActivityLoginForgotMyPassword(this).execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void doLoginWithFacebook(View v) {
        // Facebook login carries only the workspace text; the user and password fields are not
        // sent.
        new ActionDoLoginFacebookAuthentication(this, workspace.getText().toString()).execute();
    }

    public void doLoginAsVisitor(View v) {
        // The visitor Login is built by LoginService from the workspace text alone.
        Login login = loginService.createLoginForVisitor(workspace.getText().toString());
        new ActionDoLoginWithVisitorAuthentication(this, login).execute();
    }

    private void initNFC() {
        if (loginService.shouldEnableNFCOnLogin()) {
            // The pending intent targets this activity as single-top, so a dispatched tag arrives
            // through onNewIntent on the running screen instead of opening a new copy.
            nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            try {
                // Dispatch is limited to NDEF messages with the application/json MIME type; a
                // MalformedMimeTypeException is rethrown unchecked and stops the activity's
                // creation.
                techFilter.addDataType("application/json");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new RuntimeException("fail", e);
            }

            nfcIntentFilterArray = new IntentFilter[]{techFilter};
            // Tech list given to foreground dispatch, naming NfcF.
            nfcTechListsArray = new String[][]{new String[]{NfcF.class.getName()}};

            // getDefaultAdapter returns null on devices without NFC, which leaves dispatch off
            // through the null checks below.
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        }
    }

    private void enableNFC() {
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilterArray, nfcTechListsArray);
        }
    }

    private void disableNFC() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Every new intent delivered to this activity is treated as an NFC login, carrying the
        // online-only flag.
        ActionDoLoginWithNFC action = new ActionDoLoginWithNFC(this, intent, onlineLoginOnly);
        action.execute();
    }

    public void showBlueGreenModeOn() {
        // Reveals the blue-green mode marker, which onCreateBusiness calls when AppRuntime reports
        // the mode on; hideBlueGreenModeOn below hides it again.
        View blueGreenModeOnView = findViewById(R.id.blueGreenModeOn);
        blueGreenModeOnView.setVisibility(View.VISIBLE);
    }

    public void hideBlueGreenModeOn() {
        View blueGreenModeOnView = findViewById(R.id.blueGreenModeOn);
        blueGreenModeOnView.setVisibility(View.GONE);
    }

    public void openSuggestedAppLink(View view) {
        // Launches the suggested app if its package is installed; otherwise opens the configured
        // URL through ActionOpenGooglePlay.
        if (isSuggestedAppInstalled()) {
            PackageManager pm = getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(settingsProperties.getSuggestedAppPackage());
            startActivity(intent);
        } else {
            String url = settingsProperties.getSuggestedAppUrl1();
            new ActionOpenGooglePlay(this, url).execute();
        }
    }

    private boolean isSuggestedAppInstalled() {
        // The checks short-circuit, so UMovUtils.isAppInstalled is called only with a non-empty
        // package name.
        return settingsProperties.getSuggestedAppPackage() != null &&
                !TextUtils.isEmpty(settingsProperties.getSuggestedAppPackage())
                && UMovUtils.isAppInstalled(this, settingsProperties.getSuggestedAppPackage());
    }
}
