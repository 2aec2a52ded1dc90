/*
 * Tells a property writer whether to write and what to write. The value stays null when no write
 * is needed, and it is "" when the property must be cleared.
 */
package com.cyvavik.umovandroid.service.retroalimentation;

public class RetroalimentationPropertyStatus {

    private boolean mustDoPropertyRetroalimentation;

    private String value;

    public boolean isMustDoPropertyRetroalimentation() {
        return mustDoPropertyRetroalimentation;
    }

    public void setMustDoPropertyRetroalimentation(boolean mustDoPropertyRetroalimentation) {
        this.mustDoPropertyRetroalimentation = mustDoPropertyRetroalimentation;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
