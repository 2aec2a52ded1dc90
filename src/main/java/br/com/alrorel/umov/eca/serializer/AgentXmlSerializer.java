/*
 * Adds an agent element describing the input context's Agent to a kXML document tree, using
 * element helpers inherited from XmlSerializer. The constructor checks the connector and the
 * agent's five record dates, then caches the agent that createAgentTag reads. createAgentTag
 * writes the scalar fields as value elements in a fixed order, nests an agentType element after
 * observation and places custom fields last, then attaches the finished element to the given root.
 * When there is no agent, construction skips the date checks and createAgentTag appends nothing.
 */
package br.com.alrorel.umov.eca.serializer;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.input.Agent;
import br.com.alrorel.umov.eca.connector.context.input.AgentType;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.exception.EcaException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

public class AgentXmlSerializer extends XmlSerializer {
	private Agent agent;
	/**
	 * getAgent is read twice, once for the date checks and once for the field, so createAgentTag
	 * works with the Agent object held at construction time; a different Agent supplied to the
	 * base class later is not seen here.
	 */
	public AgentXmlSerializer(Document documentReader, Connector connector, InputContext inputContext,EcaException exception) {
		super(documentReader, connector, inputContext,exception);
		this.validateConnector();
		this.validateAgentTag(this.getAgent());
		this.agent=this.getAgent();
	}

	public void createAgentTag(Element root){
		// A null agent is not an error: the method returns with root unchanged.
		if(this.agent!=null){

			// The element is built detached and is attached to root only at the end, after every
			// field and nested element is in place.
			Element child = this.createElement("agent", "child");
			// The order of children in the output follows the order of these calls, so reordering
			// lines changes the XML produced.
			this.appendValueElement(child, "id", this.agent.getId());
			this.appendValueElement(child, "workspaceId", this.agent.getWorkspaceId());
			this.appendValueElement(child, "name", this.agent.getName());
			this.appendValueElement(child, "active", this.agent.getActive());
			this.appendValueElement(child, "alternativeIdentifier", this.agent.getAlternativeIdentifier());
			this.appendValueElement(child, "observation", this.agent.getObservation());

			//setAgentType
			this.setAgentType(child, this.agent.getAgentType());

			this.appendValueElement(child, "city", this.agent.getCity());
			this.appendValueElement(child, "neighborhood", this.agent.getNeighborhood());
			this.appendValueElement(child, "country", this.agent.getCountry());
			this.appendValueElement(child, "state", this.agent.getState());
			this.appendValueElement(child, "street", this.agent.getStreet());
			this.appendValueElement(child, "streetType", this.agent.getStreetType());
			this.appendValueElement(child, "zipCode", this.agent.getZipCode());
			this.appendValueElement(child, "email", this.agent.getEmail());
			this.appendValueElement(child, "streetNumber", this.agent.getStreetNumber());
			this.appendValueElement(child, "streetComplement", this.agent.getStreetComplement());
			this.appendValueElement(child, "cellphoneIdd", this.agent.getCellphoneIdd());
			this.appendValueElement(child, "cellphoneStd", this.agent.getCellphoneStd());
			this.appendValueElement(child, "cellphone", this.agent.getCellphone());
			this.appendValueElement(child, "phoneIdd", this.agent.getPhoneIdd());
			this.appendValueElement(child, "phoneStd", this.agent.getPhoneStd());
			this.appendValueElement(child, "phone", this.agent.getPhone());
			this.appendValueElement(child, "recordNumber1", this.agent.getRecordNumber1());
			this.appendValueElement(child, "recordNumber2", this.agent.getRecordNumber2());
			this.appendValueElement(child, "recordNumber3", this.agent.getRecordNumber3());
			this.appendValueElement(child, "recordNumber4", this.agent.getRecordNumber4());
			this.appendValueElement(child, "recordNumber5", this.agent.getRecordNumber5());
			this.appendValueElement(child, "recordComplement1", this.agent.getRecordComplement1());
			this.appendValueElement(child, "recordComplement2", this.agent.getRecordComplement2());
			this.appendValueElement(child, "recordComplement3", this.agent.getRecordComplement3());
			this.appendValueElement(child, "recordComplement4", this.agent.getRecordComplement4());
			this.appendValueElement(child, "recordComplement5", this.agent.getRecordComplement5());
			this.appendValueElement(child, "recordComplement6", this.agent.getRecordComplement6());
			this.appendValueElement(child, "recordComplement7", this.agent.getRecordComplement7());
			this.appendValueElement(child, "recordComplement8", this.agent.getRecordComplement8());
			this.appendValueElement(child, "recordComplement9", this.agent.getRecordComplement9());
			this.appendValueElement(child, "recordComplement10", this.agent.getRecordComplement10());
			this.appendValueElement(child, "recordDate1", this.agent.getRecordDate1());
			this.appendValueElement(child, "recordDate2", this.agent.getRecordDate2());
			this.appendValueElement(child, "recordDate3", this.agent.getRecordDate3());
			this.appendValueElement(child, "recordDate4", this.agent.getRecordDate4());
			this.appendValueElement(child, "recordDate5", this.agent.getRecordDate5());
			this.appendValueElement(child, "recordValue1", this.agent.getRecordValue1());
			this.appendValueElement(child, "recordValue2", this.agent.getRecordValue2());
			this.appendValueElement(child, "recordValue3", this.agent.getRecordValue3());
			this.appendValueElement(child, "recordValue4", this.agent.getRecordValue4());
			this.appendValueElement(child, "recordValue5", this.agent.getRecordValue5());
			this.appendValueElement(child, "login", this.agent.getLogin());
			this.appendValueElement(child, "centerwebUser", this.agent.getCenterwebUser());
			this.appendValueElement(child, "mobileUser", this.agent.getMobileUser());
			this.appendValueElement(child, "biUser", this.agent.getBiUser());
			this.appendValueElement(child, "biUserRole", this.agent.getBiUserRole());
			this.appendValueElement(child, "inputWebAsAnotherUser", this.agent.getInputWebAsAnotherUser());
			this.appendValueElement(child, "centerwebUserRole", this.agent.getCenterwebUserRole());
			this.appendValueElement(child, "validateClient", this.agent.getValidateClient());
			this.appendValueElement(child, "exportStatus", this.agent.getExportStatus());

			//setCustomFields
			this.appendCustomFields(child, this.agent.getCustomFields());

			this.appendChild(root, child);
		}
	}

	/**
	 * Builds an agentType element holding id, description and active from the given type and
	 * appends it to the agent element passed as root; a null type adds nothing.
	 */
	private void setAgentType(Element root, AgentType agentType){
		if(agentType!=null){
			Element child = this.createElement("agentType", "child");
			this.appendValueElement(child, "id", agentType.getId());
			this.appendValueElement(child, "description", agentType.getDescription());
			this.appendValueElement(child, "active", agentType.getActive());
			this.appendChild(root, child);
		}
	}
	
	/**
	 * Validate the rules of the agent object
	 * @param agent
	 */
	private void validateAgentTag(Agent agent){
		// Only the five recordDate fields are checked, and only when an agent exists.
		if(agent!=null){
			// The anchored pattern checks shape alone: groups of four, two and two digits joined
			// by hyphens. Month and day ranges are not checked, so any string of that shape passes
			// whether or not it is a real calendar day. The field label and the expected format
			// text are passed along with each value.
			this.validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$", agent.getRecordDate1(), "agent.recordDate1", "yyyy-mm-dd");
			this.validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$", agent.getRecordDate2(), "agent.recordDate2", "yyyy-mm-dd");
			this.validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$", agent.getRecordDate3(), "agent.recordDate3", "yyyy-mm-dd");
			this.validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$", agent.getRecordDate4(), "agent.recordDate4", "yyyy-mm-dd");
			this.validatePattern("^\\d{4}\\-\\d{2}\\-\\d{2}$", agent.getRecordDate5(), "agent.recordDate5", "yyyy-mm-dd");
		}
	}

}
