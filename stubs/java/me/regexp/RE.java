// Stand-in for me.regexp.RE (a small J2ME regular expression class), which is not served: it
// hands on to java.util.regex. match(s) is true when the pattern is found in s.
package me.regexp;

import java.util.regex.Pattern;

public class RE {

    private final Pattern pattern;

    public RE(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    public boolean match(String value) {
        return pattern.matcher(value).find();
    }
}
