package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBackFromWebCreateScheduling;
import com.cyvavik.umovandroid.action.ActionProcessCreateSchedulingResult;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.net.URLDecoder;

public class ActivityCreateSchedulingInWebview extends TTActionBarActivity {

    /**
     * Intent extra key under which the caller passes the page URL to load.
     */
    public static final String CREATE_SCHEDULING_URL = "CREATE_SCHEDULING_URL";
    /**
     * Prefix that marks a URL as the scheduling result instead of a page to load.
     */
    private String schema = "umovme://";

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_scheduling_webview);
        // The screen shows its back button or loading indicator in the action bar's custom view.
        getSupportActionBar().setCustomView(R.layout.action_bar_custom_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setBackAction(LanguageService.getValue(getActivity(), "listTasks.action.includeTask"), new ActionBackFromWebCreateScheduling(this));

        String createSchedulingUrl = getIntent().getStringExtra(CREATE_SCHEDULING_URL);

        WebView webView = (WebView) findViewById(R.id.createSchedulingWebview);

        UMovUtils mUMovUtils = new UMovUtils(this);
        // UMovUtils installs the given client and chrome client on the WebView; it is set up
        // before loadUrl so the first navigation already goes through SchedulingWebViewClient.
        mUMovUtils.addSettingsOnWebView(webView, new SchedulingWebViewClient(), getWebChromeClient());

        webView.loadUrl(createSchedulingUrl);
    }

    private WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only full progress hides the indicator. Any exception, for example a missing
                // custom view or loadingContent view, is swallowed, and the indicator then stays
                // visible.
                if (progress == 100) {
                    try {
                        getSupportActionBar().getCustomView().findViewById(R.id.loadingContent).setVisibility(View.GONE);
                    } catch (Exception err) {
                    }
                }
            }
        };
    }

    class SchedulingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(schema)) {
                try {
                    // If decoding throws, for example on a malformed percent escape, the catch
                    // skips the action, yet the URL is still consumed by returning true.
                    URLDecoder.decode(url, "ISO-8859-1");
                    ActionProcessCreateSchedulingResult actionProcessCreateSchedulingResult = new ActionProcessCreateSchedulingResult(ActivityCreateSchedulingInWebview.this);
                    actionProcessCreateSchedulingResult.execute();
                } catch (Exception err) {
                }
                // Returning true stops the WebView from trying to load the schema URL itself.
                return true;
            }
            // Other URLs are loaded explicitly in this view, and true is returned because the load
            // is already handled.
            view.loadUrl(url);
            return true;
        }
    }

}
