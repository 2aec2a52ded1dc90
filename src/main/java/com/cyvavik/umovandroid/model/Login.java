/*
 * Credentials and options for one login attempt: workspace, user, password, flags to force an
 * online login and to validate the device, a first-login flag, sync options, login type and name.
 * An instance can be built from decoded NFC login data, and createCopy gives a shallow clone.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.type.LoginType;

import java.io.Serializable;

public class Login implements Serializable, Cloneable {

	private String workspace = "";
	private String user = "";
	private String password = "";
	private boolean forceOnlineLogin = false;
	private boolean validateDevice = true;
	private boolean firstLogin;
	private SyncOptions syncOptions;
	private LoginType loginType;
	private String name = "";

	public Login() {
		super();
	}

	/**
	 * Construtor para a criação de um objeto Login a partir de um objeto LoginNFCData
	 * 
	 * @param data
	 */
	public Login(LoginNFCData data) {
		super();
		// Copies only workspace, user and password from data, which must not be null. The other
		// fields keep their defaults, so validateDevice stays true and forceOnlineLogin stays
		// false.
		this.workspace = data.getWorkspace();
		this.user = data.getUser();
		this.password = data.getPassword();
	}

	/**
	 * Makes a shallow copy through Object.clone, so syncOptions and loginType are shared with the
	 * original. On CloneNotSupportedException it prints the trace and returns null, which cannot
	 * happen while the class implements Cloneable.
	 */
	public Login createCopy() {
		try {
			return (Login) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getWorkspace() {
		return workspace;
	}

	public void setWorkspace(String workspace) {
		this.workspace = workspace;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean mustForceOnlineLogin() {
		return forceOnlineLogin;
	}

	public void setForceOnlineLogin(boolean forceOnlineLogin) {
		this.forceOnlineLogin = forceOnlineLogin;
	}

	public boolean mustValidateDevice() {
		return validateDevice;
	}

	public void setValidateDevice(boolean validateDevice) {
		this.validateDevice = validateDevice;
	}

	public SyncOptions getSyncOptions() {
		return syncOptions;
	}

	public void setSyncOptions(SyncOptions syncOptions) {
		this.syncOptions = syncOptions;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

	public boolean isFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(boolean firstLogin) {
		this.firstLogin = firstLogin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
