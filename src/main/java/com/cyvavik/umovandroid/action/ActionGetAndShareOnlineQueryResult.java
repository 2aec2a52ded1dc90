package com.cyvavik.umovandroid.action;

import android.app.Activity;

/**
 * Share button of an online query: downloads the query's data from its address and shares it as
 * text, as the multimedia XML button does.
 */
public class ActionGetAndShareOnlineQueryResult extends ActionGetAndShareMultimediaXML {

    public ActionGetAndShareOnlineQueryResult(Activity activity, String url) {
        super(activity, url);
    }
}
