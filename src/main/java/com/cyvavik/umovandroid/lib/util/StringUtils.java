package com.cyvavik.umovandroid.lib.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Splits text on separator. With wholeSeparator the whole separator string delimits the
	 * pieces; otherwise each of its characters does. Null or empty text gives an empty array.
	 * Example: split(" a, ,b", ",", true, true, true) gives {"a", "b"}, while
	 * split("a,,b", ",", false, false, true) gives {"a", "", "b"}.
	 */
	public static String[] split(String text, String separator, boolean trimTokens, boolean ignoreEmptyTokens, boolean wholeSeparator) {
		List<String> tokens = new ArrayList<String>();
		if (isEmpty(text)) {
			return new String[0];
		}
		if (isEmpty(separator)) {
			addToken(tokens, text, trimTokens, ignoreEmptyTokens);
			return tokens.toArray(new String[tokens.size()]);
		}
		int start = 0;
		int i = 0;
		while (i < text.length()) {
			int separatorLength = separatorLengthAt(text, i, separator, wholeSeparator);
			if (separatorLength > 0) {
				addToken(tokens, text.substring(start, i), trimTokens, ignoreEmptyTokens);
				i += separatorLength;
				start = i;
			} else {
				i++;
			}
		}
		addToken(tokens, text.substring(start), trimTokens, ignoreEmptyTokens);
		return tokens.toArray(new String[tokens.size()]);
	}

	private static int separatorLengthAt(String text, int index, String separator, boolean wholeSeparator) {
		if (wholeSeparator) {
			return text.startsWith(separator, index) ? separator.length() : 0;
		}
		return separator.indexOf(text.charAt(index)) != -1 ? 1 : 0;
	}

	private static void addToken(List<String> tokens, String token, boolean trimTokens, boolean ignoreEmptyTokens) {
		String value = trimTokens ? token.trim() : token;
		if (!ignoreEmptyTokens || value.length() > 0) {
			tokens.add(value);
		}
	}
}
