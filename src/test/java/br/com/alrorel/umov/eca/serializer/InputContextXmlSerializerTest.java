/*
 * Serializes an InputContext for a TestConnector and checks the exact element order and the XML
 * declaration. It also checks that validation gathers every error before throwing EcaException.
 */
package br.com.alrorel.umov.eca.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.alrorel.umov.eca.TestConnector;
import br.com.alrorel.umov.eca.connector.context.input.Agent;
import br.com.alrorel.umov.eca.connector.context.input.Event;
import br.com.alrorel.umov.eca.connector.context.input.EventParameterEntry;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.input.ServiceLocal;
import br.com.alrorel.umov.eca.exception.EcaException;

import java.util.Arrays;

import org.junit.Test;

public class InputContextXmlSerializerTest {

	private static InputContext context(String workspace) {
		Event event = new Event();
		event.setName("After login");
		event.setWorkspace(workspace);
		event.setEventPlatformId(1L);
		// Written as the workspaceId element, after eventPlatformId.
		event.setClientId(7L);
		event.setConnectorParameter("p=1");
		event.addEventParameter(new EventParameterEntry("origin", "mobile"));
		InputContext context = new InputContext();
		context.setEvent(event);
		return context;
	}

	@Test
	public void serializesTheContextAsXml() {
		InputContext context = context("acme");
		Agent agent = new Agent();
		agent.setId(5L);
		agent.setLogin("joe");
		context.setAgent(agent);

		String xml = new InputContextXmlSerializer(new TestConnector(), context).serialize();

		// The event fields come first, in a fixed order, with parameters as key/value pairs,
		// followed by the agent.
		assertTrue(xml, xml.contains("<context><event><name>After login</name><workspace>acme</workspace>"
				+ "<eventPlatformId>1</eventPlatformId><workspaceId>7</workspaceId><connectorParameter>p=1</connectorParameter>"
				+ "<eventParameters><eventParameter><key>origin</key><value>mobile</value></eventParameter></eventParameters></event>"
				+ "<agent><id>5</id><login>joe</login></agent></context>"));
		// The declaration uses single quotes and UTF-8.
		assertTrue(xml, xml.startsWith("<?xml version='1.0' encoding='UTF-8'"));
	}

	@Test
	public void collectsEveryValidationErrorBeforeRefusing() {
		// A blank workspace counts as missing.
		InputContext context = context(" ");
		ServiceLocal serviceLocal = new ServiceLocal();
		// Slashes fail the yyyy-mm-dd check, while recordDate2, with dashes, produces no error.
		serviceLocal.setRecordDate1("2024/01/31");
		serviceLocal.setRecordDate2("2024-01-31");
		context.setServiceLocal(serviceLocal);
		try {
			new InputContextXmlSerializer(new TestConnector(), context).serialize();
			// fail throws AssertionError, so it is not caught as EcaException.
			fail();
		} catch (EcaException e) {
			// Both errors are reported, the date error before the workspace error.
			assertEquals(Arrays.asList("serviceLocal.recordDate1 need to be equals yyyy-mm-dd", "event.workspace is required"),
					e.getErrorMessages());
		}
	}
}
