/*
 * Shows one dashboard's web page. ActivityDashboardsNew opens this screen with the Dashboard in
 * the EXTRA_DASHBOARD extra, and its URL is loaded in a WebView set up through UMovUtils. A chrome
 * client hides the action bar's loading indicator when progress reaches 100, and the back action
 * returns to the previous screen.
 */
package com.cyvavik.umovandroid.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.model.Dashboard;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ActivityDashboardNew extends TTActionBarActivity {

    public static final String EXTRA_DASHBOARD = "EXTRA_DASHBOARD";

    public ActivityDashboardNew() {
        super(false, true);
    }

    /**
     * Suppresses lint's warning about enabling JavaScript for this method.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dashboard);
        // The screen shows its back button or loading indicator in the action bar's custom view.
        getSupportActionBar().setCustomView(R.layout.action_bar_custom_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setBackAction(LanguageService.getValue(this, "menu.dashboards"), new ActionBack(ActivityDashboardNew.this));

        // The extra must hold a Dashboard; getUrl is called on it below without a null check.
        Dashboard dashboard = (Dashboard) getIntent().getSerializableExtra(EXTRA_DASHBOARD);

        WebView dashboardWebview = (WebView) findViewById(R.id.dashboardWebview);

        UMovUtils uMovUtils = new UMovUtils(this);
        // No WebViewClient is supplied here, only the chrome client that watches loading progress.
        uMovUtils.addSettingsOnWebView(dashboardWebview, null, getWebChromeClient());

        dashboardWebview.loadUrl(dashboard.getUrl());
    }

    private WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The indicator is hidden only at full progress. Exceptions from a missing custom
                // view or loadingContent view are swallowed, and the indicator then stays visible.
                if (newProgress == 100) {
                    try {
                        getSupportActionBar().getCustomView().findViewById(R.id.loadingContent).setVisibility(View.GONE);
                    } catch (Exception err) {
                    }
                }
            }
        };
    }
}
