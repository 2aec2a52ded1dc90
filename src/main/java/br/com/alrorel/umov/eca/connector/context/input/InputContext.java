package br.com.alrorel.umov.eca.connector.context.input;

import java.util.HashMap;
import java.util.List;

/**
 * Everything a connector may receive: the event that fired it and, when the connector asks for
 * them, the agent (who), service local (where), schedule (when), historicals (what) and mobile
 * appearance. The hash token values replace tokens in the connector parameter.
 */
public class InputContext {

	private Event event;

	private Agent agent;

	private ServiceLocal serviceLocal;

	private Schedule schedule;

	private List<ActivityHistorical> historicals;

	private MobileAppearance mobileAppearance;

	private HashMap<String, Object> hashTokensValues;

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public Agent getAgent() {
		return agent;
	}

	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	public ServiceLocal getServiceLocal() {
		return serviceLocal;
	}

	public void setServiceLocal(ServiceLocal serviceLocal) {
		this.serviceLocal = serviceLocal;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public List<ActivityHistorical> getHistoricals() {
		return historicals;
	}

	public void setHistoricals(List<ActivityHistorical> historicals) {
		this.historicals = historicals;
	}

	public MobileAppearance getMobileAppearance() {
		return mobileAppearance;
	}

	public void setMobileAppearance(MobileAppearance mobileAppearance) {
		this.mobileAppearance = mobileAppearance;
	}

	public HashMap<String, Object> getHashTokensValues() {
		return hashTokensValues;
	}

	public void setHashTokensValues(HashMap<String, Object> hashTokensValues) {
		this.hashTokensValues = hashTokensValues;
	}
}
