/*
 * Percent-escapes strings one character at a time. shouldEncode reports whether any character
 * falls in the unsafe set, and encode rewrites only those characters as %XX sequences, leaving the
 * rest in place. Both use isUnsafe, so a string that shouldEncode rejects comes back from encode
 * unchanged.
 */
package me.zenromex.auth.client.model.xml;

import java.nio.charset.StandardCharsets;

public class StringToXML {

    /**
     * Each unsafe char becomes '%' plus two hex digits; e.g. ' ' (32) becomes %20.
     * Chars above 255 become one such escape per UTF-8 byte.
     */
    public String encode(String unescaped) {
        StringBuilder sb = new StringBuilder();

        for (char ch : unescaped.toCharArray()) {
            if (isUnsafe(ch)) {
                // Characters from 129 to 255 skip this branch and get a single escape of their own
                // code, so 'é' (233) becomes %E9 rather than two UTF-8 escapes.
                if (ch > 255) {
                    for (byte b : String.valueOf(ch).getBytes(StandardCharsets.UTF_8)) {
                        sb.append('%');
                        // Masking with 0xFF turns the signed byte into the range 0..255 before it
                        // is split into a high and a low hex digit.
                        sb.append(toHex((b & 0xFF) / 16));
                        sb.append(toHex((b & 0xFF) % 16));
                    }
                    continue;
                }
                sb.append('%');
                sb.append(toHex(ch / 16));
                sb.append(toHex(ch % 16));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public boolean shouldEncode(String unescaped) {
        char[] chars = unescaped.toCharArray();
        for (char ch : chars) {
            if (isUnsafe(ch)) {
                return true;
            }
        }
        return false;
    }

    private static char toHex(int ch) {
        // Maps 0..9 to digit characters and 10..15 to uppercase letters; for example, 11 gives
        // 'B'.
        return (char) (ch < 10 ? '0' + ch : 'A' + ch - 10);
    }

    private static boolean isUnsafe(char ch) {
        if (ch > 128 || ch < 0)
            return true;
        return " %$&+,/:;=?@<>#%'\"".indexOf(ch) >= 0;
    }
}
