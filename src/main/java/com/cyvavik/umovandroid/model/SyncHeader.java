/*
 * Collects the parameters of a sync request through setters and turns them into a URL query string
 * in toUrlParametersString. Only some fields go into that string: login, password, dateAndTime,
 * stat, verbas, packageSize, syncCounter, dataCompressionEnable, partnerId, compilationName and
 * ssoToken. deviceId, mustValidateDeviceId, syncMustSendData and batteryLevel are only stored and
 * read back through their accessors. The string also carries fixed values for pdvcod, ver, verdic,
 * app and platform.
 */
package com.cyvavik.umovandroid.model;

public class SyncHeader {
	
	
	/**
	 * String fields start as "" so that unset values appear as empty parameters in the query.
	 */
	private String login = "";
	private String password = "";
	private String deviceId = "";
	private boolean dataCompressionEnable;
	private boolean mustValidateDeviceId;
	private boolean syncMustSendData;
	private int packageSize;
	private long syncCounter;
	private String dateAndTime = "";
	private int stat;
	private long verbas;
	/**
	 * Starts null; if it is still null at serialization time, StringBuffer appends the text "null"
	 * as the token value.
	 */
	private String ssoToken;
	/**
	 * Boxed so that "not set" can be told apart from a value; null is serialized as partner=0.
	 */
	private Long partnerId;
	/**
	 * Starts null, and null is serialized as compilacao=umovme.
	 */
	private String compilationName;
	private int batteryLevel;
	
	public void setLogin(String login) {
		this.login = login;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public void setVerbas(long verbas) {
		this.verbas = verbas;
	}

	public void setPackageSize(int packageSize) {
		this.packageSize = packageSize;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}

	public void setDataCompressionEnable(boolean dataCompressionEnable) {
		this.dataCompressionEnable = dataCompressionEnable;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public boolean getMustValidateDeviceId() {
		return mustValidateDeviceId;
	}

	public void setMustValidateDeviceId(boolean mustValidateDeviceId) {
		this.mustValidateDeviceId = mustValidateDeviceId;
	}

	/**
	 * Parameters are appended in a fixed order with no encoding of the values. For example, with
	 * partnerId null, compression on and compilationName unset, the tail reads
	 * "...&compacta=S&partner=0&compilacao=umovme&token=" followed by the token.
	 */
	public String toUrlParametersString() {
		StringBuffer sb = new StringBuffer();

		sb.append("agelogin=").append(login)
			.append("&agesen=").append(password)
			.append("&pdvcod=").append(-1)
			.append("&ver=").append("07.02")
			.append("&verdic=").append(80)
			.append("&dth=").append(dateAndTime)
			.append("&stat=").append(stat)
			.append("&verbas=").append(verbas)
			.append("&size=").append(packageSize)
			.append("&sinccounter=").append(syncCounter)
			.append("&app=").append("mob")
			.append("&platform=").append("android")
			.append("&compacta=").append(dataCompressionEnable == true ? "S" : "N")
			.append("&partner=").append(getPartnerId() != null ? String.valueOf(getPartnerId()) : "0")
			.append("&compilacao=").append(getCompilationName() != null ? getCompilationName() : "umovme")
			.append("&token=").append(getSsoToken()); 

		return sb.toString();

	}

	public boolean isSyncMustSendData() {
		return syncMustSendData;
	}

	public void setSyncMustSendData(boolean syncMustSendData) {
		this.syncMustSendData = syncMustSendData;
	}

	public String getSsoToken() {
		return ssoToken;
	}

	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}

	public String getCompilationName() {
		return compilationName;
	}

	public void setCompilationName(String compilationName) {
		this.compilationName = compilationName;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
	
}
