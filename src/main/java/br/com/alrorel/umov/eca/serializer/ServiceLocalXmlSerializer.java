/*
 * Turns the service local held in an input context into a serviceLocal XML element and attaches it
 * under a caller-supplied parent. Construction does all the checking. The base constructor throws
 * on a missing context, then the connector and the date and date-time fields are checked, and each
 * problem is added as a message to the shared exception rather than thrown. createServiceLocalTag
 * then builds the subtree through the base class helpers, which drop any null value, so absent
 * fields produce no tag. The nested type, classification, 3-dimension and custom field blocks are
 * built in the same pass.
 */
package br.com.alrorel.umov.eca.serializer;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.input.Agent;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.input.Local3Dimension;
import br.com.alrorel.umov.eca.connector.context.input.ServiceLocal;
import br.com.alrorel.umov.eca.connector.context.input.ServiceLocalClassification;
import br.com.alrorel.umov.eca.connector.context.input.ServiceLocalType;
import br.com.alrorel.umov.eca.exception.EcaException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

public class ServiceLocalXmlSerializer extends XmlSerializer{

	/**
	 * Service local read from the context once, in the constructor; when it is null,
	 * createServiceLocalTag writes nothing.
	 */
	private ServiceLocal serviceLocal;
	
	/**
	 * The super call has to run first because it throws on a null context, which keeps the
	 * getServiceLocal calls below from dereferencing a null context.
	 */
	public ServiceLocalXmlSerializer(Document xmlWriter,Connector connector,InputContext context, EcaException exception) {
		super(xmlWriter,connector,context, exception);
		
		// Adds a message when the connector is null but does not throw, so construction still
		// finishes with the message pending in the exception.
		super.validateConnector();
		// Format errors are collected before any XML is built, and every bad date field adds its
		// own message instead of stopping at the first.
		this.validateServiceLocalTag(this.getServiceLocal());
		this.serviceLocal = this.getServiceLocal();
	}

	/**
	 * Child order in the output follows the order of the calls below. appendValueElement skips
	 * null values, so a service local with only id and city set yields just an id tag and a city
	 * tag.
	 */
	public void createServiceLocalTag(Element element) {
		if(this.serviceLocal != null){
			Element child = this.createElement("serviceLocal", "child");		
			appendValueElement(child, "id", this.serviceLocal.getId());
			appendValueElement(child, "alternativeIdentifier", this.serviceLocal.getAlternativeIdentifier());
			appendValueElement(child, "description", this.serviceLocal.getDescription());
			appendValueElement(child, "geoCoordinate", this.serviceLocal.getGeoCoordinate());
			appendValueElement(child, "corporateName", this.serviceLocal.getCorporateName());
			appendValueElement(child, "streetType", this.serviceLocal.getStreetType());
			appendValueElement(child, "street", this.serviceLocal.getStreet());
			appendValueElement(child, "streetNumber", this.serviceLocal.getStreetNumber());
			appendValueElement(child, "streetComplement", this.serviceLocal.getStreetComplement());
			appendValueElement(child, "zipCode", this.serviceLocal.getZipCode());
			appendValueElement(child, "cellphoneIdd", this.serviceLocal.getCellphoneIdd());
			appendValueElement(child, "cellphoneStd", this.serviceLocal.getCellphoneStd());
			appendValueElement(child, "cellphoneNumber", this.serviceLocal.getCellphoneNumber());
			appendValueElement(child, "phoneIdd", this.serviceLocal.getPhoneIdd());
			appendValueElement(child, "phoneStd", this.serviceLocal.getPhoneStd());
			appendValueElement(child, "phoneNumber", this.serviceLocal.getPhoneNumber());
			appendValueElement(child, "email", this.serviceLocal.getEmail());
			appendValueElement(child, "cityNeighborhood", this.serviceLocal.getCityNeighborhood());
			appendValueElement(child, "city", this.serviceLocal.getCity());
			appendValueElement(child, "state", this.serviceLocal.getState());
			appendValueElement(child, "country", this.serviceLocal.getCountry());
			appendValueElement(child, "observation", this.serviceLocal.getObservation());
			// The type, classification and 3-dimension sub-elements sit between observation and
			// recordNumber1, and each is left out entirely when its object is null.
			this.setServiceLocalType(child, this.serviceLocal.getServiceLocalType());
			this.setServiceLocalClassification(child,this.serviceLocal.getServiceLocalClassification());
			this.setLocal3Dimension(child, this.serviceLocal.getLocal3Dimension());
			appendValueElement(child, "recordNumber1", this.serviceLocal.getRecordNumber1());
			appendValueElement(child, "recordNumber2", this.serviceLocal.getRecordNumber2());
			appendValueElement(child, "recordNumber3", this.serviceLocal.getRecordNumber3());
			appendValueElement(child, "recordNumber4", this.serviceLocal.getRecordNumber4());
			appendValueElement(child, "recordNumber5", this.serviceLocal.getRecordNumber5());
			appendValueElement(child, "recordComplement1", this.serviceLocal.getRecordComplement1());
			appendValueElement(child, "recordComplement2", this.serviceLocal.getRecordComplement2());
			appendValueElement(child, "recordComplement3", this.serviceLocal.getRecordComplement3());
			appendValueElement(child, "recordComplement4", this.serviceLocal.getRecordComplement4());
			appendValueElement(child, "recordComplement5", this.serviceLocal.getRecordComplement5());
			appendValueElement(child, "recordComplement6", this.serviceLocal.getRecordComplement6());
			appendValueElement(child, "recordComplement7", this.serviceLocal.getRecordComplement7());
			appendValueElement(child, "recordComplement8", this.serviceLocal.getRecordComplement8());
			appendValueElement(child, "recordComplement9", this.serviceLocal.getRecordComplement9());
			appendValueElement(child, "recordComplement10", this.serviceLocal.getRecordComplement10());
			appendValueElement(child, "recordDate1", this.serviceLocal.getRecordDate1());
			appendValueElement(child, "recordDate2", this.serviceLocal.getRecordDate2());
			appendValueElement(child, "recordDate3", this.serviceLocal.getRecordDate3());
			appendValueElement(child, "recordDate4", this.serviceLocal.getRecordDate4());
			appendValueElement(child, "recordDate5", this.serviceLocal.getRecordDate5());
			appendValueElement(child, "recordValue1", this.serviceLocal.getRecordValue1());
			appendValueElement(child, "recordValue2", this.serviceLocal.getRecordValue2());
			appendValueElement(child, "recordValue3", this.serviceLocal.getRecordValue3());
			appendValueElement(child, "recordValue4", this.serviceLocal.getRecordValue4());
			appendValueElement(child, "recordValue5", this.serviceLocal.getRecordValue5());
			appendValueElement(child, "active", this.serviceLocal.getActive());
			appendValueElement(child, "origin", this.serviceLocal.getOrigin());
			appendValueElement(child, "insertDateTime", this.serviceLocal.getInsertDateTime());
			appendValueElement(child, "agentInsert", this.serviceLocal.getAgentInsert());
			appendValueElement(child, "lastUpdateDateTime", this.serviceLocal.getLastUpdateDateTime());
			appendValueElement(child, "agentLastUpdate", this.serviceLocal.getAgentLastUpdate());
			// Only the accountable agent's id is written, as plain text rather than as a nested
			// agent element.
			appendValueElement(child, "accountable", this.getAccountable(this.serviceLocal.getAccountable()));
			// Custom fields come last, wrapped in one customFields element that is skipped for a
			// null or empty list.
			this.appendCustomFields(child, this.serviceLocal.getCustomFields());
			
			super.appendChild(element, child);
		}
	}
	
	/**
	 * Checks the five record dates against one pattern and the two audit timestamps against
	 * another. validatePattern ignores null or blank values, so only filled fields are checked,
	 * and each mismatch adds a message naming the property.
	 */
	private void validateServiceLocalTag(ServiceLocal serviceLocal) {
		if(serviceLocal != null){
			// The pattern is anchored at both ends, so the whole value must be four digits, dash,
			// two digits, dash, two digits. A value with a trailing time or a one-digit month
			// fails.
			super.validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$",serviceLocal.getRecordDate1(),"serviceLocal.recordDate1","yyyy-mm-dd");
			super.validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$",serviceLocal.getRecordDate2(),"serviceLocal.recordDate2","yyyy-mm-dd");
			super.validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$",serviceLocal.getRecordDate3(),"serviceLocal.recordDate3","yyyy-mm-dd");
			super.validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$",serviceLocal.getRecordDate4(),"serviceLocal.recordDate4","yyyy-mm-dd");
			super.validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$",serviceLocal.getRecordDate5(),"serviceLocal.recordDate5","yyyy-mm-dd");
			// Date and time must be separated by exactly one space, with every time part two
			// digits, so a value without seconds fails.
			super.validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2} \\d{2}\\:\\d{2}\\:\\d{2}$",serviceLocal.getInsertDateTime(),"serviceLocal.insertDateTime","yyyy-mm-dd hh:mm:ss");
			super.validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2} \\d{2}\\:\\d{2}\\:\\d{2}$",serviceLocal.getLastUpdateDateTime(),"serviceLocal.lastUpdateDateTime","yyyy-mm-dd hh:mm:ss");
		}
	}
	
	/**
	 * Writes id, description and alternativeIdentifier under a serviceLocalType element, and a
	 * null type adds nothing. The two helpers below follow the same shape under their own tag
	 * names.
	 */
	private void setServiceLocalType(Element element,ServiceLocalType serviceLocalType){		
		if(serviceLocalType != null){
			Element child = createElement("serviceLocalType", "child");
			appendValueElement(child, "id", serviceLocalType.getId());
			appendValueElement(child, "description", serviceLocalType.getDescription());
			appendValueElement(child, "alternativeIdentifier", serviceLocalType.getAlternativeIdentifier());
			appendChild(element, child);
		}
	}
	
	private void setServiceLocalClassification(Element element,ServiceLocalClassification serviceLocalClassification){
		if(serviceLocalClassification != null){
			Element child = createElement("serviceLocalClassification", "child");
			appendValueElement(child, "id", serviceLocalClassification.getId());
			appendValueElement(child, "description", serviceLocalClassification.getDescription());
			appendValueElement(child, "alternativeIdentifier", serviceLocalClassification.getAlternativeIdentifier());
			appendChild(element, child);
		}
	}
	
	private void setLocal3Dimension(Element element,Local3Dimension local3Dimension){
		if(local3Dimension != null){
			Element child = createElement("local3Dimension","child");
			appendValueElement(child,"id",local3Dimension.getId());
			appendValueElement(child,"description",local3Dimension.getDescription());
			appendValueElement(child,"alternativeIdentifier",local3Dimension.getAlternativeIdentifier());
			appendChild(element,child);
		}
	}
	
	/**
	 * Returns the agent id as a string, so an id of 7 becomes "7". A null agent or a null id both
	 * give null, which makes appendValueElement leave out the accountable tag.
	 */
	private String getAccountable(Agent agent){
		String accountabletId = null;
		if(agent != null){
			return agent.getId() != null ?  agent.getId().toString() : accountabletId;
		}else{
			return null;
		}
	}
}
