/*
 * Asks the user to confirm downloading and installing a helper app, then chains to
 * ActionDownloadApk with the URL and file name given at construction. A null or empty URL produces
 * an error message instead of a prompt.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.ApplicationDownloadType;

public class ActionConfirmDownloadApk extends LinkedAction {

	private String downloadUrl;
	private String apkName;
	private ApplicationDownloadType type;

	public ActionConfirmDownloadApk(Activity activity, String downloadUrl,
			String apkName, ApplicationDownloadType type) {
		super(activity);
		this.downloadUrl = downloadUrl;
		this.apkName = apkName;
		this.type = type;
	}

	@Override
	public void doAction() {
		if (TextUtils.isEmpty(downloadUrl)) {
			getResult().setMessage(
					getActivity().getResources().getString(
							R.string.noUrlToDownloadAPK));
		} else {
			confirmDownloadAndInstall();
		}
	}

	private void confirmDownloadAndInstall() {
		// Picks the prompt by comparing the type id against SCAN, UMOV_PRINTER, SEND_SMS_SERVICE
		// and UMOV_LABEL_PRINTER in that order, and any other type falls through to the barcode
		// scanner text. Some texts come from Android resources and others from LanguageService
		// keys.
		String message = (type.getId() == ApplicationDownloadType.SCAN.getId()) ? getActivity()
				.getResources().getString(R.string.noScanApp)
				: (type.getId() == ApplicationDownloadType.UMOV_PRINTER
						.getId()) ? LanguageService
						.getValue(
								getActivity(),
								"message.downloadumovprinter.wanttodownloadandinstall")
						: (type.getId() == ApplicationDownloadType.SEND_SMS_SERVICE
								.getId()) ? getActivity()
								.getResources()
								.getString(
										R.string.message_downloadsendsmsservice_wanttodownloadandinstall)
								: (type.getId() == ApplicationDownloadType.UMOV_LABEL_PRINTER
										.getId()) ?
								getActivity().getResources().getString(R.string.message_downloaddplprinterapk_wanttodownloadandinstall) :
										LanguageService
										.getValue(getActivity(),
												"message.downloadbarcodescanner.wanttodownloadandinstall");

		// The next action is set only inside the callback, when the user confirms. Declining
		// leaves the result without a next action.
		getResult().setMessage(
				new ActionMessage("", message, ActionMessageType.CONFIRMATION,
						new ActionMessage.ActionMessageCallback() {
							@Override
							public void onMessageDismissed(boolean confirm) {
								if (confirm) {
									getResult()
											.setNextAction(
													new ActionDownloadApk(
															getActivity(),
															downloadUrl,
															apkName));
								}
							}
						}));
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void saveStateForRestore() {

	}
}
