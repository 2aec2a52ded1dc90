package org.apache.commons.a;

/**
 * The StringUtils calls the app uses, beside a_2 (RandomStringUtils): a(String) is isEmpty,
 * a(String, String) is equals.
 */
public class b_2 {

    public static boolean a(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean a(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }
}
