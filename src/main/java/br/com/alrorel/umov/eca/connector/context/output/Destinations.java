package br.com.alrorel.umov.eca.connector.context.output;

import java.util.ArrayList;
import java.util.List;

/**
 * The <destination> elements of one <data>: where its values are to be written.
 */
public class Destinations {

	private final List<Destination> list = new ArrayList<Destination>();

	public void add(Destination element) {
		list.add(element);
	}

	public Destination get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}
}
