/*
 * Fixed catalogue of response errors, each pairing a numeric id with a base message. ResultBuilder
 * compares these ids to choose how an error is reported.
 */
package br.com.alrorel.umov.eca.connector;

public class ResponseError {

	public static final ResponseError TIMEOUT = new ResponseError(1, "Timeout exceeded!!");
	public static final ResponseError MALFORMED_URI = new ResponseError(2, "URI malformed!!");
	public static final ResponseError NOT_MAPPED = new ResponseError(3, "Error not mapped");
	public static final ResponseError URI_NOT_FOUND = new ResponseError(4, "URI not found");
	
	public static final ResponseError INTERNAL_TASK_ERROR = new ResponseError(5, "Erro while executing internal connector task!");
	
	private int id;
	private String message;
	/**
	 * Optional text appended to the message. The constants are shared static instances, so a
	 * detail set on one is seen by every later reader of that constant.
	 */
	private String errorDetail;
	
	private ResponseError(int id, String message) {
		this.id = id;
		this.message = message;
	}
	
	public int getId() {
		return id;
	}
	
	public String getMessage() {
		// With a detail set, TIMEOUT gives "Timeout exceeded!!", a newline, then the detail;
		// without one, only the base message.
		String errorMessage = message;
		if(errorDetail != null) {
			errorMessage = errorMessage+"\n"+errorDetail;
		}
		return errorMessage;
	}
	
	public String getErrorDetail() {
		return errorDetail;
	}

	public void setErrorDetail(String errorDetail) {
		this.errorDetail = errorDetail;
	}
	
}
