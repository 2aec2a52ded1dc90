/*
 * Runs a payment page in a WebView. The page URL comes from EXTRA_DO_PAYMENT_URL and the return
 * schema from EXTRA_URL_SCHEMA. When the page navigates to a URL starting with that schema, the
 * URL is decoded as ISO-8859-1 and handed to ActionProcessPaymentResult; other URLs load in the
 * same view. The back action, labelled with the payment-cancel string, runs
 * ActionBackFromWebPayment, and a chrome client hides the loading indicator at full progress.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBackFromWebPayment;
import com.cyvavik.umovandroid.action.ActionProcessPaymentResult;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.net.URLDecoder;

public class ActivityDoPaymentWebview extends TTActionBarActivity {

    public static final String EXTRA_DO_PAYMENT_URL = "EXTRA_DO_PAYMENT_URL";
    public static final String EXTRA_URL_SCHEMA = "EXTRA_URL_SCHEMA";
    /**
     * Read from the intent in onCreateBusiness. The caller must supply it, because the client
     * calls url.startsWith(schema) and that throws on null.
     */
    private String schema;

    public ActivityDoPaymentWebview() {
        super(false, true);
    }

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_payment_hub_service);
        // The screen shows its back button or loading indicator in the action bar's custom view.
        getSupportActionBar().setCustomView(R.layout.action_bar_custom_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setBackAction(getString(R.string.paymentCancel), new ActionBackFromWebPayment(this));

        // The schema is read before the WebView is configured and loaded, so it is set before any
        // navigation callback checks it.
        schema = getIntent().getStringExtra(EXTRA_URL_SCHEMA);
        String paymentURL = getIntent().getStringExtra(EXTRA_DO_PAYMENT_URL);

        WebView webView = (WebView) findViewById(R.id.paymentHubServiceWebview);

        UMovUtils mUMovUtils = new UMovUtils(this);
        // The payment client is installed before loadUrl so that every navigation, the first one
        // included, is checked against the schema.
        mUMovUtils.addSettingsOnWebView(webView, new PaymentWebViewClient(), getWebChromeClient());

        webView.loadUrl(paymentURL);
    }

    private WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    try {
                        // The indicator is hidden only at progress 100, and a missing custom view
                        // or loadingContent view is silently ignored.
                        getSupportActionBar().getCustomView().findViewById(R.id.loadingContent).setVisibility(View.GONE);
                    } catch (Exception err) {
                    }
                }
            }
        };
    }

    class PaymentWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(schema)) {
                try {
                    // Percent escapes and plus signs are decoded, so "...?status=paid%20now+ok"
                    // reaches the action as "...?status=paid now ok".
                    url = URLDecoder.decode(url, "ISO-8859-1");
                    ActionProcessPaymentResult actionProcessPaymentResult = new ActionProcessPaymentResult(ActivityDoPaymentWebview.this, url);
                    actionProcessPaymentResult.execute();
                } catch (Exception err) {
                }
                // Schema URLs are always consumed, even when decoding or the action throws and the
                // catch swallows the error.
                return true;
            }
            // Non-schema URLs stay inside this WebView, and returning true marks the load as
            // handled.
            view.loadUrl(url);
            return true;
        }
    }

}
