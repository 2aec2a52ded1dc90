/*
 * Feeds XML strings to ParserResult.parse and checks the Result, its entries and its data set.
 * Whitespace-only input yields null. Each malformed document must throw MalformedXmlException
 * whose message starts with the unexpected-content prefix.
 */
package br.com.alrorel.umov.eca.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.alrorel.umov.eca.connector.context.output.Data;
import br.com.alrorel.umov.eca.connector.context.output.Result;
import br.com.alrorel.umov.eca.exception.MalformedXmlException;

import org.junit.Test;

public class ParserResultTest {

	/**
	 * One list data element with one value and one destination; the malformed cases remove or
	 * change parts of it.
	 */
	private static final String DATA = "<data><dataType>L</dataType>"
			+ "<values><valueEntry><value>Red</value><internalValue>R</internalValue></valueEntry></values>"
			+ "<destinations><destination><entity>SectionField</entity><identifier>COLOR</identifier></destination></destinations>"
			+ "</data>";

	/**
	 * Inserts inner just before the closing tag; the second entry has no internalValue.
	 */
	private static String result(String inner) {
		return "<result><code>200</code><type>S</type><message>ok</message>"
				+ "<entries><entry><value>Porto Alegre</value><internalValue>POA</internalValue></entry><entry><value>Canoas</value></entry></entries>"
				+ inner + "</result>";
	}

	@Test
	public void parsesCodeMessageEntriesAndAdditionalData() throws Exception {
		String xml = result("<additional><dataset>" + DATA + "</dataset></additional>");
		Result result = new ParserResult().parse(xml);

		assertEquals(Integer.valueOf(200), result.getCode());
		assertEquals("S", result.getType());
		assertEquals("ok", result.getMessage());
		// The content keeps the raw XML exactly as given.
		assertEquals(xml, result.getContent());
		assertEquals(2, result.getEntries().size());
		assertEquals("POA", result.getEntries().get(0).getInternalValue());
		assertEquals("Canoas", result.getEntries().get(1).getValue());
		// For an entry, a missing internalValue is null, yet a list data value without one is
		// refused below.
		assertNull(result.getEntries().get(1).getInternalValue());

		assertEquals(1, result.getDataSet().size());
		Data data = result.getDataSet().get(0);
		assertEquals('L', data.getDataType().getValue());
		assertEquals("R", data.getValues().get(0).getInternalValue());
		assertEquals("COLOR", data.getDestinations().get(0).getIdentifier());
		// itemIdentifier is optional and comes back null, while identifier is required.
		assertNull(data.getDestinations().get(0).getItemIdentifier());
	}

	@Test
	public void skipsOtherChildrenOfTheEntries() throws Exception {
		// The total element inside entries is skipped, and only entry children count.
		Result result = new ParserResult().parse("<result><code>200</code>"
				+ "<entries><total>1</total><entry><value>Canoas</value></entry></entries></result>");
		assertEquals(1, result.getEntries().size());
		assertEquals("Canoas", result.getEntries().get(0).getValue());
	}

	@Test
	public void blankInputGivesNoResult() throws Exception {
		// Whitespace-only input yields null rather than an exception.
		assertNull(new ParserResult().parse("  "));
	}

	@Test
	public void refusesMalformedDocuments() {
		String[] malformed = {
				"<result><code>200</code></result><result/>", // content after the root
				"<result><code>2OO</code></result>", // code is not an integer
				"<answer><code>200</code></answer>", // wrong root
				"<result><code>200</code>", // not closed
				result("<additional><dataset></dataset></additional>"), // empty data set
				result("<additional><dataset>" + DATA.replace("<internalValue>R</internalValue>", "") + "</dataset></additional>"), // list value without internal value
				result("<additional><dataset>" + DATA.replace("<identifier>COLOR</identifier>", "") + "</dataset></additional>"), // destination without identifier
				result("<additional><dataset>" + DATA.replace("<dataType>L</dataType>", "<dataType>Q</dataType>") + "</dataset></additional>"), // unknown data type
		};
		// fail throws AssertionError, which the catch does not take, so any accepted input fails
		// the test.
		for (String xml : malformed) {
			try {
				new ParserResult().parse(xml);
				fail("accepted " + xml);
			} catch (MalformedXmlException e) {
				assertTrue(e.getMessage().startsWith("XML de retorno do conector com conteudo inesperado"));
			}
		}
	}
}
