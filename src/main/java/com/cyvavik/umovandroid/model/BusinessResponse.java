package com.cyvavik.umovandroid.model;

import java.util.List;

/**
 * Reply of the business API, read with Gson. code 200 means the request was processed.
 */
public class BusinessResponse {

	private int code;
	private List<BusinessResponseProcessResult> processResult;

	public int getCode() {
		return code;
	}

	public List<BusinessResponseProcessResult> getProcessResult() {
		return processResult;
	}
}
