/*
 * Sorts a list field's options, which are held as parallel lists sharing one index, and rewrites
 * them in place. doOrder runs only when the field's list-data descriptor parses to type "C". It
 * pairs the entries by index into CodeAndDescription objects, sorts them with that class's rules,
 * then clears the identifier, value, object-id and external-value lists and refills them in sorted
 * order.
 */
package com.cyvavik.umovandroid.component;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.model.Field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatasetColumnOrderOnListFieldManager {
	
	private Field field;
	private List<String> orderedIdentifiers;
	private List<String> orderedValues;
	private List<String> orderedObjectsIds;
	private List<String> orderColumnValues;
	private List<List<String>> externalValuesList;
	
	public DatasetColumnOrderOnListFieldManager(Field field, 
			List<String> orderedIdentifiers,
			List<String> orderedValues,
			List<String> orderedObjectsIds,
			List<String> orderColumnValues,
			List<List<String>> externalValuesList) {
		
		this.field = field;
		this.orderedIdentifiers = orderedIdentifiers;
		this.orderedValues = orderedValues;
		this.orderedObjectsIds = orderedObjectsIds;
		this.orderColumnValues = orderColumnValues;
		this.externalValuesList = externalValuesList;
	}

	public void doOrder() {
		if (new OperandParser(UMovApplication.getInstance(), null).parseOperandDescriptor(field.getListData()).getType().equals("C")) {
			// Every parallel list must be at least as long as orderedIdentifiers, or get(i)
			// throws.
			List<CodeAndDescription> elements = new ArrayList<CodeAndDescription>(orderedIdentifiers.size());
			
			for (int i = 0; i < orderedIdentifiers.size(); i++) {
				elements.add( new CodeAndDescription(field, orderedIdentifiers.get(i), orderedValues.get(i), orderedObjectsIds.get(i), orderColumnValues.get(i), externalValuesList.get(i)));
			}
			
			// Exceptions raised while comparing are swallowed, and the rebuild below still runs
			// with the elements as they stand.
			try {
				Collections.sort(elements);
			} catch (Exception e) {
			}			
			
			System.gc();

			// The caller's own list objects are cleared and refilled, so anyone holding them,
			// including the getters below, sees the new order.
			orderedIdentifiers.clear();
			orderedValues.clear();
			orderedObjectsIds.clear();
			externalValuesList.clear();
			
			for (CodeAndDescription element : elements) {
				orderedIdentifiers.add(element.getIdentifier());
				orderedValues.add(element.getValue());
				orderedObjectsIds.add(element.getObjectId());
				externalValuesList.add(element.getGridRowValues());
				
			}
		}
	}
	
	
	public List<String> getOrderedIdentifiers() {
		return orderedIdentifiers;
	}

	public List<String> getOrderedValues() {
		return orderedValues;
	}

	public List<String> getOrderedObjectsIds() {
		return orderedObjectsIds;
	}

	public List<List<String>> getExternalValuesList() {
		return externalValuesList;
	}
	
}
