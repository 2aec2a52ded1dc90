package com.cyvavik.umovandroid.component.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Length-limited filter for the workspace (environment) field that also rejects any insertion
 * containing characters outside the allowed set.
 */
public class LoginWorkspaceInputFilter extends InputFilter.LengthFilter {

    public LoginWorkspaceInputFilter(int max) {
        super(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        CharSequence baseFilter = super.filter(source, start, end, dest, dstart, dend);

        // Only letters, digits, dot, underscore and hyphen are accepted
        String regex = "^[a-zA-Z0-9\\._\\-]*$";

        if (baseFilter == null) {
            if (source.toString().matches(regex)) {
                return null;
            }
        }

        return "";
    }
}
