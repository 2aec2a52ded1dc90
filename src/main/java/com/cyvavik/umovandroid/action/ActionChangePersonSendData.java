/*
 * Runs a sync before the logged-in person changes, then opens the person-change login. The
 * listener does its work only in onSyncEnd, which, through runAndCheckResult, opens
 * ActionActivityLoginChangePerson either as a plain logoff or with the workspace, user and
 * password given to the constructor. A failed sync shows a translated message and does not change
 * the person.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.sync.SyncListener;

public class ActionChangePersonSendData extends ActionSync {

	private static final long serialVersionUID = 1L;
	/**
	 * workspace, user and password are only forwarded to the login action, and only when
	 * onlyLogoff is false.
	 */
	private String workspace;
	private String user;
	private String password;
	private boolean onlyLogoff;

	public ActionChangePersonSendData(Activity activity, String workspace, String user, String password, boolean onlyLogoff) {
		super(activity, false, 21, true);
		this.workspace = workspace;
		this.user = user;
		this.password = password;
		this.onlyLogoff = onlyLogoff;
	}

	@Override
	protected SyncListener getSyncListener() {
		// Every other listener method does nothing or returns null; only onSyncEnd acts.
		return new SyncListener() {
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

			@Override
			public void onSyncEnd(final boolean ok,
					final SyncResult result, boolean serviceMessageShown) {

				ActionChangePersonSendData.this
						.runAndCheckResult(new Runnable() {

							@Override
							public void run() {
								// Both the ok flag and the result status must pass; when ok is
								// false, result is never read, so a null result is tolerated only
								// in that case.
								if (ok && result.isStatusOk()) {
									// A logoff ignores the stored credentials and opens the login
									// with only the activity and false.
									if (ActionChangePersonSendData.this.onlyLogoff) {
										ActionChangePersonSendData.this
												.executeProxyAction(new ActionActivityLoginChangePerson(
														ActionChangePersonSendData.this
																.getActivity(),
														false));
									} else {
										ActionChangePersonSendData.this
												.executeProxyAction(new ActionActivityLoginChangePerson(
														ActionChangePersonSendData.this
																.getActivity(),
														false, workspace, user, password, false));
									}
								} else {
									// Any failure, whether ok is false or the status is not ok,
									// shows the same message.
									ActionChangePersonSendData.this
											.showMessage(LanguageService.getValue(
													ActionChangePersonSendData.this
															.getActivity(),
													"translateresponse.0"));
								}
							}
						});
			}
		};
	}
}
