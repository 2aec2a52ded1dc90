/*
 * Sends a connector's form body as an HTTP POST through HttpConnector and adds the headers the
 * connector's settings ask for. Callers set the connector, may set the timeout, then call go with
 * a URI before doPost, which posts to that stored URI. Each attempt sends a text/plain content
 * type. It also sends an Authorization header from AuthService when the connector asks for one,
 * and remote-endpoint, remote-user and remote-password headers parsed from the connector's JSON
 * authentication data. A successful result becomes a ConnectorResponse, and a failure becomes an
 * exception.
 */
package com.cyvavik.umovandroid.eca.business;

import android.content.Context;
import android.text.TextUtils;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.exception.InvalidURIException;
import br.com.alrorel.umov.eca.exception.NotFoundURIException;
import br.com.alrorel.umov.eca.exception.TimeoutException;
import br.com.alrorel.umov.eca.http.ConnectorResponse;
import br.com.alrorel.umov.eca.http.Form;
import br.com.alrorel.umov.eca.http.HttpClient;

import com.google.gson.Gson;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.eca.AuthorizationData;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;

import me.zenromex.auth.client.model.LoginResponse;

public class HttpClientImpl implements HttpClient {

    private Context context;
    private Connector connector;
    /**
     * Passed unchanged to HttpConnector's constructor and to connect; it stays null until
     * setTimeout is called.
     */
    private Integer timeout;
    private String uri;
    private String encoding;

    public HttpClientImpl(Context context, String encoding) {
        this.context = context;
        this.encoding = encoding;
    }

    @Override
    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    @Override
    public Connector getConnector() {
        return connector;
    }

    @Override
    public void setConnector(Connector connector) {
        this.connector = connector;
    }

    @Override
    public HttpClient go(String uri) throws InvalidURIException {
        // TextUtils.isEmpty is true for both null and "", so either one is rejected before the URI
        // is stored.
        if (TextUtils.isEmpty(uri)) {
            throw new InvalidURIException();
        }

        this.uri = uri;
        return this;
    }

    /**
     * Returns "" rather than null whenever no code is wanted or can be obtained, so doPost only
     * needs an emptiness check to decide whether to send the Authorization header.
     */
    private String getAuthorizationCode() {
        if (connector == null || !connector.isUseAuthorizationCode()) {
            return "";
        }

        // The code is requested with the current agent's token; a null or unsuccessful login
        // response falls back to "".
        Agent agent = new AgentService(context).getCurrentAgent();
        AuthService authService = new AuthService(context);
        LoginResponse loginResponse = authService.getAuthorizationCodeForProxyConnector(agent.getToken());

        if (loginResponse == null || !loginResponse.isSuccess()) {
            return "";
        }

        return loginResponse.getAuthorizationCode() == null ? "" : loginResponse.getAuthorizationCode();
    }


    private AuthorizationData getAuthorizationData() {
        if (connector == null || TextUtils.isEmpty(connector.getAuthenticationData())) {
            return null;
        }
        try {
            // Any parsing failure is caught and yields null, so doPost then sends no remote-*
            // headers.
            return new Gson().fromJson(connector.getAuthenticationData(), AuthorizationData.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public ConnectorResponse doPost(Form form) throws NotFoundURIException, TimeoutException {

        HttpConnectorResult json = null;
        ConnectorResponse response = new ConnectorResponse();


        // Trace: a retry number of 3 allows up to three attempts (3→2→1→0, then the loop condition
        // fails), while 0 and 1 both allow exactly one attempt. A successful attempt breaks out at
        // once.
        int retryCount = getConnector().getRetryNumber();
        do {
            // Rebuilt on every attempt, so the authorization code is requested again and no
            // headers carry over from the previous attempt.
            HttpConnector httpConnector = new HttpConnector(context, timeout);

            httpConnector.addRequestProperty("Content-Type", "text/plain");

            String authorizationCode = getAuthorizationCode();
            if (!TextUtils.isEmpty(authorizationCode)) {
                httpConnector.addRequestProperty("Authorization", authorizationCode);
            }

            AuthorizationData authData = getAuthorizationData();
            if (authData != null) {
                httpConnector.addRequestProperty("remote-endpoint", authData.getUrl());
                httpConnector.addRequestProperty("remote-user", authData.getUser());
                httpConnector.addRequestProperty("remote-password", authData.getPassword());
            }

            if (!TextUtils.isEmpty(encoding)) {
                httpConnector.setEncoding(encoding);
            }

            json = httpConnector.connect(uri, form.getValue(), timeout, 0, false);

            if (!json.isSuccess() && retryCount > 0) {
                retryCount--;
            } else {
                break;
            }
        } while (retryCount > 0);


        // Only the last attempt's result is examined: a timeout becomes TimeoutException and any
        // other failure becomes NotFoundURIException.
        if (json.isSuccess()) {
            response.setStatus(json.getResponseCode());
            response.setContent(json.getReceivedDataAsString());
        } else if (json.isFailedByTimeout()) {
            throw new TimeoutException();
        } else {
            throw new NotFoundURIException();
        }

        return response;
    }

    @Override
    public HttpClient accepting(String string) {
        return this;
    }
}
