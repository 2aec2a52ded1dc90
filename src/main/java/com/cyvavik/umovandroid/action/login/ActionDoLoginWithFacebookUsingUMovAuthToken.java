/*
 * Completes a Facebook login with a token from the authentication service, choosing between an
 * online sync, an offline login on stored data and a change-person flow. The online path syncs in
 * the foreground and, on an ok result, either asks to confirm a device change or finishes the
 * login. The offline path may first suggest sending data. Answers return through the yes/no
 * handlers, using the stored confirmation type. Finishing saves the token, records the success,
 * keeps any change-password intent and fires the after-login event, whose doActionFlow opens the
 * tasks or that intent and finishes the activity.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import br.com.alrorel.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.action.ActionActivityLoginChangePerson;
import com.cyvavik.umovandroid.action.ActionExit;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventAfterLogin;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.DeviceChangedStatus;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.DataService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;
import com.cyvavik.umovandroid.service.SyncHeaderService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.type.LoginType;

public class ActionDoLoginWithFacebookUsingUMovAuthToken extends ActionBehavior implements EcaFlowBehavior {

	private SyncOptions syncOptions;
	/**
	 * True forces the online path in run; the sign-up-or-login action sets it when the agent has
	 * no stored login.
	 */
	private boolean onlineLoginOnly;

	private String token;
	private String login;
	private String workspace;
	private AgentService agentService;
	private DataService dataService;
	private MobileParametersService mobileParametersService;
	private SettingsPropertiesService settingsPropertiesService;
	private LoginService loginService;
	private Agent agent;
	/**
	 * Starts false and becomes true only after an ok online sync with an ok status.
	 * onSuccessfulLogin passes its negation, so any other path is recorded as an offline login.
	 */
	private boolean loginWasOnline;
	private Intent intent;

	public ActionDoLoginWithFacebookUsingUMovAuthToken(Activity instance, SyncOptions syncOptions, boolean onlineLoginOnly, String workspace, String login, String token) {
		super(instance, true);

		this.syncOptions = syncOptions;
		this.onlineLoginOnly = onlineLoginOnly;
		this.workspace	= workspace;
		this.login = login;
		this.token = token;
		this.agentService = new AgentService(instance);
		// The current agent is read once at construction, and every later step uses this same
		// object.
		this.agent = agentService.getCurrentAgent();
		this.dataService = new DataService(instance);
		this.mobileParametersService = new MobileParametersService(instance);
		this.settingsPropertiesService = new SettingsPropertiesService(instance);
		this.loginService = new LoginService(instance);
	}

	@Override
	public void run() {

		if (workspaceAreFilled()) {
			// Change-person is chosen only when verbas were reset, the agent already has a token
			// and the stored login differs from the new one. In that case the agent's stored token
			// replaces the received one before it is passed on.
			if (dataService.isResetedVerbas() && !isFirtsLogin() && !isSameUser()) {
				token = agent.getToken();
				executeProxyAction(new ActionActivityLoginChangePerson(getActivity(), true, workspace, login, token, true));
			} else {
				// The online path runs when it is forced or when the verba count is below 1. For
				// example, a count of 0 goes online even for a known user, while a count of 2 with
				// onlineLoginOnly false goes offline.
				if (onlineLoginOnly || (SyncCounterAndVerbasService.getInstance(getContext()).getVerbas() < 1)) {
					doOnlineLoginWithFacebook(true);
				} else {
					doOfflineLoginWithFacebook();
				}
			}
		} else {
			showMessage(LanguageService.getValue(getActivity(), "message.workspaceMustBeFill"));
		}

	}
	private boolean isFirtsLogin() {
		// A first login means an agent exists but has no stored token; a null agent counts as not
		// first.
		return (agent != null && TextUtils.isEmpty(agent.getToken()));
	}

	private boolean workspaceAreFilled() {
		return !TextUtils.isEmpty(workspace);
	}

	private void doOnlineLoginWithFacebook(boolean mustValidateDeviceId) {

		SyncHeaderService headerService = new SyncHeaderService(getActivity());
		// The header carries the current token. mustValidateDeviceId is false only on the re-sync
		// after the user confirms a device change.
		SyncHeader header = headerService.createHeader(0, token, true);

		header.setMustValidateDeviceId(mustValidateDeviceId);

		new ForegroundSyncController(getActivity(), getProcessingDialog(), header, syncOptions, new SyncListener() {

			@Override
			public void onSyncEnd(final boolean ok, final SyncResult syncResult, boolean updated) {
				runAndCheckResult(new Runnable() {
					@Override
					public void run() {
						if (ok) {

							// A detected device change takes precedence and asks for confirmation
							// first. An ok sync whose status is not ok does nothing further here.
							if (syncResult.getDeviceChangedStatus().getStatus() == DeviceChangedStatus.Status.DEVICE_CHANGED_DETECTED) {
								confirmationMessageType = ConfirmationMessageType.CONFIRM_CHANGE_DEVICE;
								showConfirmMessage(syncResult.getDeviceChangedStatus().getMessage());
							} else if (syncResult.isStatusOk()) {
								loginWasOnline = true;
								onSuccessfulLogin();
							}

						} else {
							// A failed sync queues the exit action only when settings hide the
							// login screen; otherwise nothing further happens here.
							exitAppWhenNotExistLoginScreen();
						}
					}
				});
			}

			@Override
			public void onSyncBegin() {

			}

			@Override
			public ActionBehavior getActionBehavior() {
				return ActionDoLoginWithFacebookUsingUMovAuthToken.this;
			}

			@Override
			public String getDataOnlineQuery() {
				return null;
			}
		}).sync();
	}

	/**
	 * Shared by the failed-sync branch. When the login screen is shown, it leaves the result
	 * without a next action.
	 */
	protected void exitAppWhenNotExistLoginScreen() {
		if (settingsPropertiesService.isNotShowLoginScreen()) {
			getResult().setNextAction(new ActionExit(getActivity()));
		}
	}

	private boolean isSameUser() {
		String agentLogin = agent.getLogin();
		// Compares the stored agent login with the composed login, ignoring case; for example,
		// "User.WS" and "user.ws" match.
		if (agentLogin.equalsIgnoreCase(this.login)) return true;
		return false;
	}

	/**
	 * An offline login is allowed only for the same user, who is asked first when the data service
	 * suggests a sync. A different user goes to change-person with the received token.
	 */
	private void doOfflineLoginWithFacebook() {
		if (isSameUser()) {
			DataResult<Void> mustDoSync = new DataService(getActivity()).mustShowSuggestionToSyncOnLogin();

			if (mustDoSync.isOk()) {
				// The type is set before the message is shown, so the yes/no handlers know which
				// question was answered.
				confirmationMessageType = ConfirmationMessageType.CONFIRM_SEND_DATA;
				showConfirmMessage(mustDoSync.getMessage());
			} else {
				onSuccessfulLogin();
			}
		} else {
			executeProxyAction(new ActionActivityLoginChangePerson(getActivity(), true, workspace, login, token, true));
		}
	}

    /**
     * Persists the agent with the token before recording the login. The change-password intent is
     * read before the event fires because doActionFlow, reached through that event, reads it.
     */
    private void onSuccessfulLogin() {
		agent.setToken(token);
    	agentService.createOrUpdate(agent);
		loginService.onLoginSuccess(this.agent, LoginType.FACEBOOK, !loginWasOnline);
		this.intent = this.loginService.getChangePasswordIntent();
		new EcaManager(getActivity()).run(new EcaPlatformEventAfterLogin(this), getActivity());

    }

	@Override
	public void onConfirmMessageYes() {
		// Yes to sending data runs the online sync with device validation. Yes to a device change
		// re-syncs with validation turned off.
		switch (confirmationMessageType) {
			case CONFIRM_SEND_DATA:
				doOnlineLoginWithFacebook(true);
				break;
			case CONFIRM_CHANGE_DEVICE:
				doOnlineLoginWithFacebook(false);
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfirmMessageNo() {
		// No to sending data still completes the login on stored data. No to a device change
		// leaves the login unfinished.
		if (confirmationMessageType == ConfirmationMessageType.CONFIRM_SEND_DATA) {
			onSuccessfulLogin();
		}
	}

	private enum ConfirmationMessageType {
		CONFIRM_SEND_DATA, CONFIRM_CHANGE_DEVICE
	}

	/**
	 * Records which question is on screen; both message paths assign it just before showing their
	 * confirmation.
	 */
	private ConfirmationMessageType confirmationMessageType;

	public Context getContext() {
		return getActivity();
	}

	@Override
	public void doActionFlow(Result result, boolean enabledForExecution) {
		runAndCheckResult(new Runnable() {
			@Override
			public void run() {


				if (intent == null) {
					executeProxyAction(new ActionShowTasks(getActivity()));
				} else {
					getResult().setIntent(intent);
				}
				// The current activity is finished in both cases. The task list runs here as a
				// proxy action rather than being set as the next action.
				getResult().setFinishActivity(true);
			}
		});
	}

	@Override
	public ActionBehavior getAction() {
		return this;
	}
	
}
