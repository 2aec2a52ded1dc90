/*
 * Logs in by running a foreground sync with the current agent's token and, on success, chains to
 * the post-login action with the sync flag set. The optional listener is notified before that next
 * action is set. This lets the calling login action update the stored agent once the sync has
 * succeeded. When the sync reports a device change, the user is asked to confirm. A confirmation
 * restarts this action on a copy of the login that skips device validation.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;

import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.DeviceChangedStatus;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.SyncHeaderService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.type.ActionMessageType;

/**
 * Using this class for login requests will execute a login with sync.
 * Supply a {@link LoginWithSyncListener} to get notified when the sync has
 * been successfully completed and the login procedure can be finished.
 */
public class ActionDoLoginWithSync extends LinkedAction {
	
	private Login login;
	/**
	 * Null when built with the two-argument constructor; the success branch checks for that before
	 * calling it.
	 */
	private LoginWithSyncListener listener;
	
	public interface LoginWithSyncListener {
		public void onSuccessfulLoginWithSync();
	}
	
	public ActionDoLoginWithSync(Activity activity, Login login) {
		super(activity);
		this.login = login;
	}
	
	public ActionDoLoginWithSync(Activity activity, Login login, LoginWithSyncListener listener) {
		this(activity, login);
		this.listener = listener;
	}
	
	@Override
	public void doAction() {
		SyncHeaderService headerService = new SyncHeaderService(getActivity());
		AgentService agentService = new AgentService(getActivity());
		SyncHeader header;
		
		// The current agent must already exist, since its token goes into the sync header.
		header = headerService.createHeader(0, agentService.getCurrentAgent().getToken(), true);
		// Device validation follows the login; only the retry created after a confirmed device
		// change turns it off.
		header.setMustValidateDeviceId(login.mustValidateDevice());
		
		new ForegroundSyncController(getActivity(), getProcessingDialog(), header, login.getSyncOptions(), new SyncListener() {
			
			@Override
			public void onSyncEnd(final boolean ok, final SyncResult result, boolean retried) {
				runAndCheckResult(new Runnable() {
					
					@Override
					public void run() {
						if (ok) {
							// The device-change check comes before the status check, so a detected
							// change asks for confirmation even when the status would otherwise
							// count as OK.
							if (result.getDeviceChangedStatus().getStatus() == DeviceChangedStatus.Status.DEVICE_CHANGED_DETECTED) {
								getResult().setMessage(
									new ActionMessage(null, result.getDeviceChangedStatus().getMessage(), 
									ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
										
										@Override
										public void onMessageDismissed(boolean confirmed) {
											// Declining sets neither a next action nor undo, so
											// the flow stops after the dialog.
											if (confirmed) {
												// coloca para nao validar
												Login loginCopy = login.createCopy();

												// The copy is changed rather than the original, so
												// only the retry skips device validation.
												loginCopy.setValidateDevice(false);
												
												// The same listener is handed on so the retry still
												// notifies the original caller on success.
												getResult().setNextAction(new ActionDoLoginWithSync(getActivity(), loginCopy, listener));
											}
										}
									})
								);
							} else if (result.isStatusOk()) {
								// The caller is notified before the next action is chained.
								if (listener != null) {
									listener.onSuccessfulLoginWithSync();
								}
								
								getResult().setNextAction(
									new ActionAfterLoginSuccessful(
										getActivity(),
										new AgentService(
											getActivity())
												.getCurrentAgent(), true,
												login.getLoginType()
									)
								);
							} else {
								// A non-OK status or a failed sync undoes the login without a
								// message of its own.
								getResult().setUndo(true);
							}
						} else {
							getResult().setUndo(true);
						}
					}
				});
			}
			
			@Override
			public void onSyncBegin() {
				
			}
	
			@Override
			public String getDataOnlineQuery() {
				return null;
			}
	
			@Override
			public ActionBehavior getActionBehavior() {
				return null;
			}
		}).sync();
	}
	
	@Override
	public void undoAction() {
		
	}
	
	@Override
	public void saveStateForRestore() {
		
	}
}
