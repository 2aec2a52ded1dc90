/*
 * Lists the authentication modes. Each has a one-character key and a text token, and either one
 * can be resolved back to its constant.
 */
package me.zenromex.auth.client.types;

public enum AuthenticationType {

    INVALID('0', "invalid"),
    UMOVME('1', "umovme"),
    FACEBOOK('2', "facebook"),
    ACCESS_TOKEN('4', "accesstoken"),
    FIRST_STEP('5', "firstStep"),
    SECOND_STEP('6', "secondStep");


    private Character key;
    private String token;

    private AuthenticationType(Character type, String token) {
        this.key = type;
        this.token = token;
    }

    /**
     * Scans the constants in order and returns null when no key matches, unlike getAuthByToken.
     */
    public static AuthenticationType getByKey(Character type) {
        for (AuthenticationType authenticationType : AuthenticationType.values()) {
            if (authenticationType.getKey() == type) {
                return authenticationType;
            }
        }
        return null;
    }

    public static AuthenticationType getAuthByToken(String token) {

        for (AuthenticationType authenticationType : values()) {
            if (authenticationType.getToken().equals(token)) {
                return authenticationType;
            }
        }
        // An unknown or null token falls back to INVALID rather than null, because equals(null) is
        // false for every token.
        return INVALID;
    }

    public String getToken() {
        return token;
    }

    public Character getKey() {
        return key;
    }
}
