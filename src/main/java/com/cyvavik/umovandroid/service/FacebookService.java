/*
 * Holds one Facebook AccessToken and CallbackManager shared across the app through a lazily
 * created singleton. getInstance creates the instance on first use without locking, and callers
 * set and read both values directly.
 */
package com.cyvavik.umovandroid.service;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

public class FacebookService {

    private static FacebookService instance;
    private AccessToken accessToken;
    private CallbackManager callbackManager;


    public static FacebookService getInstance() {
        if(instance == null){
            instance = new FacebookService();
        }

        return instance;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken parAccessToken) {
        this.accessToken = parAccessToken;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }



}
