/*
 * Validates a Facebook sign-up form, registers the user through AuthService, then updates the
 * local agent record and, for the sshampoo compilation, the remote agent records before chaining a
 * login action. doAction runs validate, then createUserWithUMovAuth, and calls doLogin to set the
 * next action only when both return true. Any failure writes its message to the shared result and
 * marks it for undo. The SettingsProperties loaded once in the constructor decide which fields are
 * mandatory and whether the password is checked. The Facebook token is read lazily from
 * FacebookService unless setFacebookToken supplied one first.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.login.ActionDoLoginFacebookSignUpOrLogIn;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.FacebookService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.api.AgentApiService;

import me.zenromex.auth.client.model.SignUpResponse;

public class ActionActivitySignUpWithFacebookOk extends LinkedAction {

    private String workspace;
    private String name;
    private String email;
    private String password;
    private String passwordConfirmation;
    private String city;
    private String state;
    private AuthService authService;
    private String facebookToken;
    private SettingsProperties settingsProperties;
    private AgentService agentService;
    /**
     * The user type chosen on the form is checked only for the sshampoo compilation and is sent to
     * both remote agent calls.
     */
    private String sshampooUserType;

    public ActionActivitySignUpWithFacebookOk(Activity activity, String workspace, String name, String email, String password, String passwordConfirmation, String city, String state, String extras, String sshampooUserType) {
        super(activity);
        this.workspace = workspace;
        this.name = name;
        this.email = email;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
        this.city = city;
        this.state = state;
        authService = new AuthService(activity);
        // Loaded once at construction; every field check and compilation check below reads this
        // one instance.
        settingsProperties = new SettingsPropertiesService(getActivity()).getSettingsProperties();
        agentService = new AgentService(activity);
        this.sshampooUserType = sshampooUserType;
    }

    /**
     * Replaces the AuthService built in the constructor, so it must be called before doAction to
     * have any effect.
     */
    public void setAuthService(AuthService authService) {
        this.authService = authService;
    }

    @Override
    public void doAction() {
        // Short-circuit order matters: the sign-up request is sent only after local validation
        // passes, and login is chained only when every remote step has succeeded.
        if (validate() && createUserWithUMovAuth()) {
            doLogin();
        }
    }

    /**
     * Checks run in order: mandatory fields, then password confirmation, then the sshampoo user
     * type. The first failing check sets the result message, and later checks are skipped once
     * validated is false, so only one message is ever set.
     */
    private boolean validate() {
        boolean validated = true;
        if (areAllMandatoryFieldsFilled()) {
            if (!isPasswordConfirmed()) {
                validated = false;
                getResult().setMessage(getString(R.string.signUpWithFacebookPasswordConfirmationError));
                getResult().setUndo(true);
            }
        }
        else {
            validated = false;
            getResult().setMessage(getString(R.string.signUpWithFacebookFillMandatoryFieldsMessage));
            getResult().setUndo(true);
        }
        // An empty type and the placeholder value "Selecione" both count as no selection; because
        // the comparison ignores case, "SELECIONE" also fails here.
        if (validated && isSshampooCompilation() &&
                (TextUtils.isEmpty(sshampooUserType) || sshampooUserType.equalsIgnoreCase("Selecione"))) {
            getResult().setMessage("Você deve selecionar o seu tipo de usuário!");
            getResult().setUndo(true);
            validated = false;
        }
        return validated;
    }

    /**
     * Returns null when the resource lookup throws, in which case the result message is set to
     * null.
     */
    private String getString(int resourceId) {
        try {
            return getActivity().getString(resourceId);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Name is always required; city and state are required only when the settings show those
     * fields. For example, with only the city field shown, name "x" and an empty city give false.
     */
    private boolean areAllMandatoryFieldsFilled() {
        boolean allMandatoryFieldsFilled = !TextUtils.isEmpty(name);
        if (settingsProperties.isShowCityFieldIndSignUpFacebook()) {
            allMandatoryFieldsFilled = allMandatoryFieldsFilled && !TextUtils.isEmpty(city);
        }
        if (settingsProperties.isShowStateFieldInSignUpFacebook()) {
            allMandatoryFieldsFilled = allMandatoryFieldsFilled && !TextUtils.isEmpty(state);
        }
        return allMandatoryFieldsFilled;
    }

    /**
     * When the password field is hidden, the check passes whatever the two strings hold;
     * TextUtils.equals also treats two nulls as equal.
     */
    private boolean isPasswordConfirmed() {
        boolean passwordConfirmed = true;
        if (settingsProperties.isShowPasswordFieldInSignUpFacebook()) {
            passwordConfirmed = TextUtils.equals(password, passwordConfirmation);
        }

        return passwordConfirmed;
    }

    /**
     * Three steps must each succeed: the auth sign-up, the remote agent update and the remote
     * route addition. The first failure copies its message into the result, sets undo and returns
     * false. The local agent update between them has no failure path here.
     */
    private boolean createUserWithUMovAuth() {
        SignUpResponse result = authService.signUpWithFacebook(workspace, email, password, name, email, city, state, getFacebookToken(), settingsProperties.isMemorizeUserPasswordOnSignUpApiRequest());
        if (authService.isSuccessfulResponse(result)) {
            // The local agent gets the typed password and the email as its alternative identifier
            // before any remote sshampoo call is made.
            updateAgentPasswordAndAlternativeIdentifier();
            DataResult<Agent> dataResultSshampooAgent = updateSshampooAgent();
            if (dataResultSshampooAgent.isOk()) {
                DataResult<Agent> dataResultNewAgent = addAgentOnSshampooRoute();
                if (dataResultNewAgent.isOk()) {
                    return true;
                }
                else {
                    getResult().setMessage(dataResultNewAgent.getMessage());
                    getResult().setUndo(true);
                }
            }
            else {
                getResult().setMessage(dataResultSshampooAgent.getMessage());
                getResult().setUndo(true);
            }
        }
        else {
            getResult().setMessage(result.getMessage());
            getResult().setUndo(true);
        }
        return false;
    }

    private void updateAgentPasswordAndAlternativeIdentifier() {
        Agent currentAgent = agentService.getCurrentAgent();
        currentAgent.setPassword(password);
        currentAgent.setAlternativeIdentifier(email);
        agentService.update(currentAgent);
    }

    /**
     * Outside the sshampoo compilation this returns a successful empty result, so
     * createUserWithUMovAuth moves on without a network call.
     */
    private DataResult<Agent> updateSshampooAgent() {
        if (isSshampooCompilation()) {
            AgentApiService apiService = new AgentApiService(getActivity());
            Agent currentAgent = new Agent();
            currentAgent.setName(name);
            currentAgent.setAlternativeIdentifier(email);
            return apiService.update(currentAgent, sshampooUserType);
        }
        else {
            return new DataResult<>(true, "", null);
        }
    }

    /**
     * Same shape as updateSshampooAgent: it builds a fresh Agent with only the name and email, and
     * returns a successful empty result outside sshampoo.
     */
    private DataResult<Agent> addAgentOnSshampooRoute() {
        if (isSshampooCompilation()) {
            AgentApiService apiService = new AgentApiService(getActivity());
            Agent currentAgent = new Agent();
            currentAgent.setName(name);
            currentAgent.setAlternativeIdentifier(email);
            return apiService.addAgentOnSshampooRoute(currentAgent, sshampooUserType);
        }
        else {
            return new DataResult<>(true, "", null);
        }
    }

    /**
     * A non-empty Facebook token chains the Facebook sign-up-or-login action for the workspace;
     * otherwise the screen is only closed through ActionBack.
     */
    private void doLogin() {
        if (this.getFacebookToken() != null && !this.getFacebookToken().isEmpty()) {
            getResult().setNextAction(new ActionDoLoginFacebookSignUpOrLogIn(getActivity(), workspace, true));
        }
        else {
            getResult().setNextAction(new ActionBack(getActivity()));
        }
    }

    private boolean isSshampooCompilation() {
        // The comparison ignores case, and getCompilation must return a non-null value for it to
        // run.
        return settingsProperties.getCompilation().equalsIgnoreCase("sshampoo");
    }

    /**
     * Caches the first token read from FacebookService so later calls reuse it; a non-null token
     * given through setFacebookToken is kept and no lookup happens.
     */
    private String getFacebookToken() {
        if (this.facebookToken == null) {
            facebookToken = FacebookService.getInstance().getAccessToken().getToken();
        }
        return this.facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void saveStateForRestore() {

    }
}
