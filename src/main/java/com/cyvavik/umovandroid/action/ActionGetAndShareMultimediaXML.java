/*
 * Fetches the bytes at a URL through HttpConnector, decodes them as text and offers them to other
 * apps through a share chooser. When the request fails, the connector's message becomes the result
 * and no intent is set. It extends ActionBehavior and does its work in run().
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;

import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;

import java.io.UnsupportedEncodingException;

/**
 * Downloads the XML of an "nfe" multimedia field (its answer is the address), or other text at an
 * address, and shares it as text.
 */
public class ActionGetAndShareMultimediaXML extends ActionBehavior {

    private String url;

    public ActionGetAndShareMultimediaXML(Activity activity, String url) {
        super(activity, true);
        this.url = url;
    }

    @Override
    public void run() {
        // The whole response is held in memory as one byte array before it is decoded.
        HttpConnectorResult result = new HttpConnector(getActivity()).connectAndGetResponseAsByteArray(url);
        if (!result.isSuccess()) {
            getResult().setMessage(result.getMessage());
            return;
        }
        String content;
        // The body is decoded as UTF-8. If that charset name is rejected, the platform's default
        // charset is used instead.
        try {
            content = new String(result.getReceivedDataByteArrayFormat(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            content = new String(result.getReceivedDataByteArrayFormat());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // A null title leaves the chooser with its default system title.
        getResult().setIntent(Intent.createChooser(intent, null));
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
