/*
 * Opens a URL in a Chrome Custom Tab styled with the app's custom theme color, close icon and
 * slide animations. initialize binds to Chrome's Custom Tabs service and builds a first builder
 * with no session. When the service connects, the client is warmed up and the builder is rebuilt
 * with a session that pre-announces the URL. run builds the intent from whatever builder exists at
 * that moment, launches it and then unbinds, clearing the client and session. initialize must be
 * called before run, because run uses the builder field that only configureBuilder sets.
 */
package com.cyvavik.umovandroid.component.chromecustomtabs;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.util.Log;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;

public class TTChromeCustomTab implements ChromeServiceConnectionCallback {

    private Context context;
    private String url;
    private CustomTabsServiceConnection serviceConnection;
    private CustomTabsClient customTabsClient;
    private CustomTabsSession session;
    private String packageName;
    private CustomTabsIntent.Builder builder;

    public TTChromeCustomTab(Context context, String url) {
        this.context = context;
        this.url = url;
        // The service is bound only in this package.
        packageName = "com.android.chrome";
    }

    public void initialize() {
        bindCustomTabsService();
        configureBuilder();
    }

    public void run() {

        Uri uri = Uri.parse(url);

        builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(),
                new CustomThemeService(context).getCustomTheme().getButtonsIconsGroup()));

        CustomTabsIntent customTabsIntent = builder.build();

        try {
            // Any exception from the launch is turned into the invalid-URL message instead of
            // propagating.
            customTabsIntent.launchUrl(context, uri);
        } catch (Exception e) {
            MaterialDesignShowMessageService
                    .getInstance(context)
                    .showSimpleMessage(null, context.getResources().getString(R.string.urlInvalidFormat), null, false, null);
        }

        // Runs after both a successful and a failed launch, so a later initialize has to bind
        // again.
        unbindCustomTabsService();
    }

    private void bindCustomTabsService() {
        // An existing client means the service is already bound, so no second connection is
        // created.
        if (customTabsClient != null) return;

        serviceConnection = new ChromeServiceConnection(this);
        if (!CustomTabsClient.bindCustomTabsService(context, packageName, serviceConnection)) {
            // A failed bind leaves no connection, which makes unbindCustomTabsService a no-op.
            serviceConnection = null;
        }
    }

    private void unbindCustomTabsService() {
        if (serviceConnection == null) return;
        context.unbindService(serviceConnection);
        serviceConnection = null;
        // Client and session are cleared together so getSession cannot hand out a session from the
        // previous binding.
        customTabsClient = null;
        session = null;
    }

    public void configureBuilder() {
        // getSession returns null until the service connects, so the builder made during
        // initialize has no session.
        builder = new CustomTabsIntent.Builder(getSession());

        builder
                .setToolbarColor(new CustomThemeService(context).getCustomTheme().getComponentsPrimaryColor())
                .setShowTitle(true);

        builder.setStartAnimations(context, br.com.fenvilix.R.anim.slide_in_right, br.com.fenvilix.R.anim.slide_out_left);

        builder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);

        builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(),
                new CustomThemeService(context).getCustomTheme().getButtonsIconsGroup()));
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        customTabsClient = client;
        // Warmup is requested as soon as the client arrives, before configureBuilder creates the
        // session.
        customTabsClient.warmup(0L);

        configureBuilder();
    }

    @Override
    public void onServiceDisconnected() {
        customTabsClient = null;
    }

    /**
     * Creates the session lazily and then reuses it. With no client, it also forgets any earlier
     * session.
     */
    private CustomTabsSession getSession() {

        if (customTabsClient == null) {
            session = null;
        } else if (session == null) {
            session = customTabsClient.newSession(new NavigationCallback());

            // Tells the browser that this URL is likely to be opened so it can start loading it
            // early.
            session.mayLaunchUrl(Uri.parse(url), null, null);
        }

        return session;
    }

    /**
     * Only logs each navigation event code as a warning.
     */
    private static class NavigationCallback extends CustomTabsCallback {

        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            Log.w("NAVIGATION", "onNavigationEvent: Code = " + navigationEvent);
        }

    }
}
