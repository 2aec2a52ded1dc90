/*
 * Manages the app's agent record through a static cache, shared by all instances, that holds the
 * first stored agent; most methods change that cached object and then persist it. Login-related
 * methods set the login type, register the agent with TaskExecutionManager, clear the
 * force-online-login flag and pass the token to CrashReporter. Other methods check workspace
 * prefixes, stamp the active-to-work date and hour, store the last geocoordinates and decide
 * whether automatic sync or tracking is allowed. releaseAgent or deleteAll clears the cache, so
 * the next getCurrentAgent reads from storage again.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.crashreport.core.CrashReporter;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.dao.AgentDAO;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Idiom;
import com.cyvavik.umovandroid.model.LoginSettings;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.util.ValidateUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AgentService extends CrudService<Agent> {

    /**
     * Static, so every AgentService instance sees the same cached agent. A null value means the
     * next getCurrentAgent reloads it.
     */
    private static Agent cachedAgent = null;
    /**
     * Process-wide login flag, kept apart from the cached agent and changed only through
     * setAgentLogged.
     */
    private static boolean agentLogged = false;
    private PhoneParametersService phoneParametersService;

    public AgentService(Context context) {
        super(new AgentDAO(context));
        phoneParametersService = new PhoneParametersService(getContext());
    }

    public static void setAgentLogged(boolean agentLogged) {
        AgentService.agentLogged = agentLogged;
    }

    public static boolean isAgentLogged() {
        return agentLogged;
    }

    /**
     * Loads lazily. When nothing is stored it caches a new, unsaved Agent, which stays cached
     * until releaseAgent or deleteAll, so an agent saved later by other code is not seen before
     * then. With several stored agents, only the first in query order is used.
     */
    public synchronized Agent getCurrentAgent() {
        if (cachedAgent == null) {
            DataResult<Agent> result = this.retrieveAll();
            List<Agent> agentList = result.getQueryResult();
            if (agentList.isEmpty()) {
                cachedAgent = new Agent();
            } else {
                cachedAgent = agentList.get(0);
            }
        }
        return cachedAgent;
    }

    public void releaseAgent() {
        cachedAgent = null;
    }

    public boolean thereIsAgentOnApp() {
        return getRecordsCount() > 0;
    }

    /**
     * The cache is cleared before deleting, so the next getCurrentAgent does not return a deleted
     * agent.
     */
    @Override
    public DataResult<Agent> deleteAll() {
        releaseAgent();
        return super.deleteAll();
    }

    public boolean isStemacEnvironment() {
        return isEnvironment("northwind");
    }

    public boolean isNfeDemoEnvironment() {
        return isEnvironment("nfedemo");
    }

    public boolean isCertelEnvironment() {
        return isEnvironment("contoso");
    }

    public boolean isSgeEnvironment() {
        return isEnvironment("fabrikam");
    }

    public boolean isColepavEnvironment() {
        return isEnvironment("tailspin");
    }

    public boolean isPavmixEnvironment() {
        return isEnvironment("wingtip");
    }

    public boolean isSshampooEnvironment() {
        return isEnvironment("adventureworks") || isEnvironment("adventuredev");
    }

    public boolean isPlimorLogisticaEnvironment() {
        return isEnvironment("litware") || isEnvironment("homolitware");
    }

    /**
     * Checks the second element of getLoginAndWorkspace for a lowercase prefix match: a workspace
     * "Northwind2" becomes "northwind2", which starts with "northwind". An empty or null login
     * gives false without reading the workspace.
     */
    private boolean isEnvironment(String environment) {
        Agent agent = getCurrentAgent();
        if (!TextUtils.isEmpty(agent.getLogin()) && (agent.getLoginAndWorkspace()[1].toLowerCase(Locale.ROOT).startsWith(environment))) {
            return true;
        }
        return false;
    }

    /**
     * Only builds the agent; nothing is saved. When the settings flag is on, the email is both the
     * login and the alternative identifier and the username argument is unused. When it is off,
     * the username is the login and the name is the alternative identifier.
     */
    public Agent createNewAgentToRegister(String name, String username, String password, String persistEmail, String idd, String ddd,
                                          String persistPhone, String enterprise, Idiom idiom, boolean rememberPassword) {
        SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(getContext());
        boolean emailAsLoginOnSignUp = settingsPropertiesService.getSettingsProperties().isUseEmailAsLoginAndAlternativeIdentifierOnSignUp();

        Agent agent = new Agent();
        agent.setName(name);
        if (emailAsLoginOnSignUp) {
            agent.setLogin(persistEmail);
            agent.setAlternativeIdentifier(persistEmail);
        } else {
            agent.setLogin(username);
            agent.setAlternativeIdentifier(name);//nome do usuário que está se cadastrando
        }
        agent.setPassword(password);
        agent.setEmail(persistEmail);
        agent.setIdd(idd);
        agent.setDdd(ddd);
        agent.setPhone(persistPhone);
        agent.setEnterprise(enterprise);
        agent.setMobileUser(true);
        agent.setBiUser(false);
        agent.setCenterwebUser(false);
        agent.setCenterwebUserRole("O");
        agent.setIdiom(idiom);
        agent.setMemorizePassword(rememberPassword);//registrar as informações de Login do agent, significa memorizar o password

        return agent;
    }

    /**
     * Changes the cached agent and saves it. The date and the hour are both parsed from the same
     * internal-format string.
     */
    public void updateToFieldsOfActiveToWork(boolean isActiveToWork, String locationDateAndTime) {
        Agent agent = getCurrentAgent();
        agent.setActiveToWork(isActiveToWork);
        agent.setLastDateSituation(getLastDateSituation(locationDateAndTime));
        agent.setLastHourSituation(getLastHourSituation(locationDateAndTime));
        this.update(agent);
    }

    /**
     * Parses the internal-format string and formats it with the flags true, false.
     * getLastHourSituation does the same with false, true, so the two methods differ only in those
     * flags.
     */
    protected String getLastDateSituation(String locationDateAndTime) {
        DateFormatter dateFormatter = new DateFormatter();
        Date locationDateAndTimeDate = dateFormatter.convertStringInternalFormatToDateAndTime(locationDateAndTime);
        return dateFormatter.convertDateToStringDBFormat(locationDateAndTimeDate, true, false);
    }

    protected String getLastHourSituation(String locationDateAndTime){
        DateFormatter dateFormatter = new DateFormatter();
        Date locationDateAndTimeDate = dateFormatter.convertStringInternalFormatToDateAndTime(locationDateAndTime);
        return dateFormatter.convertDateToStringDBFormat(locationDateAndTimeDate, false, true);
    }

    public void setAgentAsRealUserAfterFinalizeProfileActivityTask(Agent currentAgent, String newAgentName, String newAgentUsername, String password) {
        currentAgent.setName(newAgentName);
        // The login is the new username and the current workspace joined by a dot, so "user" and
        // "ws" give "user.ws".
        String login = newAgentUsername + "." + currentAgent.getWorkspace();
        setAgentAsRealUser(currentAgent, login, password);
    }

    public void setAgentAsRealUser(Agent currentAgent, String login, String password) {
        currentAgent.setLogin(login);
        currentAgent.setPassword(password);
        currentAgent.setLoginType(LoginType.USER_WORKSPACE_PASSWORD);

        setAgent(currentAgent);
    }

    public void setAgentAsVisitor(Agent agent) {
        agent.setLoginType(LoginType.VISITOR);
        agent.setName(getContext().getResources().getString(R.string.visitor));

        setAgent(agent);
    }

    /**
     * First the agent becomes current in TaskExecutionManager, then it is created or updated in
     * storage, then the force-online-next-login flag is cleared. Any exception from
     * CrashReporter.setUserToken is swallowed and never reaches the caller.
     */
    private void setAgent(Agent agent) {
        TaskExecutionManager.getInstance().setCurrentAgent(agent);
        this.createOrUpdate(agent);

        MobileParametersService mobileParametersService = new MobileParametersService(getContext());
        mobileParametersService.forceNextLoginOnline(false);

        try {
            CrashReporter.setUserToken(agent.getToken());
        } catch (Exception e) {
        }
    }

    /**
     * Converte os atributos antigos de Agent (loginMode e visitor) para o LoginType.
     */
    public void convertOldAttributesToLoginType() {
        LoginService loginService = this.getServiceProvider().getService(LoginService.class);
        LoginSettings loginSettings = loginService.getLoginSettings();

        Agent agent = this.getCurrentAgent();
        // Nothing changes when the agent has no login, as with the empty agent that is cached when
        // none is stored.
        if (agent != null && !TextUtils.isEmpty(agent.getLogin())) {
            // Precedence: Facebook login mode wins; then the setting that skips the login screen
            // gives AUTOMATIC; then the visitor flag gives VISITOR; then two-step SMS gives
            // USER_WORKSPACE_SMS; otherwise USER_WORKSPACE_PASSWORD is used.
            if (agent.getLoginMode() == Agent.LOGIN_MODE_FACEBOOK) {
                agent.setLoginType(LoginType.FACEBOOK);
            } else {
                if (loginSettings.getNotShowLoginScreen()) {
                    agent.setLoginType(LoginType.AUTOMATIC);
                } else {
                    if (agent.isVisitor()) {
                        agent.setLoginType(LoginType.VISITOR);
                    } else {
                        if (loginSettings.getTwoStepsSMSAuthentication()) {
                            agent.setLoginType(LoginType.USER_WORKSPACE_SMS);
                        } else {
                            agent.setLoginType(LoginType.USER_WORKSPACE_PASSWORD);
                        }
                    }
                }
            }

            // After mapping, the old fields are reset to their defaults and the agent is saved
            // with its new login type.
            agent.setVisitor(false);
            agent.setLoginMode(Agent.LOGIN_MODE_DEFAULT);

            this.update(agent);
        }
    }

    public void updateLastCapturedGeocoordinatesOnAgent(Location location, UMovUtils uMovUtils) {
        // Coordinates are stored only for a location that is not mocked and has enough precision.
        // Accuracy is first rounded to whole meters, so 12.6 becomes 13.
        boolean isUsingMockLocation = ValidateUtils.instance.isUsingMockLocation(location, phoneParametersService);
        int locationAccuracy = Math.round(location.getAccuracy());

        if (!isUsingMockLocation && uMovUtils.geocoordinateHasMinimalPrecision(locationAccuracy)) {
            Agent agent = getCurrentAgent();
            agent.setLastCapturedLatitude(String.valueOf(location.getLatitude()));
            agent.setLastCapturedLongitude(String.valueOf(location.getLongitude()));
            // The capture time is the device's current time, not the location's own timestamp.
            agent.setLastDateAndTimeGeocoordinatesCapture(new DateFormatter().convertDateAndTimeToStringInternalFormat(new Date()));
            update(agent);
        }
    }

    /**
     * Clears the stored password and token, forces the next login to go online, and sets the
     * system change-password parameter to "0", saving both records.
     */
    public void prepapreDataAfterChangePassword() {
        Agent loggedAgent = this.getCurrentAgent();

        loggedAgent.setPassword("");
        loggedAgent.setToken("");

        this.update(loggedAgent);

        //houve mudança no password, então define que o próximo login será Online
        MobileParametersService mobileParametersService = new MobileParametersService(getContext());
        mobileParametersService.forceNextLoginOnline(true);

        SystemParametersService systemParametersService = new SystemParametersService(getContext());
        SystemParameters systemParameters = systemParametersService.getSystemParameters();
        systemParameters.setChangePassword("0");
        systemParametersService.update(systemParameters);
    }

    /**
     * Allowed by default. Only when the system parameter limits sync to active agents does the
     * cached agent's active-to-work flag decide. agentCanGetGeocoordinatesFromTracking applies the
     * same rule with its own parameter.
     */
    public boolean agentCanDoAutomaticSync(SystemParameters systemParameters){
        boolean hasPermission = true;

        if (systemParameters.isOnlyDoAutomaticSyncWhenAgentIsActiveToWork()) {
            hasPermission = getCurrentAgent().isActiveToWork();
        }

        return hasPermission;
    }

    public boolean agentCanGetGeocoordinatesFromTracking(SystemParameters systemParameters){
        boolean hasPermission = true;

        if (systemParameters.isOnlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork()) {
            hasPermission = getCurrentAgent().isActiveToWork();
        }

        return hasPermission;
    }

}
