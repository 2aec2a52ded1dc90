/*
 * Runs ActionManager against one synchronous action whose connector is a TestConnector. run()
 * subclasses ActionManager so that only the local adapter is built; it wraps a LocalTask that
 * records each serialized context in received and then delegates to a Behaviour. The result for
 * the action is read from the map that process() returns. Tests cover a normal run, the
 * success-message treatments, wrong or unparsable answers, call failures with retries, and context
 * checks that stop a run before the connector is reached.
 */
package br.com.alrorel.umov.eca.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.alrorel.umov.eca.TestConnector;
import br.com.alrorel.umov.eca.connector.Action;
import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.adapter.ConnectorAdapter;
import br.com.alrorel.umov.eca.connector.adapter.LocalConnectorAdapter;
import br.com.alrorel.umov.eca.connector.context.input.Event;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.output.Result;
import br.com.alrorel.umov.eca.connector.task.LocalTask;
import br.com.alrorel.umov.eca.exception.ApplicationNotFoundException;
import br.com.alrorel.umov.eca.exception.TimeoutException;
import br.com.alrorel.umov.eca.http.ConnectorResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * Runs actions through ActionManager with a local connector whose task answers from the
 * serialized context it receives.
 */
public class ActionManagerTest {

	/**
	 * The code 200 matches successfulReturnCode, and the message "done" and the single entry "v"
	 * are what the tests assert; "200" occurs only once, so replace can turn it into 500.
	 */
	private static final String OK = "<result><code>200</code><message>done</message>"
			+ "<entries><entry><value>v</value></entry></entries></result>";

	/** What the local task does when executed; it records the context it was given. */
	private interface Behaviour {
		ConnectorResponse answer(String context) throws Exception;
	}

	/**
	 * JUnit creates a new test instance for each test method, so this list starts empty in each
	 * test but grows across the runs within one test.
	 */
	private final List<String> received = new ArrayList<String>();

	private Result run(TestConnector connector, InputContext context, final Behaviour behaviour) {
		// The action's parameter "memo" appears in the serialized context as actionParameter.
		Action action = new Action() {
			private Connector actionConnector;
			public Long getId() { return 3L; }
			public Connector getConnector() { return actionConnector; }
			public void setConnector(Connector c) { actionConnector = c; }
			public Integer getExecutionOrder() { return 1; }
			public String getActionParameter() { return "memo"; }
			public Boolean getAsynchronous() { return false; }
		};
		action.setConnector(connector);
		List<Action> actions = new ArrayList<Action>();
		actions.add(action);
		// The remote and internal adapters return null, so only the local path can produce a
		// result here.
		ActionManager manager = new ActionManager(context, actions) {
			public ConnectorAdapter getLocalConnector(Connector c) {
				return new LocalConnectorAdapter(c, new LocalTask() {
					public ConnectorResponse execute() throws ApplicationNotFoundException, TimeoutException {
						// Recorded before answering, so calls that throw are still counted.
						received.add(getContext());
						try {
							return behaviour.answer(getContext());
						} catch (ApplicationNotFoundException | TimeoutException e) {
							throw e;
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
				}) { };
			}
			public ConnectorAdapter getRemoteConnector(Connector c) { return null; }
			public ConnectorAdapter getInternalConnector(Connector c) { return null; }
		};
		// process() returns results keyed by action.
		return (Result) manager.process().get(action);
	}

	/**
	 * Builds an event with a name and the workspace "acme"; there is no agent.
	 */
	private static InputContext context() {
		Event event = new Event();
		event.setName("After login");
		event.setWorkspace("acme");
		InputContext context = new InputContext();
		context.setEvent(event);
		return context;
	}

	private static ConnectorResponse answer(int status, String content) {
		ConnectorResponse response = new ConnectorResponse();
		response.setStatus(status);
		response.setContent(content);
		return response;
	}

	@Test
	public void runsALocalConnectorActionWithTheSerializedContext() {
		TestConnector connector = new TestConnector();
		connector.hashTokenParsingEnable = true;
		// With the token below, #sectionField.CODE# becomes 42, so the context carries code=42.
		connector.entryParameterFree = "code=#sectionField.CODE#";
		InputContext context = context();
		HashMap<String, Object> tokens = new HashMap<String, Object>();
		tokens.put("sectionField.CODE", "42");
		context.setHashTokensValues(tokens);

		Result result = run(connector, context, new Behaviour() {
			public ConnectorResponse answer(String xml) {
				return ActionManagerTest.answer(200, OK);
			}
		});

		assertEquals(Integer.valueOf(200), result.getCode());
		assertEquals("done", result.getMessage());
		assertNull(result.getExceptionMessage());
		assertEquals("v", result.getEntries().get(0).getValue());
		String sent = received.get(0);
		assertTrue(sent, sent.contains("<actionParameter>memo</actionParameter><connectorParameter>code=42</connectorParameter>"));
	}

	@Test
	public void successMessageFollowsTheConnectorTreatment() {
		TestConnector connector = new TestConnector();
		Behaviour ok = new Behaviour() {
			public ConnectorResponse answer(String xml) {
				return ActionManagerTest.answer(200, OK);
			}
		};
		// Reuses one connector across runs, so each setting stays in place until it is changed.
		connector.treatmentSuccess = '1';
		assertEquals("connector ok", run(connector, context(), ok).getMessage());
		connector.treatmentSuccess = '0';
		assertNull(run(connector, context(), ok).getMessage());
		// Without return ('Z') the raw answer is kept and nothing is parsed.
		connector.returnType = 'Z';
		Result raw = run(connector, context(), new Behaviour() {
			public ConnectorResponse answer(String xml) {
				// Status 204 with non-XML content is accepted because nothing is parsed.
				return ActionManagerTest.answer(204, "not xml");
			}
		});
		assertEquals("not xml", raw.getContent());
		assertNull(raw.getExceptionMessage());
	}

	@Test
	public void unexpectedAnswersEndAsErrors() {
		TestConnector connector = new TestConnector();
		Result wrongCode = run(connector, context(), new Behaviour() {
			public ConnectorResponse answer(String xml) {
				// The answer's code 500 differs from the expected 200. Under treatment '3', the
				// message becomes the connector's error message, a newline, and the answer's
				// message.
				return ActionManagerTest.answer(200, OK.replace("200", "500"));
			}
		});
		assertEquals("Codigo do conector esperado: 200 - Codigo retornando:500", wrongCode.getExceptionMessage());
		assertEquals("connector error\ndone", wrongCode.getMessage());

		Result garbage = run(connector, context(), new Behaviour() {
			public ConnectorResponse answer(String xml) {
				// An html root is not a result, so parsing fails with the unexpected-content
				// prefix.
				return ActionManagerTest.answer(200, "<html>oops</html>");
			}
		});
		assertTrue(garbage.getExceptionMessage().startsWith("XML de retorno do conector com conteudo inesperado"));
	}

	@Test
	public void callFailuresUseTheConnectorErrorHandling() {
		TestConnector connector = new TestConnector();
		Result notInstalled = run(connector, context(), new Behaviour() {
			public ConnectorResponse answer(String xml) throws Exception {
				// Maps to getCallErrorMessage, with the fixed exception text "URI not found".
				throw new ApplicationNotFoundException("missing");
			}
		});
		assertEquals("app not installed", notInstalled.getMessage());
		assertEquals("URI not found", notInstalled.getExceptionMessage());

		// A timeout is retried retryNumber times, 500 ms apart.
		connector.retryNumber = 2;
		Result timeout = run(connector, context(), new Behaviour() {
			public ConnectorResponse answer(String xml) throws Exception {
				throw new TimeoutException();
			}
		});
		// One call from the not-installed run, plus three from the timeout run: the first try and
		// 2 retries.
		assertEquals(1 + 3, received.size());
		assertEquals("too slow", timeout.getMessage());
		assertEquals("Timeout exceeded!!", timeout.getExceptionMessage());
	}

	@Test
	public void contextProblemsStopTheActionBeforeTheConnectorRuns() {
		// AssertionError is an Error, so run's catch of Exception lets it through and fails the
		// test.
		Behaviour never = new Behaviour() {
			public ConnectorResponse answer(String xml) {
				throw new AssertionError("connector must not run");
			}
		};
		TestConnector connector = new TestConnector();
		connector.who = true;
		Result missingAgent = run(connector, context(), never);
		assertEquals(Integer.valueOf(404), missingAgent.getCode());
		assertEquals("Missing agent data", missingAgent.getMessage());

		InputContext noWorkspace = context();
		noWorkspace.getEvent().setWorkspace(null);
		// A new connector, so who is false again; the validation message ends with a newline.
		Result invalid = run(new TestConnector(), noWorkspace, never);
		assertEquals("default error", invalid.getMessage());
		assertEquals("event.workspace is required\n", invalid.getExceptionMessage());

		TestConnector unknownType = new TestConnector();
		// With no type, the run ends with code 400 before any adapter is chosen.
		unknownType.type = null;
		Result noType = run(unknownType, context(), never);
		assertEquals(Integer.valueOf(400), noType.getCode());
		assertEquals("Connector type cannot be null", noType.getMessage());
	}
}
