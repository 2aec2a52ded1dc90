package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;

import java.io.UnsupportedEncodingException;

/**
 * Share button of an online query: downloads the query's data from its address and shares it as text.
 */
public class ActionGetAndShareOnlineQueryResult extends ActionBehavior {

    private String url;

    public ActionGetAndShareOnlineQueryResult(Activity activity, String url) {
        super(activity, true);
        this.url = url;
    }

    @Override
    public void run() {
        HttpConnectorResult result = new HttpConnector(getActivity()).connectAndGetResponseAsByteArray(url);
        if (!result.isSuccess()) {
            getResult().setMessage(result.getMessage());
            return;
        }
        String content;
        try {
            content = new String(result.getReceivedDataByteArrayFormat(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            content = new String(result.getReceivedDataByteArrayFormat());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        getResult().setIntent(Intent.createChooser(intent, null));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
