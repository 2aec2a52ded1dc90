package br.com.fenvilix;

import android.os.Bundle;

/**
 * Names of the push payload fields and of the hit actions.
 */
public final class FenvilixHitUtils {

    public static final class Action {
        public static final String REDIRECTED = "REDIRECTED";
        public static final String CANCEL = "CANCEL";
    }

    public static final class Fields {
        public static final String PUSH_ID = "pushId";
        public static final String ALIAS = "alias";
        public static final String TITLE = "title";
        public static final String MESSAGE = "message";
    }

    private FenvilixHitUtils() {
    }

    /**
     * The payload's value for field as text; "" when there is no payload or no such field, so
     * callers can test for "".
     */
    public static String getValueFromPayload(String field, Bundle data) {
        if (data == null) {
            return "";
        }
        Object value = data.get(field);
        return value == null ? "" : String.valueOf(value);
    }
}
