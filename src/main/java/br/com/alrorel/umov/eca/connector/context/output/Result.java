package br.com.alrorel.umov.eca.connector.context.output;

import java.util.ArrayList;
import java.util.List;

/**
 * What a connector answered: the code, type and message of its <result>, its entries and the
 * additional data set. exceptionMessage is set only when the call or its result failed, which is
 * what the app treats as an error.
 */
public class Result extends OutputContext {

	private String type;

	private String message;

	private String exceptionMessage;

	private List<Entry> entries = new ArrayList<Entry>();

	private DataSet dataSet = new DataSet();

	public Result() {
	}

	public Result(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}

	public List<Entry> getEntries() {
		return entries;
	}

	public void addEntry(Entry entry) {
		entries.add(entry);
	}

	public DataSet getDataSet() {
		return dataSet;
	}
}
