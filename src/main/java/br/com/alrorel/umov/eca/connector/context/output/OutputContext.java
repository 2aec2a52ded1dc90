/*
 * Abstract base holding a nullable numeric code and a text content for subclasses.
 */
package br.com.alrorel.umov.eca.connector.context.output;

public abstract class OutputContext {
	protected Integer code;
	protected String content;
	
	public Integer getCode() {
		return code;
	}
	public void setCode(Integer code) {
		this.code = code;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

}
