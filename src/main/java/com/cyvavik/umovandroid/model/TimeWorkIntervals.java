package com.cyvavik.umovandroid.model;

/**
 * Holds up to five work intervals for one client, agent and date. Each interval is a pair of start
 * and end hour strings. The constructor sets every string to empty, so an unused pair reads as two
 * empty strings and not null. The class does not check the format of the hours or whether a start
 * comes before its end. The mustSend flag is marked transient, so it stays out of any serialized
 * form made by a serializer that honours that modifier.
 */
public class TimeWorkIntervals {
	
	/**
	 * clientId and agentId have no initializer and start at 0.
	 */
	private long clientId;
	
	private long agentId;
	
	private String date;
	
	/**
	 * Each numbered initial hour goes with the final hour of the same number; the pairs are
	 * separate fields and not a list, so adding a sixth interval means adding two more fields and
	 * their accessors.
	 */
	private String initialHour1;
	private String finalHour1;
	
	private String initialHour2;
	private String finalHour2;
	
	private String initialHour3;
	private String finalHour3;
	
	private String initialHour4;
	private String finalHour4;
	
	private String initialHour5;
	private String finalHour5;
	
	/**
	 * Starts false and is read and written only through isMustSend and setMustSend.
	 */
	private transient boolean mustSend;
		
	public TimeWorkIntervals() {
		// Setting each string to empty here lets callers call methods on the getters' results
		// without null checks, unless a setter stores null later.
		super();		
		this.date = "";
		this.initialHour1 = "";
		this.finalHour1 = "";
		this.initialHour2 = "";
		this.finalHour2 = "";
		this.initialHour3 = "";
		this.finalHour3 = "";
		this.initialHour4 = "";
		this.finalHour4 = "";
		this.initialHour5 = "";
		this.finalHour5 = "";
	}

	public long getClientId() {
		return clientId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public long getAgentId() {
		return agentId;
	}

	public void setAgentId(long agentId) {
		this.agentId = agentId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getInitialHour1() {
		return initialHour1;
	}

	public void setInitialHour1(String initialHour1) {
		this.initialHour1 = initialHour1;
	}

	public String getFinalHour1() {
		return finalHour1;
	}

	public void setFinalHour1(String finalHour1) {
		this.finalHour1 = finalHour1;
	}

	public String getInitialHour2() {
		return initialHour2;
	}

	public void setInitialHour2(String initialHour2) {
		this.initialHour2 = initialHour2;
	}

	public String getFinalHour2() {
		return finalHour2;
	}

	public void setFinalHour2(String finalHour2) {
		this.finalHour2 = finalHour2;
	}

	public String getInitialHour3() {
		return initialHour3;
	}

	public void setInitialHour3(String initialHour3) {
		this.initialHour3 = initialHour3;
	}

	public String getFinalHour3() {
		return finalHour3;
	}

	public void setFinalHour3(String finalHour3) {
		this.finalHour3 = finalHour3;
	}

	public String getInitialHour4() {
		return initialHour4;
	}

	public void setInitialHour4(String initialHour4) {
		this.initialHour4 = initialHour4;
	}

	public String getFinalHour4() {
		return finalHour4;
	}

	public void setFinalHour4(String finalHour4) {
		this.finalHour4 = finalHour4;
	}

	public String getInitialHour5() {
		return initialHour5;
	}

	public void setInitialHour5(String initialHour5) {
		this.initialHour5 = initialHour5;
	}

	public String getFinalHour5() {
		return finalHour5;
	}

	public void setFinalHour5(String finalHour5) {
		this.finalHour5 = finalHour5;
	}

	public boolean isMustSend() {
		return mustSend;
	}

	public void setMustSend(boolean mustSend) {
		this.mustSend = mustSend;
	}

}
