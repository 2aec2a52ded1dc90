/*
 * Validates sign-up fields read from a Bundle, registers a new agent through the API and then
 * chains an online login. doAction runs its checks in a fixed order: mandatory fields, password
 * confirmation, email pattern, phone fields and, for sshampoo builds, the selected user type. The
 * first failing check sets a localized message on the result and stops. register() trims the
 * values, falls back to en_US for an unsupported idiom, builds the agent through AgentService and
 * sends it with AgentApiService. On success it sets an ActionDoLogin as the next action; on
 * failure the API's message becomes the result message.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.login.ActionDoLogin;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Idiom;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SyncOptionsService;
import com.cyvavik.umovandroid.service.api.AgentApiService;
import com.cyvavik.umovandroid.view.ProcessingDialog;

public class ActionActivitySignUpRegister extends LinkedAction {

    /**
     * Bundle keys filled by the caller; username, login, password, confirmation and email are
     * checked as mandatory, while workspace and idiom are read without checks in register().
     */
    public static final String BUNDLE_WORKSPACE = "BUNDLE_WORKSPACE";
    public static final String BUNDLE_USERNAME = "BUNDLE_USERNAME";
    public static final String BUNDLE_LOGIN = "BUNDLE_LOGIN";
    public static final String BUNDLE_PASSWORD = "BUNDLE_PASSWORD";
    public static final String BUNDLE_EMAIL = "BUNDLE_EMAIL";
    public static final String BUNDLE_IDIOM = "BUNDLE_IDIOM";
    public static final String BUNDLE_MEMORIZE_USER_PASSWORD_ON_SIGNUP_API_REQUEST = "BUNDLE_MEMORIZE_USER_PASSWORD_ON_SIGNUP_API_REQUEST";
    public static final String BUNDLE_EXTRA_DATA_SIGNUP = "BUNDLE_EXTRA_DATA_SIGNUP";
    public static final String BUNDLE_PASSWORD_CONFIRMATION = "BUNDLE_PASSWORD_CONFIRMATION";
    public static final String BUNDLE_IDD = "BUNDLE_IDD";
    public static final String BUNDLE_DDD = "BUNDLE_DDD";
    public static final String BUNDLE_PHONE = "BUNDLE_PHONE";
    public static final String BUNDLE_ENTERPRISE = "BUNDLE_ENTERPRISE";

    /**
     * isIdiomValid accepts only these three locales, compared ignoring case.
     */
    private static final String LOCALE_PT_BR = "pt_BR";
    private static final String LOCALE_EN_US = "en_US";
    private static final String LOCALE_ES_ES = "es_ES";

    /**
     * When this flag is true, doAction also requires a user type and register() forwards it to the
     * API.
     */
    public static final String BUNDLE_IS_SSHAMPOO_COMPILATION = "BUNDLE_IS_SSHAMPOO_COMPILATION";
    public static final String BUNDLE_SSHAMPOO_USER_TYPE = "BUNDLE_SSHAMPOO_USER_TYPE";

    public ActionActivitySignUpRegister(Activity activity, Bundle bundle) {
        super(activity, bundle, true);
    }

    @Override
    public void saveStateForRestore() {
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void doAction() {
        // The order matters: the confirmation and email checks call methods on bundle strings
        // without null checks, so they rely on isAnyFieldNotFilled having already rejected missing
        // values.
        if (isAnyFieldNotFilled()) {

            getResult().setMessage(
                    LanguageService.getValue(this.getActivity(), "newUserRegistration.allFieldsMandatoryMustBeFilledMessage"));

        } else if (isPasswordAndPasswordConfirmationDifferent()) {

            getResult().setMessage(
                    LanguageService.getValue(this.getActivity(), "newUserRegistration.invalidPasswordConfirmationMessage"));

        } else if (isEmailInvalid()) {

            getResult().setMessage(
                    LanguageService.getValue(this.getActivity(), "newUserRegistration.invalidEmailMessage"));

        } else if (isIncompletedPhoneFields()) {

            getResult().setMessage(
                    LanguageService.getValue(this.getActivity(), "newUserRegistration.invalidPhone"));

        } else {

            if (this.isSshampooCompilation()) {

                String sshampooUserType = getSshampooUserType();

                // An empty value and the "Selecione" placeholder, compared ignoring case, are both
                // rejected as no selection.
                if (TextUtils.isEmpty(sshampooUserType) || sshampooUserType.equalsIgnoreCase("Selecione")) {

                    getResult().setMessage("Você deve selecionar o seu tipo de usuário!");

                } else {
                    register();
                }


            } else {
                register();
            }
        }
    }

    private boolean isSshampooCompilation() {
        return getBundle().getBoolean(BUNDLE_IS_SSHAMPOO_COMPILATION, false);
    }

    private String getSshampooUserType() {
        // Returns "" when the key is absent; a key holding null returns null, which the
        // TextUtils.isEmpty check in doAction treats as empty.
        if (getBundle().containsKey(BUNDLE_SSHAMPOO_USER_TYPE)) {
            return getBundle().getString(BUNDLE_SSHAMPOO_USER_TYPE);
        } else {
            return "";
        }
    }

    private boolean isIdiomValid(String idiom) {
        return (idiom.equalsIgnoreCase(LOCALE_PT_BR) || idiom.equalsIgnoreCase(LOCALE_EN_US) || idiom.equalsIgnoreCase(LOCALE_ES_ES));
    }

    private boolean isIncompletedPhoneFields() {
        boolean isIncompletedPhoneFields = false;
        // Phone checks apply only when extra sign-up data is enabled.
        if (getBundle().getBoolean(BUNDLE_EXTRA_DATA_SIGNUP, false)) {

            String idd = TextUtils.isEmpty(getBundle().getString(BUNDLE_IDD)) ? "" : getBundle().getString(BUNDLE_IDD).trim();
            String ddd = TextUtils.isEmpty(getBundle().getString(BUNDLE_DDD)) ? "" : getBundle().getString(BUNDLE_DDD).trim();
            String phone = TextUtils.isEmpty(getBundle().getString(BUNDLE_PHONE)) ? "" : getBundle().getString(BUNDLE_PHONE).trim();

            // All three blank is accepted as no phone. Otherwise IDD and DDD need at least 2
            // characters and the phone at least 7; for example, "55", "51" and "123456" fail
            // because the phone has only 6.
            if (!(TextUtils.isEmpty(idd) && TextUtils.isEmpty(ddd) && TextUtils.isEmpty(phone))) {

                if (idd.length() < 2 || ddd.length() < 2 || phone.length() < 7) {
                    isIncompletedPhoneFields = true;
                }
            }
        }

        return isIncompletedPhoneFields;
    }

    private boolean isAnyFieldNotFilled() {
        // TextUtils.isEmpty is true for null or "", so a missing key fails here; whitespace-only
        // values pass because nothing is trimmed.
        return (TextUtils.isEmpty(getBundle().getString(BUNDLE_USERNAME)) ||
                TextUtils.isEmpty(getBundle().getString(BUNDLE_LOGIN)) ||
                TextUtils.isEmpty(getBundle().getString(BUNDLE_PASSWORD)) ||
                TextUtils.isEmpty(getBundle().getString(BUNDLE_PASSWORD_CONFIRMATION)) ||
                TextUtils.isEmpty(getBundle().getString(BUNDLE_EMAIL)));
    }

    private boolean isPasswordAndPasswordConfirmationDifferent() {
        // The comparison is untrimmed and case-sensitive even though register() later trims the
        // password, so " abc" and "abc" differ here.
        return !this.getBundle().getString(BUNDLE_PASSWORD).equals(this.getBundle().getString(BUNDLE_PASSWORD_CONFIRMATION));
    }

    protected boolean isEmailInvalid() {
        // The whole string must match, and at least one dot-separated part must follow the domain
        // label: "a.b@my-mail.com" matches, while "a@mail" fails.
        return !this.getBundle().getString(BUNDLE_EMAIL).matches("[a-zA-Z0-9_\\.\\-]+@[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9]+)+");
    }

    private void register() {
        // Workspace and idiom are trimmed without a null check, so the bundle must carry both;
        // they are not validated earlier.
        String workspace = getBundle().getString(ActionActivitySignUpRegister.BUNDLE_WORKSPACE).trim();
        String username = getBundle().getString(ActionActivitySignUpRegister.BUNDLE_USERNAME).trim();
        String login = getBundle().getString(ActionActivitySignUpRegister.BUNDLE_LOGIN).trim();
        String password = getBundle().getString(ActionActivitySignUpRegister.BUNDLE_PASSWORD).trim();
        String email = getBundle().getString(ActionActivitySignUpRegister.BUNDLE_EMAIL).trim();
        String bundleIdiom = getBundle().getString(ActionActivitySignUpRegister.BUNDLE_IDIOM).trim();
        // For example, "PT_BR" passes the case-insensitive check and is kept as given, while
        // "fr_FR" becomes en_US.
        Idiom idiom = isIdiomValid(bundleIdiom) ? new Idiom(bundleIdiom) : new Idiom(LOCALE_EN_US);

        boolean memorizePassword = getBundle().getBoolean(BUNDLE_MEMORIZE_USER_PASSWORD_ON_SIGNUP_API_REQUEST, false);

        String idd = "";
        String ddd = "";
        String phone = "";
        String enterprise = "";

        // Extra fields stay "" when the extra-data flag is off; enterprise may be absent even when
        // the flag is on.
        if (getBundle().getBoolean(ActionActivitySignUpRegister.BUNDLE_EXTRA_DATA_SIGNUP, false)) {
            idd = getBundle().getString(ActionActivitySignUpRegister.BUNDLE_IDD).trim();
            ddd = getBundle().getString(ActionActivitySignUpRegister.BUNDLE_DDD).trim();
            phone = getBundle().getString(ActionActivitySignUpRegister.BUNDLE_PHONE).trim();
            enterprise = TextUtils.isEmpty(getBundle().getString(ActionActivitySignUpRegister.BUNDLE_ENTERPRISE)) ? "" : getBundle().getString(ActionActivitySignUpRegister.BUNDLE_ENTERPRISE).trim();
        }

        // The user type is sent only for sshampoo builds and is "" otherwise.
        DataResult<Agent> executeApiResult = callApiToRegisterUser(
                username,
                login,
                password,
                email,
                idd,
                ddd,
                phone,
                enterprise,
                idiom,
                memorizePassword,
                this.isSshampooCompilation() ? this.getSshampooUserType() : ""
        );

        if (executeApiResult.isOk()) {
            // With this setting on, the email is used as the login user name even though a
            // separate login value was registered.
            if (new SettingsPropertiesService(getActivity()).getSettingsProperties().isUseEmailAsLoginAndAlternativeIdentifierOnSignUp()) {
                doOnlineLogin(workspace, email, password);
            } else {
                doOnlineLogin(workspace, login, password);
            }
        } else {
            getResult().setMessage(executeApiResult.getMessage());
        }
    }

    private DataResult<Agent> callApiToRegisterUser(String username, String userLogin, String password, String email, String idd, String ddd, String phone, String enterprise, Idiom idiom, boolean memorizePassword, String sshampooUserType) {
        ServiceProvider serviceProvider = new ServiceProvider(getActivity());

        AgentService agentService = serviceProvider.getService(AgentService.class);
        Agent newAgentToRegister = agentService.createNewAgentToRegister(username, userLogin, password, email, idd, ddd, phone, enterprise, idiom, memorizePassword);

        // The dialog switches to sending-data mode just before the API call.
        setProcessingDialogMode(ProcessingDialog.MODE_SENDING_DATA);
        return new AgentApiService(getActivity()).create(newAgentToRegister, sshampooUserType);
    }

    private void doOnlineLogin(String workspace, String login, String password) {
        Login newLogin = new Login();
        newLogin.setWorkspace(workspace);
        newLogin.setUser(login);
        newLogin.setPassword(password);
        // The login is marked to force online and to receive the default route through its sync
        // options; it runs as the next action, not here.
        newLogin.setForceOnlineLogin(true);

        SyncOptionsService syncOptionsService = new SyncOptionsService(getActivity());
        newLogin.setSyncOptions(syncOptionsService.createSyncOptionForReceiveDefaultRoute());

        getResult().setNextAction(new ActionDoLogin(getActivity(), newLogin));
    }

    private DataResult<Agent> updateSshampooAgent(Agent agent) {
        isSshampooCompilation();

        // Always returns a successful result with an empty message and no agent list, whatever
        // agent is passed.
        return new DataResult<>(true, "", null);
    }

    private DataResult<Agent> addAgentOnSshampooRoute(DataResult<Agent> result) {
        // For sshampoo builds, the first agent in the given result is sent to the API with the
        // selected user type; otherwise a successful empty result is returned.
        if (isSshampooCompilation()) {
            Agent agent = result.getQueryResult().get(0);
            AgentApiService service = new AgentApiService(getActivity());

            return service.addAgentOnSshampooRoute(agent, getSshampooUserType());
        }

        return new DataResult<>(true, "", null);
    }
}
