/*
 * Wraps the Fenvilix push library behind a lazily created singleton. Callers subscribe the device
 * and register a local broadcast receiver; when a registration result arrives carrying device
 * info, the receiver sets tags for the notification setting, workspace, agent id and environment.
 * The receiver only hears results after registerFenviLixBroadcastReceiver has been called. Every
 * library call is wrapped so that failures are printed rather than thrown.
 */
package com.cyvavik.umovandroid.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import br.com.fenvilix.Fenvilix;
import br.com.fenvilix.FenvilixDeviceInfo;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.model.SystemParameters;

public class FenviLixService {

	private BroadcastReceiver receiver;
	private static FenviLixService instance;
	private Context context;

	/**
	 * Not synchronized. The context passed on the first call is kept for the life of the
	 * singleton, and contexts passed later are ignored.
	 */
	public static FenviLixService getInstance(Context context){
		if (instance == null) {
			instance = new FenviLixService(context);
		}
		return instance;
	}

	private FenviLixService(Context context){
		this.context = context;
		
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if(intent.getAction().equals("action.REGISTRATION_RESULT")) {
					try{
						FenvilixDeviceInfo deviceInfo =  intent.getParcelableExtra("extra.EXTRA_DEVICE_INFO");
						
						// A result without device info leaves the tags unchanged.
						if (deviceInfo != null) {
							setTags();
						}
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		};
	}

	public void registerFenviLixBroadcastReceiver() {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("action.REGISTRATION_RESULT"));
	}
	
	public void enableFenviLix() {
		try {
			Fenvilix.subscribe(this.context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setTags(){
		SystemParametersService systemParametersService = new SystemParametersService(context);
		SystemParameters systemParameters = systemParametersService.getSystemParameters();
		
		SettingsPropertiesService sps = new SettingsPropertiesService(this.context);
		SettingsProperties settingsProperties = sps.getSettingsProperties();
		
		AgentService as = new AgentService(context);
		Agent currentAgent = as.getCurrentAgent();
		
		try{
			// Tags are set in this order. An exception on any one, such as from a null current
			// agent, skips the rest.
			Fenvilix.setTag(this.context, "receiveNotifications",systemParameters.isEnablePushNotification());
			// Index 1 of the login-and-workspace array is sent as the workspace.
			Fenvilix.setTag(this.context, "workspace", currentAgent.getLoginAndWorkspace()[1]);
			Fenvilix.setTag(this.context, "agentId", String.valueOf(currentAgent.getCentralId()));
			Fenvilix.setTag(this.context, "environment", settingsProperties.getEnvironment());
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Only turns the receiveNotifications tag off; the subscription and the other tags are left as
	 * they are.
	 */
	public void stopReceivePushNotification(){
		try {
			Fenvilix.setTag(this.context, "receiveNotifications",false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
