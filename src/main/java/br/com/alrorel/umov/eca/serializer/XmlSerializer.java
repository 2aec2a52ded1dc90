/*
 * Base class that builds a kXML DOM tree from an input context and renders it as a UTF-8 string.
 * Subclasses pass in a document, a connector, the context and an exception that serves as a shared
 * error collector. Validation methods add messages to that exception, and only a null context
 * makes the constructor throw it. The element helpers all create nodes through the same document,
 * skip nulls and append in call order, so output order equals call order. toXmlString serializes
 * the document once the tree is built.
 */
package br.com.alrorel.umov.eca.serializer;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.input.ActivityHistorical;
import br.com.alrorel.umov.eca.connector.context.input.Agent;
import br.com.alrorel.umov.eca.connector.context.input.CustomField;
import br.com.alrorel.umov.eca.connector.context.input.CustomFieldValue;
import br.com.alrorel.umov.eca.connector.context.input.Event;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.input.MobileAppearance;
import br.com.alrorel.umov.eca.connector.context.input.Schedule;
import br.com.alrorel.umov.eca.connector.context.input.ServiceLocal;
import br.com.alrorel.umov.eca.exception.EcaException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.List;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

public class XmlSerializer {

	/**
	 * Document that creates every element and is the tree written out by toXmlString.
	 */
	protected Document xmlWriter;
	protected Connector connector;
	protected EcaException exception;
	protected InputContext context;
	
	/**
	 * The context is checked last, so all fields are already set when a null context aborts
	 * construction by throwing.
	 */
	protected XmlSerializer(Document xmlWriter,Connector connector,InputContext context, EcaException exception){
		this.xmlWriter = xmlWriter;
		this.connector = connector;
		this.exception = exception;
		this.context = context;
		this.validateInputContext(this.context);
	}
	
	/**
	 * The document creates the element in the empty namespace, and its name is then replaced by
	 * elementName, so elementType does not survive as the tag name.
	 */
	protected Element createElement(String elementName,String elementType) {
		Element child = this.xmlWriter.createElement("",elementType);			
		child.setName(elementName);
		return child;
	}
	
	/**
	 * Null children are skipped so optional sub-elements can be passed straight in; others are
	 * added after the existing children.
	 */
	protected void appendChild(Element element,Object child) {
		if(child != null){
			// node type 2 is an element
			element.addChild(2, child);
		}
	}
	
	/**
	 * The value is written via toString, so an Integer 42 under tag id becomes an id element with
	 * text 42. A null value adds no element at all rather than an empty one.
	 */
	protected void appendValueElement(Element element,String tag,Object value) {
		if(value != null){
			Element child = this.xmlWriter.createElement("","child");			
			child.setName(tag);
			// node type 4 is text, 2 is an element
			child.addChild(4,value.toString());
			element.addChild(2,child);
		}
	}
	
	protected String toXmlString(){
		org.kxml2.io.KXmlSerializer xmlOutput = new org.kxml2.io.KXmlSerializer();
		Writer writer;
		ByteArrayOutputStream bai = new ByteArrayOutputStream();
		try {
			writer = new OutputStreamWriter(bai,"UTF-8");
			xmlOutput.setOutput(writer);
			this.xmlWriter.write(xmlOutput);
			// Closing flushes the writer. Without it, buffered characters may never reach the byte
			// stream and the string would come out short.
			writer.close();
		} catch (Exception e) {
			// After a failure the message is recorded, and whatever bytes were already written,
			// possibly none, are still decoded and returned.
			this.exception.addErroMessage("Error when parse input context");
		}  
		try {
			return new String(bai.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return bai.toString();
		}
	}
	
	
	/**
	 * Null or whitespace-only values are skipped. Otherwise a non-match adds a message such as
	 * "serviceLocal.recordDate1 need to be equals yyyy-mm-dd".
	 */
	protected void validatePattern(String pattern,String value, String property,String format) {
		if(value != null && !value.trim().equals("")){
			me.regexp.RE regex = new me.regexp.RE(pattern);
			if(!regex.match(value)){
				this.exception.addErroMessage(property + " need to be equals " + format);
			}
		}
	}
	
	protected void validateConnector(){
		if(this.connector == null){
			this.exception.addErroMessage("Connector cannot be null");
		}
	}
	
	/**
	 * Adds its message and then throws the shared exception, so any messages already collected
	 * travel with it.
	 */
	private void validateInputContext(InputContext context) {
		if(context == null){
			this.exception.addErroMessage("inputContext cannot be null");
			throw this.exception;
		}
	}
	
	/**
	 * Emits one customField per list entry, in list order, each with its scalar fields and
	 * optional values, all inside a single customFields wrapper. A null or empty list adds no
	 * wrapper.
	 */
	protected void appendCustomFields(Element element,List<CustomField> customFields){
		if(customFields != null && customFields.size() > 0 ){
			Element customFieldsElement = this.createElement("customFields","child");
			for(int x = 0; x < customFields.size(); x++){
				CustomField customField = customFields.get(x);				
				Element customFieldElement = this.createElement("customField","child");
				this.appendValueElement(customFieldElement,"id",customField.getId() );
				this.appendValueElement(customFieldElement,"fieldType", customField.getFieldType());
				this.appendValueElement(customFieldElement,"alternativeIdentifier", customField.getAlternativeIdentifier());			
				this.appendValueElement(customFieldElement,"description", customField.getDescription());
				this.appendValueElement(customFieldElement,"size", customField.getSize());
				this.appendValueElement(customFieldElement,"active", customField.getActive());
				this.appendValueElement(customFieldElement,"viewQueryOnMobile", customField.getViewQueryOnMobile());
				this.setCustomFieldValues(customFieldElement,customField.getCustomFieldValues());				
				appendChild(customFieldsElement, customFieldElement);
			}
			appendChild(element, customFieldsElement);
		}
	}
	
	/**
	 * Same pattern one level down: each entry becomes a customFieldValue holding internalValue and
	 * externalValue.
	 */
	private void setCustomFieldValues(Element element,List<CustomFieldValue> customFieldValues){
		if(customFieldValues != null && customFieldValues.size() > 0 ){
			Element customFieldValuesElement = this.createElement("customFieldValues","child");
			for(int x = 0; x < customFieldValues.size(); x++){
				CustomFieldValue customFieldValue = customFieldValues.get(x);				
				Element customFieldValueElement = this.createElement("customFieldValue","child");
				this.appendValueElement(customFieldValueElement,"internalValue",customFieldValue.getInternalValue() );
				this.appendValueElement(customFieldValueElement,"externalValue", customFieldValue.getExternalValue());							
				appendChild(customFieldValuesElement, customFieldValueElement);
			}
			appendChild(element, customFieldValuesElement);
		}
	}

	/**
	 * These getters read straight from the context, which the constructor guarantees is non-null.
	 */
	protected Event getEvent() {
		return this.context.getEvent();
	}

	protected Agent getAgent() {
		return this.context.getAgent();
	}

	protected ServiceLocal getServiceLocal() {
		return this.context.getServiceLocal();
	}

	protected Schedule getSchedule() {
		return this.context.getSchedule();
	}
	
	protected List<ActivityHistorical> getActivityHistoricals(){
		return this.context.getHistoricals();
	}
	
	protected MobileAppearance getMobileAppearance(){
		return this.context.getMobileAppearance();
	}
}
