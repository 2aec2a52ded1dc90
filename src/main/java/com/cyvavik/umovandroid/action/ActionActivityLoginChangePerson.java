/*
 * Logs the current person off, or switches to another login, after dealing with unsent and
 * incomplete activity data. At construction it records whether incomplete historicals exist and
 * whether any activity, media or geo-position records wait to be sent. The four has* predicates
 * split those two flags into their four combinations. Any ready-to-send data goes through
 * ActionChangePersonSendData; otherwise local data is cleared and the next login screen or login
 * action runs.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.action.login.ActionDoLogin;
import com.cyvavik.umovandroid.action.login.ActionDoLoginWithFacebookUsingUMovAuthToken;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;

public class ActionActivityLoginChangePerson extends ActionBehavior {

	private String workspace;
	private String user;
	private String password;
	private String facebookToken;
	private boolean onlyLogoff;
	private boolean showConfirmationMessage;
	private boolean thereAreIncompletedHistoricals;
	private boolean thereAreReadyToBeSentHistoricals;
	private LoginService loginService;
	
	public ActionActivityLoginChangePerson(Activity activity, boolean showConfirmationMessage) {
		// Delegates with no credentials and then sets onlyLogoff, which the other constructor
		// leaves false.
		this(activity, showConfirmationMessage, null, null, null, false);
		
		onlyLogoff = true;
	}
	
	public ActionActivityLoginChangePerson(Activity activity, boolean showConfirmationMessage, String workspace, String user, String passwordOrFacebookToken, boolean facebookLogin) {
		super(activity, true);
		
		// One parameter holds either the Facebook token or the password, depending on the flag;
		// the other field stays null.
		if (facebookLogin) {
			this.facebookToken = passwordOrFacebookToken;
		} else {
			password = passwordOrFacebookToken;
		}
		
		this.showConfirmationMessage = showConfirmationMessage;
		this.workspace = workspace;
		this.user = user;
		
		ActivityHistoricalService historicalService = new ActivityHistoricalService(activity);
		ActivityHistoricalReadyToBeSentService readyToBeSentService = new ActivityHistoricalReadyToBeSentService(activity);
		
		thereAreIncompletedHistoricals = historicalService.thereAreActivityHistoricals();
		thereAreReadyToBeSentHistoricals = readyToBeSentService.thereAreActivityHistoricalsToBeSent();
		// Ready-to-send also counts pending media and geo-position records, not only activity
		// historicals.
		thereAreReadyToBeSentHistoricals |= new MediaHistoricalReadyToBeSentService(activity).getRecordsCount() > 0;
		thereAreReadyToBeSentHistoricals |= new GeoPositionHistoricalService(activity).getHistoricalsToSendCount() > 0;
		
		loginService = new LoginService(getActivity());
	}

	@Override
	public void run() {
		// With no confirmation the yes path runs at once.
		if (!showConfirmationMessage) {
			onConfirmMessageYes();
		} else {
			// The second prompt appears only when both flags are false.
			if (hasReadyToBeSentActivityHistoricals() || hasEmptyActivityHistoricals()) {
				showConfirmMessage(LanguageService.getValue(getActivity(), "confirmClearLogin.confirmClearLogin"));
			} else {
				showConfirmMessage(LanguageService.getValue(getActivity(), "confirmClearLogin.confirmClearData"));
			}
		}
	}
	
	@Override
	public void onConfirmMessageYes() {
		// Covers every case with ready-to-send data, with or without incomplete historicals.
		if (hasReadyToBeSentActivityHistoricals() || hasIncompletedAndReadyToBeSentActivityHistoricals()) {
			executeProxyAction(new ActionChangePersonSendData(getActivity(), workspace, user, password, onlyLogoff));
		} else if (hasIncompletedActivityHistoricals() || hasEmptyActivityHistoricals()){
			clearData();
		}
	}

	private void clearData() {
		// Local data is released before any login, so the next login starts with no local data.
		new ClearDataService(getActivity()).releaseForClearData();
		
		if (onlyLogoff) {
			Login createLogin = loginService.createLogin(null, null);
			executeProxyAction(new ActionGoToLoginOrTour(getActivity(), createLogin));
		} else {
			// A null or empty token means a password login, forced online.
			if (TextUtils.isEmpty(facebookToken)) {
				Login login = new Login();
				login.setWorkspace(workspace);
				login.setUser(user);
				login.setPassword(password);
				login.setForceOnlineLogin(true);
				executeProxyAction(new ActionDoLogin(getActivity(), login));
			} else {
				executeProxyAction(new ActionDoLoginWithFacebookUsingUMovAuthToken(getActivity(), null, true, workspace, user, facebookToken));
			}
		}
	}
	
	private boolean hasIncompletedAndReadyToBeSentActivityHistoricals() {
		return thereAreReadyToBeSentHistoricals && thereAreIncompletedHistoricals;
	}
	
	private boolean hasIncompletedActivityHistoricals() {
		return thereAreIncompletedHistoricals && !thereAreReadyToBeSentHistoricals;
	}
	
	private boolean hasReadyToBeSentActivityHistoricals() {
		return thereAreReadyToBeSentHistoricals && !thereAreIncompletedHistoricals;
	}
	
	private boolean hasEmptyActivityHistoricals() {
		return !thereAreReadyToBeSentHistoricals && !thereAreIncompletedHistoricals;
	}
	
}
