/*
 * Checks replaceTokensByValues: #key# is swapped for the map value, a null value becomes empty,
 * and unknown tokens or a lone # stay as written.
 */
package br.com.alrorel.umov.eca.connector;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

public class HashTokenParserTest {

	@Test
	public void replacesKnownTokensAndKeepsTheRest() {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("sectionField.CODE", "42");
		values.put("sectionField.EMPTY", null);
		HashTokenParser parser = new HashTokenParser();

		assertEquals("code=42&e=&x=#other#&t=#", parser.replaceTokensByValues(
				"code=#sectionField.CODE#&e=#sectionField.EMPTY#&x=#other#&t=#", values));
		// The unknown "#b#" is kept, and the token after it is still found and replaced.
		assertEquals("a#b#42", parser.replaceTokensByValues("a#b##sectionField.CODE#", values));
		// With an empty map, a known-looking token stays unchanged.
		assertEquals("#sectionField.CODE#", parser.replaceTokensByValues("#sectionField.CODE#", new HashMap<String, Object>()));
	}
}
