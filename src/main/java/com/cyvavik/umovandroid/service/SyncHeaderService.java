/*
 * Builds the SyncHeader sent with a sync request. The overload without credentials reads the
 * current agent and uses token authentication when the agent has a non-empty token, and login and
 * password otherwise. Both paths start from shared defaults: current time, verbas and sync counter
 * from the shared counter service, package size, compression flag, device id, partner id,
 * compilation name and battery level.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.util.UMovUtils;

public class SyncHeaderService extends Service {

    private PhoneParametersService phoneParametersService;


    public SyncHeaderService(Context context) {
        super(context);
        this.phoneParametersService = new PhoneParametersService(context);
    }

    private boolean isAuthenticationByToken(String token) {
        // Null and empty tokens both count as no token.
        return !TextUtils.isEmpty(token) ? true : false;
    }

    public SyncHeader createHeader(int stat, boolean syncMustSendData) {
        AgentService agentService = this.getServiceProvider().getService(AgentService.class);
        Agent currentAgent = agentService.getCurrentAgent();
        // Example: with no current agent, login, password and token are all empty strings, so the
        // login and password overload runs with empty values.
        String login = currentAgent ==  null ? "" : currentAgent.getLogin();
        String password = currentAgent == null ? "" : currentAgent.getPassword();
        String token = currentAgent == null ? "" : currentAgent.getToken();


        return this.isAuthenticationByToken(token) ?
                this.createHeader(stat,  token, syncMustSendData) :
                this.createHeader(stat, login, password, syncMustSendData);
    }

    public SyncHeader createHeader(int stat, String login, String password, boolean syncMustSendData) {
        SystemParametersService service = this.getServiceProvider().getService(SystemParametersService.class);
        SystemParameters systemParameters = service.getSystemParameters();

        SyncHeader syncHeader = this.createHeaderWithDefaultValues();
        syncHeader.setLogin(login);
        syncHeader.setPassword(password);
        syncHeader.setStat(stat);
        syncHeader.setSyncMustSendData(syncMustSendData);
        // In login mode the SSO token is sent empty; token mode instead sends empty login and
        // password.
        syncHeader.setSsoToken("");
        return syncHeader;
    }

    public SyncHeader createHeader(int stat, String token, boolean syncMustSendData) {
        SyncHeader syncHeader = this.createHeaderWithDefaultValues();
        syncHeader.setLogin("");
        syncHeader.setPassword("");
        syncHeader.setStat(stat);
        syncHeader.setSyncMustSendData(syncMustSendData);
        syncHeader.setSsoToken(token);
        return syncHeader;
    }

    private SyncHeader createHeaderWithDefaultValues() {
        SystemParametersService service = this.getServiceProvider().getService(SystemParametersService.class);
        SystemParameters systemParameters = service.getSystemParameters();

        SettingsPropertiesService settingsPropertiesService = this.getServiceProvider().getService(SettingsPropertiesService.class);
        SettingsProperties settingsProperties = settingsPropertiesService.getSettingsProperties();

        final String CURRENT_TIME = UMovUtils.getCurrentTime();

        SyncHeader syncHeader = new SyncHeader();
        syncHeader.setDateAndTime(CURRENT_TIME);
        // Verbas and the sync counter come from the shared instance, and that call also refreshes
        // the instance's context.
        syncHeader.setVerbas(SyncCounterAndVerbasService.getInstance(this.getContext()).getVerbas());
        syncHeader.setPackageSize(this.getSizePackageSyncByContext(systemParameters));

        syncHeader.setSyncCounter(SyncCounterAndVerbasService.getInstance(this.getContext()).getSyncCounter());
        syncHeader.setDataCompressionEnable(systemParameters.isDataCompressionEnable());
        syncHeader.setDeviceId(this.phoneParametersService.getDeviceId());
        // Device id validation is requested in both authentication modes.
        syncHeader.setMustValidateDeviceId(true);
        syncHeader.setPartnerId(settingsProperties.getPartnerId());
        syncHeader.setCompilationName(settingsProperties.getCompilation());
        syncHeader.setBatteryLevel(this.phoneParametersService.retrievePhoneBateryLevel());

        return syncHeader;
    }

    protected int getSizePackageSyncByContext(SystemParameters systemParameters) {
        int sizePackageSync = systemParameters.getSizePackageSync();

        // On low-profile devices the configured package size is halved with integer division.
        // Example: 25 becomes 12.
        if (this.phoneParametersService.isLowProfile())
            sizePackageSync /= 2;

        return sizePackageSync;
    }

}
