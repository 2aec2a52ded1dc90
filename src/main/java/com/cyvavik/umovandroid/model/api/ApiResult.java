package com.cyvavik.umovandroid.model.api;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Reply of the public API, read with XStream. errors holds the error text, empty on success.
 */
@XStreamAlias("result")
public class ApiResult {

	private String errors;

	public String getErrors() {
		return errors == null ? "" : errors;
	}
}
