/*
 * Builds the whole input-context XML. The constructor creates one Document and one EcaException
 * and shares both with six section serializers, some of which validate their part as they are
 * built. serialize has each one append to a "context" root in a fixed order, inserts the root into
 * the document, renders it and throws the shared exception if it holds error messages.
 */
package br.com.alrorel.umov.eca.serializer;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.exception.EcaException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

public class InputContextXmlSerializer extends XmlSerializer {

	private EventXmlSerializer eventXmlSerializer;
	private AgentXmlSerializer agentXmlSerializer;
	private ServiceLocalXmlSerializer serviceLocalXmlSerializer;
	private ScheduleXmlSerializer scheduleXmlSerializer;
	private HistoricalsXmlSerializer historicalsXmlSerializer;
	private MobileAppearanceXmlSerializer mobileAppearanceXmlSerializer;

	public InputContextXmlSerializer(Connector connector, InputContext context) {
		super(new Document(), connector, context,  new EcaException());
		this.xmlWriter.setEncoding("UTF-8");
		this.xmlWriter.setStandalone(Boolean.TRUE);

		this.eventXmlSerializer = new EventXmlSerializer(this.xmlWriter, connector, context, this.exception);
		this.agentXmlSerializer = new AgentXmlSerializer(this.xmlWriter, connector, context, this.exception);
		this.serviceLocalXmlSerializer = new ServiceLocalXmlSerializer(this.xmlWriter, connector, context, this.exception);
		this.scheduleXmlSerializer = new ScheduleXmlSerializer(this.xmlWriter, connector, context, this.exception);
		this.historicalsXmlSerializer = new HistoricalsXmlSerializer(this.xmlWriter, connector, context, this.exception);
		this.mobileAppearanceXmlSerializer = new MobileAppearanceXmlSerializer(this.xmlWriter, connector, context, this.exception);
	}

	public String serialize() {
		// These calls fix the order of sections under "context".
		Element xmlContext = createElement("context", "parent");
		eventXmlSerializer.createEventTag(xmlContext);
		agentXmlSerializer.createAgentTag(xmlContext);
		serviceLocalXmlSerializer.createServiceLocalTag(xmlContext);
		scheduleXmlSerializer.createScheduleTag(xmlContext);
		historicalsXmlSerializer.createHistoricalsTag(xmlContext);
		mobileAppearanceXmlSerializer.createMobileAppearanceTag(xmlContext);
		// attach the context element to the document
		xmlWriter.addChild(0, org.kxml2.kdom.Node.ELEMENT, xmlContext);
		return executeParseToXml();
	}

	/**
	 * Rendering runs before the error check, so when any message was collected the string is built
	 * and then discarded.
	 */
	private String executeParseToXml(){
		String xmlString = toXmlString();
		if(exception.getErrorMessages().size() > 0) throw exception;
		return xmlString;
	}
}
