/*
 * Opens a URL from a multimedia field, either in an external browser through an ACTION_VIEW intent
 * or in a Chrome custom tab. A feature toggle that forces external opening takes priority.
 * Otherwise, devices below Jelly Bean and URLs that ValidateUtils marks as YouTube-in-app go to
 * the external browser, and all other URLs go to the custom tab.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.cyvavik.umovandroid.component.chromecustomtabs.TTChromeCustomTab;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.util.ValidateUtils;

public class ActionTTMultiMediaURLButton extends LinkedAction {

	private String url;

	public ActionTTMultiMediaURLButton(Activity activity, String url) {
		super(activity, true);

		this.url = url;
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void doAction() {

		FeatureToggleService featureToggleService = new FeatureToggleService(getActivity());		
		
		if (featureToggleService.getFeatureToggle().isForceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser()) {
			openUrlOnExternalBrowser();
		} else {
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) || ValidateUtils.instance.isYoutubeUrlOpenInApp(this.url)) {
				openUrlOnExternalBrowser();
			} else {
				openUrlOnChromeTab();
			}
			
		}
		
	}
	
	private void openUrlOnExternalBrowser() {
		// Only stores the intent on the result rather than starting it here.
		getResult().setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	private void openUrlOnChromeTab() {
		
		final TTChromeCustomTab builder = new TTChromeCustomTab(this.getActivity(), url);
		builder.initialize();
		
		// The tab is initialized on the calling thread, but run is posted to the main looper so it
		// executes on the UI thread whatever thread doAction was called on.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				builder.run();
			}
		});
	}
}
