/*
 * Adds an event element built from the input context's Event to a kXML document tree, using
 * helpers inherited from XmlSerializer. The constructor rejects a null event by recording a
 * message on the shared EcaException and throwing it. createEventTag writes name, workspace,
 * eventPlatformId, workspaceId, actionParameter, connectorParameter and eventParameters in that
 * order. A missing workspace or a missing required action parameter does not stop it, but adds a
 * message to that exception and changes state on the event or the connector.
 */
package br.com.alrorel.umov.eca.serializer;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.input.Event;
import br.com.alrorel.umov.eca.connector.context.input.EventParameterEntry;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.exception.EcaException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

public class EventXmlSerializer extends XmlSerializer {
	private Event event;
	/**
	 * validateEvent runs before caching, so createEventTag can use the event without null checks.
	 */
	public EventXmlSerializer(Document document, Connector connector, InputContext inputContext,EcaException exception) {
		super(document, connector, inputContext,exception);
		this.validateConnector();
		this.validateEvent(this.getEvent());
		this.event=this.getEvent();
	}
	
	public void createEventTag(Element root){
		Element child = this.createElement("event", "child");
		this.addEventRequiredFields(this.event, child);
		this.addEventWorkspaceIdTag(this.event, child);		
		this.addEventActionParameter(this.event, child);
		this.addEventConnectorParameter(this.event, child);
		this.addEventParametersTag(this.event, child);
		this.appendChild(root, child);
	}
	
	private void addEventRequiredFields(Event event, Element root){
		this.addEventNameTag(event, root);
		this.addEventWorkspaceTag(event, root);
		this.addEventEventPlatformIdTag(event, root);		
	}
	
	private void addEventNameTag(Event event, Element root){
		// A null or blank name is left out without any error.
		if(event.getName()!=null && !event.getName().trim().equals("")){
			this.appendValueElement(root, "name", event.getName());			
		}
	}
	
	private void addEventWorkspaceTag(Event event, Element root){
		if(event.getWorkspace()!=null && !event.getWorkspace().trim().equals("")){
			this.appendValueElement(root, "workspace", event.getWorkspace());
		}else{
			// The event's own workspace is overwritten with an empty string, and the error is
			// collected rather than thrown.
			event.setWorkspace("");
			this.exception.addErroMessage(new String[] {"event.workspace is required"});
		}
	}
	
	private void addEventEventPlatformIdTag(Event event, Element root){
		// Null, zero and negative IDs are left out; the clientId check below works the same way
		// and is written as workspaceId.
		if(event.getEventPlatformId()!=null && event.getEventPlatformId() > 0){
			this.appendValueElement(root, "eventPlatformId", event.getEventPlatformId().toString());						
		}
	}
	
	private void addEventActionParameter(Event event, Element root){
		// With the connector's setting at '2', a missing or blank action parameter records an
		// error and resets the connector to '0', so a second call no longer errors and appends
		// nothing for a null parameter. Otherwise any non-null value is written, even a blank one.
		if(this.connector.getActionEntryParameter()!=null &&
		   this.connector.getActionEntryParameter().equals(new Character('2')) &&
		   (event.getActionParameter()==null || event.getActionParameter().trim().equals(""))){
			this.connector.setActionEntryParameter(new Character('0'));
			this.exception.addErroMessage(new String[] {"event.actionEntryParameter is required"});	
		}else if(event.getActionParameter()!=null){
			this.appendValueElement(root, "actionParameter", event.getActionParameter());
		}
	}
	
	private void addEventConnectorParameter(Event event, Element root){
		if(event.getConnectorParameter()!=null){
			this.appendValueElement(root, "connectorParameter", event.getConnectorParameter());			
		}
	}
		
	private void addEventParametersTag(Event event, Element root){
		// A null or empty parameter list produces no eventParameters element.
		if(event.getEventParameters() != null && event.getEventParameters().size()>0){
			Element child = this.createElement("eventParameters", "child");
			for(int i = 0; i < event.getEventParameters().size();i++)
				this.addEventParameterTag(child, event.getEventParameters().get(i));
			this.appendChild(root, child);
		}
	}
	
	private void addEventParameterTag(Element root, EventParameterEntry eventParameterEntry){
		Element child = this.createElement("eventParameter", "child");
		this.appendValueElement(child, "key", eventParameterEntry.getKey());
		this.appendValueElement(child, "value", eventParameterEntry.getValue());
		this.appendChild(root, child);
	}
	
	private void addEventWorkspaceIdTag(Event event, Element root){
		if(event.getClientId()!=null && event.getClientId() > 0){
			this.appendValueElement(root, "workspaceId", event.getClientId());
		}
	}
	
	/**
	 * Validate the rules of the event object
	 * @param event
	 */
	private void validateEvent(Event event){		
		// The object thrown is the shared exception, so it carries any messages already added to
		// it.
		if(event==null){			
			this.exception.addErroMessage(new String[] {"Event cannot be null"});		
			throw this.exception;
		}
	}

}
