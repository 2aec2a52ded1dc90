package br.com.alrorel.umov.eca.connector;

import java.util.Map;

/**
 * Replaces hash tokens in a connector parameter by their values. A token is a key between two
 * '#', e.g. "#sectionField.12#"; it is replaced by the value mapped to "sectionField.12" (a null
 * value gives ""). Text between '#' that is not a known key is left as it was.
 */
public class HashTokenParser {

	private static final char TOKEN_DELIMITER = '#';

	public String replaceTokensByValues(String text, Map<String, Object> values) {
		if (text == null || values == null || values.isEmpty()) {
			return text;
		}

		StringBuffer result = new StringBuffer();
		int position = 0;
		while (position < text.length()) {
			int start = text.indexOf(TOKEN_DELIMITER, position);
			int end = start < 0 ? -1 : text.indexOf(TOKEN_DELIMITER, start + 1);
			if (end < 0) {
				result.append(text.substring(position));
				break;
			}
			String key = text.substring(start + 1, end);
			if (values.containsKey(key)) {
				Object value = values.get(key);
				result.append(text.substring(position, start));
				result.append(value == null ? "" : value.toString());
				position = end + 1;
			} else {
				// Not a token: keep the opening '#' and look again from the closing one.
				result.append(text.substring(position, end));
				position = end;
			}
		}
		return result.toString();
	}
}
