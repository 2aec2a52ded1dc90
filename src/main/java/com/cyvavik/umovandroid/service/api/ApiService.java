/*
 * Generic client for one API resource. Each operation posts a form body "data=<url-encoded XML>"
 * to a URL chosen by operation code, then turns the HTTP outcome into a DataResult that holds the
 * model. connect runs the request and, when the connector reports success, parses the XML reply
 * into apiResult; each operation method reads that field right afterward for the error text. The
 * ok flag depends only on the response status, which must be 201 or 200 depending on the
 * operation. Subclasses shape the body through parseModelToXML and the update path through
 * getAlternativeIdentifier.
 */
package com.cyvavik.umovandroid.service.api;

import android.content.Context;
import android.net.Uri;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.api.ApiResult;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;

import java.net.HttpURLConnection;
import java.util.Arrays;

public class ApiService<T> {

	private Context context;
	private String endpoint;
	/**
	 * Replaced only after a successful connection, so after a failure it still holds the previous
	 * reply. The operation methods read it only when isSuccess is true.
	 */
	private ApiResult apiResult;

	/**
	 * These codes pick the URL in getUrl and can pick the body in subclass overrides of
	 * parseModelToXML.
	 */
	protected static final int OPERATION_CREATE = 0;
	protected static final int OPERATION_UPDATE = 1;
	protected static final int OPERATION_ADD_AGENT_ON_SSHAMPOO_ROUTE = 2;
	protected static final int OPERATION_CREATE_SSHAMPOO_LOCAL_WHEN_AGENT_IS_SALAO_TYPE = 3;
	protected static final int OPERATION_CREATE_SSHAMPOO_TASK_WHEN_AGENT_IS_SALAO_TYPE = 4;

	protected Context getContext() {
		return this.context;
	}

	protected ApiResult getApiResult() {
		return this.apiResult;
	}

	protected ApiService(Context context, String endpoint) {
		this.context = context;
		this.endpoint = endpoint;
	}

	protected DataResult<T> create(T model) {
		HttpConnectorResult httpConnectorResult = this.connect(model, OPERATION_CREATE);
		// When the connection completes, the message is the API's error text, which may be empty,
		// and not the status. Ok is judged separately, so a 200 reply to a create yields ok false
		// even with no errors.
		String message = httpConnectorResult.isSuccess() ? this.getApiResult().getErrors() : httpConnectorResult.getMessage();

		return new DataResult<>(
				httpConnectorResult.getResponseCode() == HttpURLConnection.HTTP_CREATED,
				message, Arrays.asList(model));
	}

	protected DataResult<T> update(T model) {
		HttpConnectorResult httpConnectorResult = this.connect(model, OPERATION_UPDATE);
		String message = httpConnectorResult.isSuccess() ? this.getApiResult().getErrors() : httpConnectorResult.getMessage();

		// Update counts only 200 as ok, whereas create needs 201.
		return new DataResult<>(
				httpConnectorResult.getResponseCode() == HttpURLConnection.HTTP_OK,
				message, Arrays.asList(model));
	}

	protected DataResult<T> addAgentOnSshampooRoute(T model) {
		HttpConnectorResult httpConnectorResult = this.connect(model, OPERATION_ADD_AGENT_ON_SSHAMPOO_ROUTE);
		String message = httpConnectorResult.isSuccess() ? this.getApiResult().getErrors() : httpConnectorResult.getMessage();

		return new DataResult<>(
				httpConnectorResult.getResponseCode() == HttpURLConnection.HTTP_CREATED,
				message, Arrays.asList(model));
	}

	protected DataResult<T> createSshampooLocalWhenAgentIsSalaoType(T model) {
		HttpConnectorResult httpConnectorResult = this.connect(model, OPERATION_CREATE_SSHAMPOO_LOCAL_WHEN_AGENT_IS_SALAO_TYPE);
		String message = httpConnectorResult.isSuccess() ? this.getApiResult().getErrors() : httpConnectorResult.getMessage();

		return new DataResult<>(
				httpConnectorResult.getResponseCode() == HttpURLConnection.HTTP_CREATED,
				message, Arrays.asList(model));
	}

	protected DataResult<T> createSshampooTaskWhenAgentIsSalaoType(T model) {
		HttpConnectorResult httpConnectorResult = this.connect(model, OPERATION_CREATE_SSHAMPOO_TASK_WHEN_AGENT_IS_SALAO_TYPE);
		String message = httpConnectorResult.isSuccess() ? this.getApiResult().getErrors() : httpConnectorResult.getMessage();

		// The batch schedule call expects 200 rather than 201.
		return new DataResult<>(
				httpConnectorResult.getResponseCode() == HttpURLConnection.HTTP_OK,
				message, Arrays.asList(model));
	}

	protected HttpConnectorResult connect(T model, int operation) {
		HttpConnector httpConnector = new HttpConnector(this.getContext());
		// The body is form-encoded to match the "data=" field built by getPostData.
		httpConnector.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		HttpConnectorResult httpConnectorResult = httpConnector.connect(getUrl(model, operation), getPostData(model, operation));

		if (httpConnectorResult.isSuccess())
			this.apiResult = parseXMLToApiResult(httpConnectorResult.getReceivedDataAsString());

		return httpConnectorResult;
	}

	protected String getUrl(T model, int operation) {
		switch (operation) {
			case OPERATION_CREATE:
				// For endpoint "agent" the create path is base/token/agent.xml. Update inserts
				// /alternativeIdentifier/<id> before .xml, so identifier A7 gives
				// .../agent/alternativeIdentifier/A7.xml. The last three codes use fixed resource
				// names whatever the endpoint.
				return this.getApiBaseUrl() + "/" + getApiToken() + "/" + endpoint + ".xml";
			case OPERATION_UPDATE:
				return this.getApiBaseUrl() + "/" + getApiToken() + "/" + endpoint + "/alternativeIdentifier/" + getAlternativeIdentifier() + ".xml";
			case OPERATION_ADD_AGENT_ON_SSHAMPOO_ROUTE:
				return this.getApiBaseUrl() + "/" + getApiToken() + "/itineraryAgent.xml";
			case OPERATION_CREATE_SSHAMPOO_LOCAL_WHEN_AGENT_IS_SALAO_TYPE:
				return this.getApiBaseUrl() + "/" + getApiToken() + "/serviceLocal.xml";
			case OPERATION_CREATE_SSHAMPOO_TASK_WHEN_AGENT_IS_SALAO_TYPE:
				return this.getApiBaseUrl() + "/" + getApiToken() + "/batch/schedules.xml";
			default:
				// Unknown operation codes give an empty URL.
				return "";
		}
	}

	protected String getApiBaseUrl() {
		// A new settings service is created on each call, so the URL and token are read afresh for
		// every request.
		return new SettingsPropertiesService(getContext()).getSettingsProperties().getApiUrl();
	}

	protected String getApiToken() {
		return new SettingsPropertiesService(getContext()).getSettingsProperties().getApiToken();
	}

	protected ApiResult parseXMLToApiResult(String xml) {
		XStream xstream = new XStream(new DomDriver());
		// Deserialization is limited to types in ApiResult's package, and ApiResult's annotations
		// supply the element names. Unknown elements in the reply are skipped rather than causing
		// a failure.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[]{ApiResult.class.getPackage().getName() + ".*"});
		xstream.processAnnotations(ApiResult.class);
		xstream.ignoreUnknownElements();

		return (ApiResult) xstream.fromXML(xml);
	}

	private String getPostData(T model, int operation) {
		// Uri.encode escapes the XML so that characters such as & and = stay inside the single
		// form field.
		return "data=" + Uri.encode(parseModelToXML(model, operation));
	}

	protected String parseModelToXML(T model, int operation) {		//converte o objeto para xml ("string")
		XStream xstream = new XStream();
		// Annotations are read from the model's runtime class, so each model maps by its own
		// annotations.
		xstream.processAnnotations(model.getClass());
		xstream.ignoreUnknownElements();

		return xstream.toXML(model);
	}

	/**
	 * Subclasses that support update override this to supply the path segment.
	 */
	public String getAlternativeIdentifier() {
		return "";
	}

}
