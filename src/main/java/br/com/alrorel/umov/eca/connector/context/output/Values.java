/*
 * Ordered list wrapper: add appends, duplicates and nulls included, and get throws
 * IndexOutOfBoundsException for an index below 0 or at or past size().
 */
package br.com.alrorel.umov.eca.connector.context.output;

import java.util.ArrayList;
import java.util.List;

/**
 * The <valueEntry> elements of one <data>, in document order.
 */
public class Values {

	private final List<ValueEntry> list = new ArrayList<ValueEntry>();

	public void add(ValueEntry element) {
		list.add(element);
	}

	public ValueEntry get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}
}
