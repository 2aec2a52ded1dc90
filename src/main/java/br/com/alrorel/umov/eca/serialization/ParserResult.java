/*
 * Turns the connector's returned XML string into a Result that keeps the raw text alongside the
 * parsed code, type, message, entries and additional dataset. parse treats null or whitespace-only
 * input as no result and rethrows any exception raised while parsing as a MalformedXmlException
 * with a fixed message plus the cause's message. parseResult walks the single result root and
 * hands each child to parseResultTag. That method reads scalars directly, loops entries through
 * parseEntry and parseEntryField, and passes the additional block to AdditionalResultParser.
 */
package br.com.alrorel.umov.eca.serialization;

import br.com.alrorel.umov.eca.connector.context.output.Entry;
import br.com.alrorel.umov.eca.connector.context.output.Result;
import br.com.alrorel.umov.eca.exception.InvalidResultCodeException;
import br.com.alrorel.umov.eca.exception.MalformedXmlException;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.xmlkit.parser.XmlReader;

public class ParserResult {

	private static final String ERROR_MALFORMED_XML = "XML de retorno do conector com conteudo inesperado. Verifique as tags do XML de retorno.";

	private static final String CODE_TAG = "code";

	private static final String TYPE_TAG = "type";
	private static final String MESSAGE_TAG = "message";

	private static final String ENTRIES_COLLECTION_TAG = "entries";

	private static final String RESULT_ENTRY_TAG = "entry";
	private static final String RESULT_VALUE_TAG = "value";
	private static final String RESULT_INTERNALVALUE_TAG = "internalValue";

	private static final String RESULT_ROOT_TAG = "result";

	private static final String ADDITIONAL_TAG = "additional";

	public Result parse(String xml) throws MalformedXmlException {

		// Blank input returns null rather than throwing, so callers must handle a null Result.
		if (this.isBlank(xml)) {
			return null;
		}

		try {
			// The cause is reduced to its message; its type and stack trace are not kept in the
			// exception that is thrown.
			return this.parseResult(xml);
		} catch (Exception e) {
			//@formatter:off
			throw new MalformedXmlException(ERROR_MALFORMED_XML
					+ "\n Exception Message: \n"
					+ e.getMessage());
			//@formatter:on
		}

	}

	/**
	 * <code>
	 * <result>
		<code>99</code>
		<type>E</type>
		<message>Valor Invalido</message>
		<entries>
			<entry>
				<value>Teste</value>
				<internalValue>Indifere</internalValue>
			</entry>
		</entries>
	</result>
	 * </code>
	 * 
	 * Reader event codes: 1 = end of document, 2 = start tag, 3 = end tag.
	 * 
	 * @param xml
	 * @throws Exception
	 */
	protected Result parseResult(String xml) throws Exception {
		Result result = new Result();
		result.setContent(xml);

		XmlReader xmlReader = new XmlReader();
		// getBytes and InputStreamReader both use the platform default charset, so characters
		// survive only as far as that charset can encode them.
		xmlReader.setInput(new InputStreamReader(new ByteArrayInputStream(xml.getBytes())));

		// Moves to the first tag, which require then insists is the result start tag.
		xmlReader.nextTag();
		xmlReader.require(2, null, RESULT_ROOT_TAG);
		while (xmlReader.nextTag() != 3) {
			parseResultTag(result, xmlReader);
		}
		xmlReader.require(3, null, RESULT_ROOT_TAG);

		// After the root closes, the next event must be end of document, so trailing elements
		// after result are rejected.
		xmlReader.next();
		xmlReader.require(1, null, null);

		return result;

	}

	/**
	 * <code>
		<code>99</code>
		<message>Valor Invalido</message>
		<entries>
			<entry>
				<value>Teste</value>
				<internalValue>Indifere</internalValue>
			</entry>
		</entries>
	 * </code>
	 * 
	 * @param result
	 * @param xmlReader
	 */
	protected static void parseResultTag(Result result, XmlReader xmlReader) throws Exception {

		if (xmlReader.getName() == null) {
			return;
		}
		if (xmlReader.getName().equals(CODE_TAG)) {
			String codeValue = xmlReader.nextText();

			Integer value;
			try {
				// For example, "99" gives 99, while "9x" or an empty code makes parseInt throw,
				// and that is rethrown as InvalidResultCodeException with the parser's message.
				value = new Integer(Integer.parseInt(codeValue));
			} catch (Exception e) {
				throw new InvalidResultCodeException(e.getMessage());
			}

			result.setCode(value);
		} else if (xmlReader.getName().equals(TYPE_TAG)) {
			result.setType(xmlReader.nextText());
		} else if (xmlReader.getName().equals(MESSAGE_TAG)) {
			result.setMessage(xmlReader.nextText());
		} else if (xmlReader.getName().equals(ENTRIES_COLLECTION_TAG)) {
			xmlReader.require(2, null, ENTRIES_COLLECTION_TAG);

			while (xmlReader.nextTag() != 3) {
				parseEntry(result, xmlReader);
			}
			xmlReader.require(3, null, ENTRIES_COLLECTION_TAG);

		}

		if (xmlReader.getName().equals(ADDITIONAL_TAG)) {
			xmlReader.require(2, null, ADDITIONAL_TAG);

			// Each child of additional goes to a fresh AdditionalResultParser, which expects a
			// dataset; several datasets all append to the same result dataset.
			while (xmlReader.nextTag() != 3) {
				AdditionalResultParser additionalParser = new AdditionalResultParser();
				additionalParser.readAdditionalResult(result, xmlReader);

			}
			xmlReader.require(3, null, ADDITIONAL_TAG);

		}

	}

	/**
	 * <code>
			<entry>
				<value>Teste</value>
				<internalValue>Indifere</internalValue>
			</entry>
	 * </code>
	 * 
	 * @param result
	 * @param xmlReader
	 */
	protected static void parseEntry(Result result, XmlReader xmlReader) {

		// Any child of entries other than entry is skipped whole instead of failing.
		if (xmlReader.getName() != null && xmlReader.getName().equals(RESULT_ENTRY_TAG)) {
			xmlReader.require(2, null, RESULT_ENTRY_TAG);
			Entry entry = new Entry();
			while (xmlReader.nextTag() != 3) {
				parseEntryField(entry, xmlReader);
			}
			xmlReader.require(3, null, RESULT_ENTRY_TAG);

			result.addEntry(entry);
		} else {
			skipElement(xmlReader);
		}

	}

	/**
	 * Depth starts at 1 for the start tag the reader sits on: for <x><y/></x>, the start of y
	 * makes 2, its end makes 1 and the end of x makes 0, leaving the reader on </x> for the
	 * caller's nextTag; end of document stops the loop early.
	 */
	private static void skipElement(XmlReader xmlReader) {
		int depth = 1;
		while (depth > 0) {
			int event = xmlReader.next();
			if (event == 2) {
				depth++;
			} else if (event == 3) {
				depth--;
			} else if (event == 1) {
				return;
			}
		}
	}

	/**
	 * value or internal value
	 * 
	 * @param entry
	 * @param xmlReader
	 */
	protected static void parseEntryField(Entry entry, XmlReader xmlReader) {
		if (xmlReader.getName() != null && xmlReader.getName().equals(RESULT_VALUE_TAG)) {
			String nextText = xmlReader.nextText();

			entry.setValue(nextText);

		} else if (xmlReader.getName() != null && xmlReader.getName().equals(RESULT_INTERNALVALUE_TAG)) {
			String nextText = xmlReader.nextText();
			entry.setInternalValue(nextText);

		}
	}

	protected boolean isBlank(String value) {

		if (value == null || value.trim().equals("")) {
			return true;
		}
		return false;
	}

}
