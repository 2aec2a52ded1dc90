// Stand-in for the Facebook SDK's access token (sign-in service, not served by any registry).
package com.facebook;

public class AccessToken {

    private final String token;
    private final long expires;

    public AccessToken(String token, long expires) {
        this.token = token;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
