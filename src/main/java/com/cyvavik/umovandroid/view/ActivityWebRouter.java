/*
 * Shows a web router page inside a WebView and passes its result back to the app. onCreateBusiness
 * reads the router URL from the intent and takes the routing data from TaskExecutionManager, then
 * loadWebRouter resets the error state and installs a WebViewClient bound to that data. When a
 * page on the router's origin finishes loading without an error, the client hands the data to the
 * page's setRoutingParameters script. URLs on the app's own scheme are decoded and passed to
 * ActionProcessWebRouterResult. A main-frame load error swaps the WebView for an error panel whose
 * try-again link starts the flow over.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionProcessWebRouterResult;
import com.cyvavik.umovandroid.action.ActionShowWebRouter;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.net.URLDecoder;

/**
 * Activity used to show the web router as an integrated view.
 *
 */
public class ActivityWebRouter extends TTActionBarActivity {
	/** Key used to send the url of the web router to the activity. */
	public static final String EXTRA_WEBROUTER_URL = "webRouterUrl";
	private WebView webView;
	private LinearLayout errorPageContainer;
	private CustomTheme customTheme;
	/**
	 * Set by onReceivedError and cleared at the start of each loadWebRouter; while true,
	 * onPageFinished neither hides the error panel nor injects parameters.
	 */
	private boolean webRouterReceivedError;
	private SettingsPropertiesService settingsPropertiesService;
	/**
	 * Holds the URL of the current load; isWebRouterOrigin compares pages against it. It is set
	 * only in loadWebRouter, not by the local variable in onCreateBusiness.
	 */
	private String webRouterUrl;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cyvavik.umovandroid.view.lib.TTActionBarActivity#onCreateBusiness(android.os.Bundle)
	 */
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webrouter);
		Intent intent = getIntent();

		String webRouterUrl = intent.getStringExtra(EXTRA_WEBROUTER_URL);
		String webRouterData = TaskExecutionManager.getInstance().getWebRouterData();
		// Clears the shared router data after reading it, so each opening of this screen uses the
		// data only once.
		TaskExecutionManager.getInstance().setWebRouterData(null);

		// Customize ActionBar's back button.
		setBackAction(LanguageService.getValue(this, "general.router"), new ActionBack(this));

		customTheme = new CustomThemeService(this).getCustomTheme();

		settingsPropertiesService = new SettingsPropertiesService(this);

		webView = (WebView) findViewById(R.id.webRouterWebView);

		errorPageContainer = (LinearLayout) findViewById(R.id.errorPageContainer);

		TextView tryAgainLink = (TextView) findViewById(R.id.webRouterTryAgain);
		tryAgainLink.setTextColor(customTheme.getComponentsPrimaryColor());
		tryAgainLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Try again runs the whole show-router action again instead of reloading this
				// WebView directly.
				new ActionShowWebRouter(ActivityWebRouter.this).execute();
			}
		});

		loadWebRouter(webRouterUrl, webRouterData);
	}

	private String getSchema() {
		return settingsPropertiesService.getSettingsProperties().getCompilation().toLowerCase() + "://";
	}

	private boolean isWebRouterOrigin(String url) {
		if (url == null || webRouterUrl == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri router = Uri.parse(webRouterUrl);
		return page.getScheme() != null && page.getScheme().equalsIgnoreCase(router.getScheme())
				&& String.valueOf(page.getHost()).equalsIgnoreCase(String.valueOf(router.getHost()))
				&& page.getPort() == router.getPort();
	}

	/**
	 * Loads the web router url to the WebView component.
	 * 
	 * @param url
	 *            The web router url.
	 * @param routingParameters
	 *            The parameters used to create the route.
	 */
	public void loadWebRouter(String url, String routingParameters) {

		webRouterReceivedError = false;
		webRouterUrl = url;
		webView.loadUrl("");
		webView.setVisibility(View.VISIBLE);
		errorPageContainer.setVisibility(View.GONE);

		// The client is rebuilt on every load, so the routing parameters it captures always belong
		// to this load.
		new UMovUtils(this).addSettingsOnWebView(webView, getWebViewClient(routingParameters), new WebChromeClient());
		webView.loadUrl(url);
	}

	/**
	 * Returns a WebViewClient used to load external url's and report errors.
	 * 
	 * @param routingParameters
	 *            Parameters used to create the route.
	 * @return A WebViewClient object for the web router.
	 */
	private WebViewClient getWebViewClient(final String routingParameters) {
		return new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!webRouterReceivedError) {
					errorPageContainer.setVisibility(View.GONE);
					if (isWebRouterOrigin(url)) {
						// The parameters are inserted into the script call as they are, so they
						// must already be a valid JavaScript expression.
						view.loadUrl("javascript:setRoutingParameters(" + routingParameters + ");");
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);

				// Errors in subresources such as images or scripts are ignored; only a failed main
				// page shows the error panel.
				if (!request.isForMainFrame()) {
					return;
				}

				webRouterReceivedError = true;

				webView.setVisibility(View.GONE);
				errorPageContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(getSchema())) {
					try {
						// A URL on the app's scheme carries the router's result. It is decoded as
						// ISO-8859-1, and any failure while decoding or processing is dropped
						// silently.
						String webRouterResultString = URLDecoder.decode(url, "ISO-8859-1");
						(new ActionProcessWebRouterResult(ActivityWebRouter.this, webRouterResultString)).execute();
					} catch (Exception e) {
						// Do nothing
					}
				} else {
					view.loadUrl(url);
				}

				// Returning true keeps the WebView from loading these URLs by itself, since both
				// branches have already handled them.
				return true;
			}
		};
	}
}
