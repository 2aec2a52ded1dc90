/*
 * Shows a remotely loaded panel page in a WebView and falls back to an error view with a retry
 * link when the page itself fails to load. onCreateBusiness binds the views, installs a
 * WebViewClient whose error handler swaps the WebView for the error container, and starts
 * ActionLoadDataManagementPanel. The retry link runs the same load path, which first makes the
 * WebView visible again. loadManagementPanel does nothing but hand a URL to the WebView. The Back
 * key walks the WebView history before closing the screen.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.KeyEvent;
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
import com.cyvavik.umovandroid.action.ActionLoadDataManagementPanel;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ActivityManagementPanel extends TTActionBarActivity {

	private WebView webView;
	private LinearLayout errorPageContainer;
	private UMovUtils uMovUtils;
	
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_management_panel);

		setBackAction(getString(R.string.managementPanel), new ActionBack(this));

		webView = (WebView) findViewById(R.id.managementPanelWebView);
		errorPageContainer = (LinearLayout) findViewById(R.id.errorPageContainer);

		// add settings
		uMovUtils = new UMovUtils(this);
		// The client built by getWebViewClient is what links page-load failures to the error
		// container; the WebChromeClient is a plain default instance.
		uMovUtils.addSettingsOnWebView(webView, getWebViewClient(), new WebChromeClient(), false);
		
		TextView managementPanelTryAgain = (TextView) findViewById(R.id.managementPanelTryAgain);
		managementPanelTryAgain.setTextColor(new CustomThemeService(this).getCustomTheme().getComponentsPrimaryColor());
		
		managementPanelTryAgain.setOnClickListener(onTryAgainLoadManagementPanel());
		
		// The first load uses the same method as the retry link, so both begin from the same
		// visibility state.
		executeActionToLoadManagementPanel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
	    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
	    	// Back steps through pages opened inside the panel first and closes the screen only
	    	// when there is no history left.
	    	if (webView.canGoBack()) {
		        webView.goBack();
		    } else {
		        // No history left, close the screen
		        finish();
		    }
	    	
	    	// Returning true consumes the Back key, so the superclass never also handles it; every
	    	// other key goes to the superclass.
	    	return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	/* Private Methods */
	
	private View.OnClickListener onTryAgainLoadManagementPanel() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				executeActionToLoadManagementPanel();
			}
		};
	}
	
	private void executeActionToLoadManagementPanel() {
		// Visibility is reset before every load so that an error view left by an earlier failure
		// is hidden when a retry starts.
		webView.setVisibility(View.VISIBLE);
		errorPageContainer.setVisibility(View.GONE);
		
		new ActionLoadDataManagementPanel(this).execute();
	}
	
	public void loadManagementPanel(String url) {
		webView.loadUrl(url);
	}
	
	private WebViewClient getWebViewClient() {
        return new WebViewClient() {
        	
        	// This request-based overload fires for any failing request, including sub-resources,
        	// but only a main-frame failure switches to the error view.
        	@Override
        	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        		super.onReceivedError(view, request, error);
        		if (!request.isForMainFrame()) {
        			return;
        		}
        		
        		// After the history is cleared, canGoBack is false, so the next Back press closes
        		// the screen instead of returning to a page that had loaded before the failure.
        		webView.clearCache(true);
        		webView.clearHistory();
        		webView.setVisibility(View.GONE);
        		errorPageContainer.setVisibility(View.VISIBLE);
        	}
        };
    }
}
