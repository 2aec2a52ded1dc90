/*
 * Reads the dataset block of a connector result from a pull-style XmlReader into the Result's
 * DataSet, and fails with a plain Exception when a mandatory part is missing. Each parse method
 * requires the start tag it owns, loops with nextTag until the matching end tag, and dispatches
 * children by name to the next level down. It then requires its end tag and validates what it
 * built. Validation therefore runs bottom-up: a value entry or destination is checked as soon as
 * it closes, its collection next, each data after that and the whole dataset last. The reader is
 * left on the closing dataset tag for the caller.
 */
package br.com.alrorel.umov.eca.serialization;

import br.com.alrorel.umov.eca.connector.ReturnType;
import br.com.alrorel.umov.eca.connector.context.output.Data;
import br.com.alrorel.umov.eca.connector.context.output.DataSet;
import br.com.alrorel.umov.eca.connector.context.output.Destination;
import br.com.alrorel.umov.eca.connector.context.output.Destinations;
import br.com.alrorel.umov.eca.connector.context.output.Result;
import br.com.alrorel.umov.eca.connector.context.output.ValueEntry;
import br.com.alrorel.umov.eca.connector.context.output.Values;

import org.xmlkit.parser.XmlReader;

public class AdditionalResultParser {

	public static final String TAG_DATASET = "dataset";
	public static final String TAG_DATA = "data";
	public static final String TAG_DATATYPE = "dataType";
	public static final String TAG_VALUE = "value";
	public static final String TAG_INTERNAL_VALUE = "internalValue";
	public static final String TAG_VALUE_ENTRY = "valueEntry";
	public static final String TAG_VALUE_COLLECTION = "values";

	public static final String TAG_DESTINATION = "destination";
	public static final String TAG_DESTINATION_COLLECTION = "destinations";

	public static final String TAG_ENTITY = "entity";
	public static final String TAG_IDENTIFIER = "identifier";
	public static final String TAG_ITEM_IDENTIFIER = "itemIdentifier";
	public static final String TAG_SECTION_IDENTIFIER = "sectionIdentifier";

	//@formatter:off
//	<additional> 
/*			<dataset> 
				<data>
					<dataType>S</dataType>
					<values>
						<valueEntry>
							<value>texto</value>
							<internalValue></internalValue>
						</valueEntry>
					</values>
					<destinations>
						<destination>
							<entity>SectionItem</entity>
							<identifier>1234</identifier>
							<itemIdentifier>1234</itemIdentifier>
						</destination>
					</destinations>
					
				</data> 
				
				<data>
					<dataType>S</dataType>
					<values>
						<valueEntry>
							<value>texto</value>
							<internalValue></internalValue>
						</valueEntry>
						<valueEntry>
							<value>texto</value>
							<internalValue></internalValue>
						</valueEntry>
					</values>
					<destinations>
						<destination>
							<entity>SectionItem</entity>
							<identifier>1234</identifier>
							<itemIdentifier>1234</itemIdentifier>
							<sectionIdentifier>1234</sectionIdentifier>
						</destination>
					</destinations>
				</data> 
			</dataset> 
//	</additional>
 */
	//@formatter:on
	// reader event codes: 2 = start tag, 3 = end tag
	public void readAdditionalResult(Result result, XmlReader xmlReader) throws Exception {
		// The caller must have advanced the reader onto the dataset start tag, or require fails.
		xmlReader.require(2, null, TAG_DATASET);
		while (xmlReader.nextTag() != 3) {
			// Only data children are collected, and each is fully parsed and validated before it
			// is added, so a failing data never reaches the result.
			if (xmlReader.getName().equals(TAG_DATA)) {
				Data data = new Data();
				this.parseData(data, xmlReader);
				result.getDataSet().add(data);
			}
		}
		xmlReader.require(3, null, TAG_DATASET);
		// Checks the result's whole dataset, so if the result already held data from an earlier
		// dataset, the set counts as non-empty.
		this.validateDataSet(result.getDataSet());
	}

	protected void parseData(Data data, XmlReader xmlReader) throws Exception {
		xmlReader.require(2, null, TAG_DATA);
		while (xmlReader.nextTag() != 3) {
			if (xmlReader.getName().equals(TAG_DATATYPE)) {
				// Only the first character of the text is used, so "S" and "String" give the same
				// lookup; empty text makes charAt(0) throw StringIndexOutOfBoundsException.
				data.setDataType(ReturnType.getByValue(xmlReader.nextText().charAt(0)));
			} else if (xmlReader.getName().equals(TAG_VALUE_COLLECTION)) {
				this.parseValues(data.getValues(), xmlReader);
			} else if (xmlReader.getName().equals(TAG_DESTINATION_COLLECTION)) {
				this.parseDestinations(data.getDestinations(), xmlReader);
			}
		}
		xmlReader.require(3, null, TAG_DATA);
		// The values and destinations checks here also cover data where those elements never
		// appeared, since parseValues and parseDestinations only run when their tags are present.
		this.validateData(data);
	}

	protected void parseValues(Values values, XmlReader xmlReader) throws Exception {
		xmlReader.require(2, null, TAG_VALUE_COLLECTION);
		while (xmlReader.nextTag() != 3) {
			if (xmlReader.getName().equals(TAG_VALUE_ENTRY)) {
				ValueEntry valueEntry = new ValueEntry();
				this.parseValueEntry(valueEntry, xmlReader);
				values.add(valueEntry);
			}
		}
		xmlReader.require(3, null, TAG_VALUE_COLLECTION);
		this.validateValues(values);
	}

	/**
	 * A repeated value or internalValue tag overwrites the text read earlier.
	 */
	protected void parseValueEntry(ValueEntry valueEntry, XmlReader xmlReader) throws Exception {
		xmlReader.require(2, null, TAG_VALUE_ENTRY);
		while (xmlReader.nextTag() != 3) {
			if (xmlReader.getName().equals(TAG_VALUE)) {
				valueEntry.setValue(xmlReader.nextText());
			} else if (xmlReader.getName().equals(TAG_INTERNAL_VALUE)) {
				valueEntry.setInternalValue(xmlReader.nextText());
			}
		}
		xmlReader.require(3, null, TAG_VALUE_ENTRY);
		// No data type is passed because the data may declare dataType after its values; only the
		// value itself is checked here, and the list rule waits for validateData.
		this.validateValueEntry(null, valueEntry);
	}

	protected void parseDestinations(Destinations destinations, XmlReader xmlReader) throws Exception {
		xmlReader.require(2, null, TAG_DESTINATION_COLLECTION);
		while (xmlReader.nextTag() != 3) {
			if (xmlReader.getName().equals(TAG_DESTINATION)) {
				Destination destination = new Destination();
				this.parseDestination(destination, xmlReader);
				destinations.add(destination);
			}
		}
		xmlReader.require(3, null, TAG_DESTINATION_COLLECTION);
		this.validateDestinations(destinations);
	}

	/**
	 * Entity and identifier are mandatory per validateDestination, while itemIdentifier and
	 * sectionIdentifier may be absent, in which case their setters are never called.
	 */
	protected void parseDestination(Destination destination, XmlReader xmlReader) throws Exception {
		xmlReader.require(2, null, TAG_DESTINATION);
		while (xmlReader.nextTag() != 3) {
			if (xmlReader.getName().equals(TAG_ENTITY)) {
				destination.setEntity(xmlReader.nextText());
			} else if (xmlReader.getName().equals(TAG_IDENTIFIER)) {
				destination.setIdentifier(xmlReader.nextText());
			} else if (xmlReader.getName().equals(TAG_ITEM_IDENTIFIER)) {
				destination.setItemIdentifier(xmlReader.nextText());
			} else if (xmlReader.getName().equals(TAG_SECTION_IDENTIFIER)) {
				destination.setSectionIdentifier(xmlReader.nextText());
			}
		}
		xmlReader.require(3, null, TAG_DESTINATION);
		this.validateDestination(destination);
	}

	protected void validateDataSet(DataSet dataset) throws Exception {
		if (dataset.isEmpty()) {
			throw new Exception(getEmptyListErrorMessage(TAG_DATASET));
		}
	}

	protected void validateData(Data data) throws Exception {
		if (data.getDataType() == null) {
			throw new Exception(getMandatoryErrorMessage(TAG_DATATYPE, TAG_DATA));
		}
		if (data.getValues().isEmpty()) {
			throw new Exception(getMandatoryButEmptyErrorMessage(TAG_VALUE_COLLECTION, TAG_DATA));
		}
		if (data.getDestinations().isEmpty()) {
			throw new Exception(getMandatoryButEmptyErrorMessage(TAG_DESTINATION_COLLECTION, TAG_DATA));
		}

		// This second pass over the entries runs once the type is known: with type L, each entry
		// must carry internalValue, so an L data whose entry has only a value element fails here
		// even though it passed parseValueEntry.
		for (int i = 0; i < data.getValues().size(); i++) {
			this.validateValueEntry(data.getDataType(), data.getValues().get(i));
		}
	}

	protected void validateValues(Values values) throws Exception {
		if (values.isEmpty()) {
			throw new Exception(getEmptyListErrorMessage(TAG_VALUE_COLLECTION));
		}
	}

	/**
	 * The value is always required; internalValue is required only when dataType is given and its
	 * character is L, and a null dataType skips that rule.
	 */
	protected void validateValueEntry(ReturnType dataType, ValueEntry value) throws Exception {
		if (value.getValue() == null) {
			throw new Exception(getMandatoryErrorMessage(TAG_VALUE, TAG_VALUE_ENTRY));
		}
		// internal value is required for list data types
		if (dataType != null && dataType.getValue() == 'L') {

			if (value.getInternalValue() == null) {
				throw new Exception(getMandatoryErrorMessage(TAG_INTERNAL_VALUE, TAG_VALUE_ENTRY) + " when data type is a list");
			}
		}
	}

	protected void validateDestinations(Destinations destinations) throws Exception {
		if (destinations.isEmpty()) {
			throw new Exception(getEmptyListErrorMessage(TAG_DESTINATION_COLLECTION));
		}
	}

	/**
	 * Entity and identifier are checked only for null, so an empty string passes.
	 */
	protected void validateDestination(Destination destination) throws Exception {
		if (destination.getEntity() == null) {
			throw new Exception(getMandatoryErrorMessage(TAG_ENTITY, TAG_DESTINATION));
		}

		if (destination.getIdentifier() == null) {
			throw new Exception(getMandatoryErrorMessage(TAG_IDENTIFIER, TAG_DESTINATION));
		}
	}

	/**
	 * For example, (TAG_VALUE_COLLECTION, TAG_DATA) gives "values element is mandatory in data tag
	 * and must contain at least one element".
	 */
	private String getMandatoryButEmptyErrorMessage(String elementName, String parentElementName) {
		return elementName + " element is mandatory in " + parentElementName + " tag and must contain at least one element";
	}

	private String getMandatoryErrorMessage(String elementName, String parentElementName) {
		return elementName + " element is mandatory in " + parentElementName + " tag";
	}

	/**
	 * For example, TAG_DATASET gives "dataset tag must contain at least one element".
	 */
	private String getEmptyListErrorMessage(String elementName) {
		return elementName + " tag must contain at least one element";
	}

}
