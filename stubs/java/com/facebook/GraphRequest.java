// Stand-in for the Facebook SDK's Graph API request (not served by any registry): the "me" request
// answers the fields asked for from the stand-in's profile data file, for a token that file issued.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The callback is dropped in this stub, unlike the Facebook SDK, which hands the finished
     * response to it; here only executeAndWait's return value carries the result.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphResponse executeAndWait() {
        Properties profile = FacebookSdk.profile();
        if (accessToken == null || !accessToken.getToken().equals(profile.getProperty("token"))) {
            return new GraphResponse(null);
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name,email").split(",")) {
                String value = profile.getProperty(field.trim());
                if (value == null) {
                    continue;
                }
                if ("location".equals(field.trim())) {
                    me.put("location", new JSONObject().put("name", value));
                } else {
                    me.put(field.trim(), value);
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
        return new GraphResponse(me);
    }
}
