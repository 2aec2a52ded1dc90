package br.com.alrorel.umov.eca.connector.context.output;

import java.util.ArrayList;
import java.util.List;

/**
 * The <data> elements of a result's <additional><dataset>, in document order.
 */
public class DataSet {

	private final List<Data> list = new ArrayList<Data>();

	public void add(Data element) {
		list.add(element);
	}

	public Data get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}
}
