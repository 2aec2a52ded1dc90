/*
 * Names the two channels for a password reset, each keyed by a Short, and maps a key back to its
 * constant.
 */
package me.zenromex.auth.client.types;

public enum PasswordResetFormType {

    EMAIL(new Integer(0).shortValue()),
    SMS(new Integer(1).shortValue());

    private Short key;

    private PasswordResetFormType(Short key) {
        this.key = key;
    }

    public Short getKey() {
        return key;
    }

    public static PasswordResetFormType get(Short keyToMatch) {
        for (PasswordResetFormType passwordResetFormType : values()) {
            // Compares with equals, so a boxed key matches by value; an unknown or null key yields
            // null.
            if (passwordResetFormType.getKey().equals(keyToMatch)) {
                return passwordResetFormType;
            }
        }
        return null;
    }
}
