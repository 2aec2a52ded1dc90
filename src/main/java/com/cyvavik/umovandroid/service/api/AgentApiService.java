/*
 * Sends agent records to the remote API as create, update or route-assignment calls, reusing the
 * base service's HTTP and XML handling and swapping any error text for one localized message. Each
 * public call stores the agent and type in fields first, because getAlternativeIdentifier reads
 * the stored agent when the update URL is built. When a "Salão" agent is added to the route,
 * success leads to creating a service local and then a batch schedule, and each step runs only if
 * the one before it returned ok.
 */
package com.cyvavik.umovandroid.service.api;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.service.LanguageService;

public class AgentApiService extends ApiService<Agent> {

	/**
	 * Set by each public call and read only in addAgentOnSshampooRoute, where it must not be null.
	 */
	private String agentType;
	private Agent agent;

	public AgentApiService(Context context) {
		super(context, "agent");
	}

	public DataResult<Agent> create(Agent agent, String agentType) {
		this.agent = agent;
		this.agentType = agentType;
		DataResult<Agent> dataResult = super.create(this.agent);
		// Any non-empty message, whether it holds API error text or a connection failure text, is
		// replaced with the single localized error; the ok flag is left as the base class computed
		// it.
		if (!TextUtils.isEmpty((dataResult.getMessage()))) {
			dataResult.setMessage(getDefaultCreateErrorMessage());
		}

		return dataResult;
	}

	public DataResult<Agent> update(Agent agent, String agentType) {
		this.agent = agent;
		this.agentType = agentType;
		DataResult<Agent> dataResult = super.update(this.agent);
		if (!TextUtils.isEmpty((dataResult.getMessage()))) {
			dataResult.setMessage(getDefaultCreateErrorMessage());
		}

		return dataResult;
	}

	public DataResult<Agent> addAgentOnSshampooRoute(Agent agent, String agentType) {
		this.agent = agent;
		this.agentType = agentType;

		DataResult<Agent> dataResult = super.addAgentOnSshampooRoute(this.agent);

		if (!TextUtils.isEmpty((dataResult.getMessage()))) {
			dataResult.setMessage(getDefaultCreateErrorMessage());
		}

		// The match ignores case, so "SALÃO" also starts the chain. The result returned is from
		// the last step that ran: for example, a failed local skips the task and returns the
		// local's result.
		if (dataResult.isOk() && this.agentType.equalsIgnoreCase("Salão")) {
			return this.createSshampooLocalWhenAgentIsSalaoType();
		}

		return dataResult;
	}

	private DataResult<Agent> createSshampooLocalWhenAgentIsSalaoType() {
		DataResult<Agent> dataResult = super.createSshampooLocalWhenAgentIsSalaoType(this.agent);

		if (!TextUtils.isEmpty((dataResult.getMessage()))) {
			dataResult.setMessage(getDefaultCreateErrorMessage());
		}

		if (dataResult.isOk()) {
			return this.createSshampooTaskWhenAgentIsSalaoType();
		}

		return dataResult;
	}

	private DataResult<Agent> createSshampooTaskWhenAgentIsSalaoType() {
		DataResult<Agent> dataResult = super.createSshampooTaskWhenAgentIsSalaoType(this.agent);

		if (!TextUtils.isEmpty((dataResult.getMessage()))) {
			dataResult.setMessage(getDefaultCreateErrorMessage());
		}


		return dataResult;
	}

	protected String getDefaultCreateErrorMessage() {
		return LanguageService.getValue(getContext(), "api.cantInsertOrUpdateAgent");
	}

	/**
	 * Only create and update send the serialized agent. Route, local and task calls all post "data="
	 * with an empty value.
	 */
	@Override
	protected String parseModelToXML(Agent model, int operation) {
		switch (operation) {
			case OPERATION_CREATE:
				return super.parseModelToXML(model, operation);
			case OPERATION_UPDATE:
				return super.parseModelToXML(model, operation);
			default:
				return "";
		}
	}

	/**
	 * The base class reads this only to build the update URL, so one of the public calls must have
	 * stored the agent first.
	 */
	@Override
	public String getAlternativeIdentifier() {
		return this.agent.getAlternativeIdentifier();
	}
}
