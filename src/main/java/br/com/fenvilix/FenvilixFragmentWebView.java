/*
 * Creates a WebView in code, with JavaScript enabled, and loads the page address found in the
 * fragment arguments.
 */
package br.com.fenvilix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the push's "url" argument; links open inside it.
 */
public class FenvilixFragmentWebView extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getArguments() != null ? getArguments().getString(ActionPushManager.EXTRA_URL) : null;
        // Without arguments or a url key the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
