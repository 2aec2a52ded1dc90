package com.cyvavik.umovandroid.model.eca;

/**
 * The connector's authentication data (JSON {"url", "user", "password"}), sent to a remote
 * connector as the remote-endpoint, remote-user and remote-password headers.
 */
public class AuthorizationData {

	private String url;
	private String user;
	private String password;

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
