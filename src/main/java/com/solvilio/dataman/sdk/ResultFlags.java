/*
 * Result kinds as bit flags; each non-NONE constant holds its own power of two, so values OR into
 * one int mask.
 */
package com.solvilio.dataman.sdk;

public enum ResultFlags {
    NONE(0),
    /**
     * For example, READ_XML | IMAGE gives 2 | 8 = 10.
     */
    READ_STRING(1 << 0),
    READ_XML(1 << 1),
    XML_STATISTICS(1 << 2),
    IMAGE(1 << 3),
    IMAGE_GRAPHICS(1 << 4),
    TRAINING_RESULTS(1 << 5),
    CODE_QUALITY_DATA(1 << 6);

    private int value;

    private ResultFlags(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
