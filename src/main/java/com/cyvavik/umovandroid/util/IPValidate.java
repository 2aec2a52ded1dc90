package com.cyvavik.umovandroid.util;

import java.util.regex.Pattern;

/**
 * Tells whether an address (without protocol) names its host by an IPv4 address, for example
 * 192.168.0.10 or 127.0.0.1:8080/path, rather than by a host name.
 */
public class IPValidate {

    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * Null or empty gives false. Only the host part, before any ':' or '/', is checked.
     */
    public boolean isIPAddress(String url) {
        if (url == null) {
            return false;
        }
        String host = url.trim();
        int end = host.length();
        int colon = host.indexOf(':');
        int slash = host.indexOf('/');
        if (colon >= 0) {
            end = colon;
        }
        if (slash >= 0 && slash < end) {
            end = slash;
        }
        return IPV4_PATTERN.matcher(host.substring(0, end)).matches();
    }
}
