package br.com.alrorel.umov.eca.http;

import br.com.alrorel.umov.eca.connector.ResponseError;

/**
 * The raw answer of one connector call: status and content, or the error that prevented an
 * answer. hasResponse tells the two apart.
 */
public class ConnectorResponse {

	private Integer status;

	private String content;

	private ResponseError error;

	private boolean hasResponse;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ResponseError getError() {
		return error;
	}

	public void setError(ResponseError error) {
		this.error = error;
	}

	public boolean hasResponse() {
		return hasResponse;
	}

	public void hasResponse(boolean hasResponse) {
		this.hasResponse = hasResponse;
	}
}
