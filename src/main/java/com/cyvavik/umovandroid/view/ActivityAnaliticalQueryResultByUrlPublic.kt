/*
 * Shows a public URL, passed in the intent, inside a WebView, with a loading overlay while pages
 * load and an error panel with a try-again text when the main page fails. onCreateBusiness reads
 * the URL, installs the client built by getWebViewClient and starts the load. The client's
 * callbacks switch the overlay and the error panel. They also set urlReceivedError, which the
 * try-again listener reads to decide whether to reload the same stored URL. Both fields are shared
 * between the client callbacks and that listener.
 */
package com.cyvavik.umovandroid.view

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvavik.twi.R
import com.cyvavik.umovandroid.R.id.analiticalQueryResultTryAgain
import com.cyvavik.umovandroid.R.id.downloadingUrlProgressBar
import com.cyvavik.umovandroid.R.id.errorPageContainer
import com.cyvavik.umovandroid.R.id.layoutLoadingUrl
import com.cyvavik.umovandroid.R.id.loadingUrlTextView
import com.cyvavik.umovandroid.R.id.urlPublicAnaliticalQueryWebView
import com.cyvavik.umovandroid.action.ActionBack
import com.cyvavik.umovandroid.service.CustomThemeService
import com.cyvavik.umovandroid.service.LanguageService
import com.cyvavik.umovandroid.util.UMovUtils
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity

class ActivityAnaliticalQueryResultByUrlPublic : TTActionBarActivity() {
    /**
     * Set only by a main-frame failure in onReceivedError and cleared by every try-again click;
     * the click reloads only while it is true.
     */
    var urlReceivedError = false
    /**
     * Kept after onCreateBusiness so a try-again click reloads exactly the URL first shown.
     */
    var urlPublicForShow: String = ""

    companion object {
        /**
         * Intent extra key for the URL; a launch without it makes the !! in onCreateBusiness throw
         * NullPointerException.
         */
        val URL_PUBLIC_FROM_HISTORICAL = "URL_PUBLIC_FROM_HISTORICAL"
    }

    override fun onCreateBusiness(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_analiticalquery_by_urlpublic)
        setActionBarBackButton(
            LanguageService.getValue(this, "menu.queries"),
            ActionBack(this)
        )
        urlPublicForShow = intent.getStringExtra(URL_PUBLIC_FROM_HISTORICAL)!!.toString()
        // The client is installed before loadUrl, so the first load already drives the overlay and
        // the error panel.
        UMovUtils(this).addSettingsOnWebView(
            findViewById(urlPublicAnaliticalQueryWebView),
            getWebViewClient(),
            WebChromeClient()
        )
        findViewById<WebView>(urlPublicAnaliticalQueryWebView).loadUrl(urlPublicForShow)
        val customTheme = CustomThemeService(this).getCustomTheme()
        // Uses the same theme primary colour as the progress bar.
        findViewById<TextView>(analiticalQueryResultTryAgain).setTextColor(customTheme.componentsPrimaryColor)
        findViewById<TextView>(analiticalQueryResultTryAgain).setOnClickListener(onClickTryAgain())
        paintProgressBarWithPrimaryColorTheme()
    }

    private fun onClickTryAgain(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A click with no recorded error changes nothing on screen, yet the flag is still
                // reset.
                if (urlReceivedError) {
                    findViewById<LinearLayout>(errorPageContainer).visibility = View.GONE
                    findViewById<WebView>(urlPublicAnaliticalQueryWebView).visibility = View.VISIBLE
                    // Reloading fires onPageStarted again, which brings the loading overlay back.
                    findViewById<WebView>(urlPublicAnaliticalQueryWebView).loadUrl(urlPublicForShow)
                }
                urlReceivedError = false
            }
        }
    }

    fun getWebViewClient(): WebViewClient {
        return object : WebViewClient() {

            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?,
            ) {
                super.onPageStarted(view, url, favicon)
                // Shown at every page start, including navigations inside the WebView;
                // onPageFinished hides it again.
                findViewById<RelativeLayout>(layoutLoadingUrl).visibility = View.VISIBLE
                findViewById<ProgressBar>(downloadingUrlProgressBar).visibility = View.VISIBLE
                // view!! throws if the callback gets a null WebView; the text and colour come from
                // the WebView's resources.
                findViewById<TextView>(loadingUrlTextView).text =
                    view!!.resources.getString(R.string.loadingUrlTTMultimediaWeb)
                findViewById<TextView>(loadingUrlTextView).setTextColor(
                    view.resources.getColor(
                        R.color.black_1,
                    ),
                )
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                e: WebResourceError?,
            ) {
                super.onReceivedError(view, request, e)
                // This overload also fires for failed subresources, not only the main page, so only
                // a main-frame failure switches to the error page.
                if (request?.isForMainFrame != true) return
                urlReceivedError = true
                // Hides the WebView itself so only the error panel shows; the try-again click
                // makes it visible again.
                view!!.visibility = View.GONE
                findViewById<LinearLayout>(errorPageContainer).visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hides only the loading overlay; an error panel shown by onReceivedError stays as
                // it is.
                findViewById<RelativeLayout>(layoutLoadingUrl).visibility = View.GONE
            }
        }
    }

    /**
     * Tints the spinner's indeterminate drawable with the theme primary colour; SRC_IN keeps the
     * drawable's shape and alpha and replaces only its colour.
     */
    private fun paintProgressBarWithPrimaryColorTheme() {
        val indeterminateDrawable =
            findViewById<ProgressBar>(downloadingUrlProgressBar).indeterminateDrawable
        val customTheme = CustomThemeService(activity).getCustomTheme()
        indeterminateDrawable.setColorFilter(
            customTheme.componentsPrimaryColor,
            PorterDuff.Mode.SRC_IN,
        )
    }
}
