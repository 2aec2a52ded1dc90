/*
 * Base for multimedia fields whose answer can be shown in an embedded WebView. createView looks up
 * the loading, error and link views, then, only when the section's web opening mode is "W", hides
 * the multimedia button, configures the WebView with MultimediaWebViewClient and loads the answer.
 * updateMultimediaComponents loads or reloads the page, and the reload button calls it again. The
 * inner client hides the loading overlay when a page finishes and shows the error layout when the
 * host cannot be resolved.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.util.UMovUtils;

public abstract class TTMultiMediaWebNew extends TTMultiMediaNew {

    /**
     * Stays null unless the mode is "W"; updateMultimediaComponents relies on that null check to
     * skip loading.
     */
    private WebView webView;
    private TextView webLinkButton;
    private LinearLayout errorPageLayout;
    private TextView reloadPageButton;
    private ProgressBar downloadingUrlProgressBar;
    private TextView loadingUrlText;
    private RelativeLayout loadingUrlLayout;
    private LinearLayout loadingProgressLayout;

    public TTMultiMediaWebNew(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, taskExecutionManager);
    }


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View createView(Activity activity, boolean setFocus) {
        // The superclass inflates the view, so every findViewById below must come after this call.
        View view = super.createView(activity, setFocus);
        downloadingUrlProgressBar = view.findViewById(R.id.downloadingUrlProgressBar);
        paintProgressBarWithPrimaryColorTheme();
        loadingUrlText = view.findViewById(R.id.loadingUrlTextView);
        webLinkButton = view.findViewById(R.id.textBtnWeblink);

        errorPageLayout = view.findViewById(R.id.errorPage);
        reloadPageButton = view.findViewById(R.id.buttonReloadWebViewPage);
        loadingUrlLayout = view.findViewById(R.id.layoutLoadingUrl);
        loadingProgressLayout = view.findViewById(R.id.linearLayoutWithProgressBarsAndWebLinkButton);

        reloadPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realoadPage();
            }
        });

        // "W" shows the content inside the embedded web view
        if (getSectionField().getWebOpeningMode().equals("W")) {
            // The loading overlay stays up until MultimediaWebViewClient.onPageFinished hides it.
            showLoadingUrl(view);
            multimediaButton.setVisibility(View.GONE);

            webView = view.findViewById(R.id.ttMultimediaWebView);
            UMovUtils uMovUtils = new UMovUtils(activity);
            uMovUtils.addSettingsOnWebView(webView, new MultimediaWebViewClient(), new WebChromeClient());
            webView.setVisibility(View.VISIBLE);
            setFocus(webView, setFocus);
            // Triggers the first page load now that webView is assigned and visible.
            updateMultimediaComponents();
        }

        // In "W" mode the button was hidden just above, so this label appears only in other modes
        // where the button is still visible.
        if (multimediaButton.getVisibility() == View.VISIBLE){
            webLinkButton.setVisibility(View.VISIBLE);
            webLinkButton.setText(viewActivity.getResources().getString(R.string.btnWebLinkshowContent));
        }


        return view;

    }

    /**
     * Hides the error layout and loads the answer again through updateMultimediaComponents.
     */
    public void realoadPage() {
        updateMultimediaComponents();
    }

    private void paintProgressBarWithPrimaryColorTheme() {
        downloadingUrlProgressBar.getIndeterminateDrawable().setColorFilter(new CustomThemeService(viewActivity).getCustomTheme().getComponentsPrimaryColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void updateMultimediaComponents() {
        super.updateMultimediaComponents();
        // Skips loading when the mode is not "W", where webView was never assigned.
        if (webView != null && webView.getVisibility() == View.VISIBLE){
            errorPageLayout.setVisibility(View.GONE);
            loadOnMultimediaWebView(getAnswer());
        }
    }

    private void loadOnMultimediaWebView(String answer) {
        if (getField().getSubType().equalsIgnoreCase("H")){
            webView.loadDataWithBaseURL(null, answer, "text/html", "UTF-8", null);

        } else {
            if (urlIsAnImage(answer) && !isLocalFileURI(answer)){
                String mountedHTML = mountHTMLToImage(answer);
                webView.loadData(mountedHTML, "text/html", "UTF-8");
            } else {
                webView.loadUrl(answer);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private boolean isLocalFileURI(String answer) { return answer.toLowerCase().startsWith("file://"); }

    private String mountHTMLToImage(String answer) {
        // htmlEncode escapes characters such as the single quote, so the URL cannot end the src
        // attribute early.
        return "<html> <head> <style type='text/css'>body{margin:auto auto;text-align:center;} img{width:100%;} </style> </head> <body> <img src='"+ TextUtils.htmlEncode(answer) + "'/> </body> </html>";
    }

    private boolean urlIsAnImage(String answer) {
        // The suffix match is case-sensitive and ignores query strings, so "a.JPG" or "a.png?x=1"
        // go through loadUrl instead.
        return answer.endsWith(".jpg") || answer.endsWith(".jpeg") || answer.endsWith(".png");
    }


    private void showLoadingUrl(View view) {
        loadingProgressLayout.setVisibility(View.VISIBLE);
        loadingUrlLayout.setVisibility(View.VISIBLE);
        downloadingUrlProgressBar.setVisibility(View.VISIBLE);
        loadingUrlText.setText(view.getResources().getString(R.string.loadingUrlTTMultimediaWeb));
        loadingUrlText.setTextColor(view.getResources().getColor(R.color.black_1));
    }


    private class MultimediaWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (getField().getSubType().equalsIgnoreCase("H")) { return false;}

            if (urlIsAnImage(url)){
                String mountedHTML = mountHTMLToImage(url);
                view.loadData(mountedHTML, "text/html", "UTF-8");
            }
            else{
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This also runs after the "about:blank" load in onReceivedError, so the overlay does
            // not stay over the error layout.
            loadingProgressLayout.setVisibility(View.GONE);
            loadingUrlLayout.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Host could not be resolved: clear the page and show the error layout
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                // Clears the partly failed page; the error layout shown here is hidden again by
                // the next reload.
                webView.loadUrl("about:blank");
                errorPageLayout.setVisibility(View.VISIBLE);
            }
        }
    }


}
