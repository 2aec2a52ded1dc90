/*
 * Read-only holder for workspace, user and password filled from a JSON string by Gson; there are
 * no setters, so fromJson is how values get in.
 */
package com.cyvavik.umovandroid.model;

import com.google.gson.Gson;

public class LoginNFCData {

	private String workspace = "";
	private String user = "";
	private String password = "";

	/**
	 * Cria um objeto LoginNFCData a partir de uma string no formato JSON
	 * 
	 * @param strLoginNFCDataJSON
	 * @return
	 */
	public static LoginNFCData fromJson(String strLoginNFCDataJSON) {
		// Never returns null. Empty input, for which Gson yields null, and malformed JSON both
		// produce an instance with empty-string fields. Keys missing from the JSON keep those
		// empty defaults, because Gson uses the no-argument constructor.
		LoginNFCData loginNFCData = null;
		try {
			Gson gson = new Gson();
			loginNFCData = gson.fromJson(strLoginNFCDataJSON, LoginNFCData.class);
			if (loginNFCData == null) {
				loginNFCData = new LoginNFCData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			loginNFCData = new LoginNFCData();
		}
		return loginNFCData;
	}

	public String getWorkspace() {
		return workspace;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
