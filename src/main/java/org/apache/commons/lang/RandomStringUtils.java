/*
 * Builds random strings from a shared Random. The shorter overloads fill in defaults and all of
 * them end in the seven-argument random. That method draws characters, keeps those that pass the
 * letter and digit filters, and writes UTF-16 surrogates only as complete pairs.
 */
package org.apache.commons.lang;

import java.util.Random;

public class RandomStringUtils {

    private static final Random RANDOM = new Random();

    public static String randomAlphabetic(int count) {
        return random(count, true, false);
    }

    public static String random(int count, boolean letters, boolean numbers) {
        return random(count, 0, 0, letters, numbers);
    }

    public static String random(int count, int start, int end, boolean letters, boolean numbers) {
        return random(count, start, end, letters, numbers, null, RANDOM);
    }

    public static String random(int length, int start, int end, boolean letters, boolean numbers, char[] set, Random random) {

        if (length == 0) {
            return "";
        }
        else if (length < 0) {
            throw new IllegalArgumentException("Requested random string length " + length + " is less than 0.");
        }

        // With no range given and either filter set, characters are drawn from ' ' to 'z'
        // (32..122). With neither filter, the full range is used and every drawn character is
        // kept.
        if ((start == 0) && (end == 0)) {
            end = 'z' + 1;
            start = ' ';
            if (!letters && !numbers) {
                start = 0;
                end = Integer.MAX_VALUE;
            }
        }

        char[] buffer = new char[length];
        int gap = end - start;

        int count = length;
        // Fills the buffer from the end: count is decremented before each use, so for length 3 the
        // slots written are 2, 1 and 0.
        while (count-- != 0) {
            char ch;
            if (set == null) {
                ch = (char) (random.nextInt(gap) + start);
            }
            else {
                ch = set[random.nextInt(gap) + start];
            }
            if (letters && Character.isLetter(ch)
                    || numbers && Character.isDigit(ch)
                    || ((!letters) && (!numbers))) {
                // surrogates are only written as complete pairs
                if (ch >= 56320 && ch <= 57343) {
                    // A low surrogate at index 0 has no room for its partner, so count++ retries
                    // that slot; otherwise a high surrogate from 55296..55423 is placed just
                    // before it.
                    if (count == 0) {
                        count++;
                    }
                    else {
                        buffer[count] = ch;
                        count--;
                        buffer[count] = (char) (55296 + random.nextInt(128));
                    }
                }
                else if (ch >= 55296 && ch <= 56191) {
                    if (count == 0) {
                        count++;
                    }
                    else {
                        buffer[count] = (char) (56320 + random.nextInt(128));
                        count--;
                        buffer[count] = ch;
                    }
                }
                else if (ch >= 56192 && ch <= 56319) {
                    // High surrogates from 56192 to 56319 are never kept; count++ makes the loop
                    // draw again for the same slot.
                    count++;
                }
                else {
                    buffer[count] = ch;
                }
            }
            else {
                // A rejected character uses up no slot, so the loop runs until every slot holds a
                // character that passed.
                count++;
            }
        }
        return new String(buffer);
    }

}
