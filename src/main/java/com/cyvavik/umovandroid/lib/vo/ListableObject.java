package com.cyvavik.umovandroid.lib.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The options of a list field kept as parallel lists: the same index in each list belongs to the
 * same option.
 */
public class ListableObject {

	private List<String> listIdentifiers = new Vector<String>();
	private List<String> listValues = new Vector<String>();
	private List<String> listObjectIds = new Vector<String>();
	private List<String> orderColumnValues = new Vector<String>();
	private List<List<String>> externalValuesList = new Vector<List<String>>();

	public void add(SimpleModel model) {
		listIdentifiers.add(model.getAlternativeId());
		listValues.add(model.getDescription());
		listObjectIds.add(model.getObjectId());
		orderColumnValues.add(model.getOrderColumnValue());
		externalValuesList.add(model.getExternalValuesList());
	}

	/**
	 * The option at the index. Lists set shorter than the identifiers give null for the missing
	 * parts.
	 */
	public SimpleModel get(int index) {
		SimpleModel model = new SimpleModel(listIdentifiers.get(index), elementAt(listValues, index), elementAt(listObjectIds, index));
		model.setOrderColumnValue(elementAt(orderColumnValues, index));
		model.setExternalValuesList(elementAt(externalValuesList, index));
		return model;
	}

	private static <T> T elementAt(List<T> list, int index) {
		return (list != null && index < list.size()) ? list.get(index) : null;
	}

	public List<String> getListIdentifiers() {
		return listIdentifiers;
	}

	public void setListIdentifiers(List<String> listIdentifiers) {
		this.listIdentifiers = listIdentifiers;
	}

	public List<String> getListValues() {
		return listValues;
	}

	public void setListValues(List<String> listValues) {
		this.listValues = listValues;
	}

	public List<String> getListObjectIds() {
		return listObjectIds;
	}

	public List<String> getOrderColumnValues() {
		return orderColumnValues;
	}

	public List<List<String>> getExternalValuesList() {
		return externalValuesList;
	}
}
