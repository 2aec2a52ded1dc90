/*
 * Value expression that adds a field identifier and a flag telling whether empty values must be
 * converted to zero before use.
 */
package com.cyvavik.umovandroid.lib.vo;

public class ValueExpressionVO extends ExpressionVO {
    private long fieldId;
    /**
     * Off unless set, so empty values stay as they are by default.
     */
    private boolean convertEmptyValuesToZero = false;

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public boolean mustConvertEmptyValuesToZero() {
        return convertEmptyValuesToZero;
    }

    public void setConvertEmptyValuesToZero(boolean convertEmptyValuesToZero) {
        this.convertEmptyValuesToZero = convertEmptyValuesToZero;
    }
}
