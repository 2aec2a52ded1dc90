/*
 * Serializable holder for one form field's answer, keyed by fieldId, with a text answer, an
 * external value and a list of SimpleModel entries; it holds no logic beyond getters and setters.
 */
package com.cyvavik.umovandroid.model.saveAndRestoreContext;

import com.cyvavik.umovandroid.lib.vo.SimpleModel;

import java.io.Serializable;
import java.util.ArrayList;

public class ComponentAnswerData implements Serializable {
    /**
     * Defaults to 0 until setFieldId is called.
     */
    private long fieldId;
    private String answer;
    private String externalValue;

    /**
     * Null until setListValue is called; the list is stored and returned by reference, so callers
     * share one instance.
     */
    private ArrayList<SimpleModel> listValue;

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getExternalValue() {
        return externalValue;
    }

    public void setExternalValue(String externalValue) {
        this.externalValue = externalValue;
    }

    public ArrayList<SimpleModel> getListValue() {
        return listValue;
    }

    public void setListValue(ArrayList<SimpleModel> listValue) {
        this.listValue = listValue;
    }
}
