/*
 * Limits login input to a maximum length and to the characters allowed by the pattern below.
 */
package com.cyvavik.umovandroid.component.filter;

import android.text.InputFilter;
import android.text.Spanned;

public class LoginUserInputFilter extends InputFilter.LengthFilter {

    public LoginUserInputFilter(int max) {
        super(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        CharSequence baseFilter = super.filter(source, start, end, dest, dstart, dend);

        // Only letters, digits, dot, underscore, at sign and hyphen are accepted
        String regex = "^[a-zA-Z0-9\\._@\\-]*$";

        // A null from LengthFilter means the edit fits unchanged. When it does not fit, the whole
        // insertion is dropped rather than truncated. A pattern mismatch likewise returns the
        // empty string, which rejects the edit.
        if (baseFilter == null) {
            if (source.toString().matches(regex)) {
                return null;
            }
        }

        return "";
    }
}
