/*
 * Shows a single-choice list for a TTUniqueList and writes the picked item back as its answer. run
 * fills three parallel lists of identifiers, values and object ids. For a fake field they come
 * from its data; otherwise they come from the buffered data source, reordered by
 * DatasetColumnOrderOnListFieldManager. The values are then shown in a dialog on the UI thread.
 * onSelectItemAlertList reads the same lists by index, so it depends on run having filled them
 * first.
 */
package com.cyvavik.umovandroid.action;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.component.DatasetColumnOrderOnListFieldManager;
import com.cyvavik.umovandroid.component.TTUniqueList;
import com.cyvavik.umovandroid.lib.vo.ListableObject;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.view.lib.ViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ActionTTUniqueListShowListData extends ActionBehavior {

	private TTUniqueList ttUniqueList;
	/**
	 * Parallel lists: entry i of each one describes the same item.
	 */
	private List<String> identifiers;
	private List<String> values;
	private List<String> objectsIds;

	public ActionTTUniqueListShowListData(TTUniqueList ttUniqueList) {
		super(ViewController.getCurrentActivity(), true);
		this.ttUniqueList = ttUniqueList;
	}

	@Override
	public void run() {
		
		if (ttUniqueList.getSectionField().isFakeField()) {
			identifiers = new Vector<String>();
			values = new Vector<String>();
			objectsIds = new Vector<String>();
			for (SimpleModel sm : ttUniqueList.getDataForFakeField()) {
				identifiers.add(sm.getAlternativeId());
				values.add(sm.getDescription());
				objectsIds.add(sm.getObjectId());
			}
		} else {
			// A null listable object is replaced by an empty one, so the manager still runs and
			// the lists end up empty rather than null.
			ListableObject lo = ttUniqueList.getDataSource().getBufferedData().toListableObject();
			if (lo == null) {
				lo = new ListableObject();
			}
			DatasetColumnOrderOnListFieldManager manager = new DatasetColumnOrderOnListFieldManager(ttUniqueList.getSectionField(), lo.getListIdentifiers(), lo.getListValues(),
					lo.getListObjectIds(), lo.getOrderColumnValues(), lo.getExternalValuesList());
			manager.doOrder();
			this.identifiers = manager.getOrderedIdentifiers();
			this.values = manager.getOrderedValues();
			this.objectsIds = manager.getOrderedObjectsIds();
		}

		// A null or empty values list shows the empty-list message instead of a dialog.
		if ((values != null) && (!values.isEmpty())) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Values are copied into a Vector<Object> for showListData, keeping their
					// order.
					Vector<Object> valuesAux = new Vector<Object>(values.size());
					for (Object value : values) {
						valuesAux.add(value);
					}
					showListData(ttUniqueList.getSectionField().getDescription(), null, valuesAux, true, true); 
				}

			});

		} else if ((values == null) || (values.isEmpty())) {
			TTUniqueList.showMessageWhenEmptyList(this.getActivity());
		}
	}

	@Override
	protected void onSelectItemAlertList(Object item, int index) {


		try {
			// the first item clears the answer
			if (index == 0) {
				ttUniqueList.setAnswer("");
			} else {
				// Dialog indexes are one ahead of the lists because index 0 is the clearing entry;
				// for example, index 3 reads element 2 of each list.
				String alternativeId = identifiers.get(index - 1);
				String value = values.get(index - 1).toString();
				String objectId = objectsIds.get(index - 1).toString();

				SimpleModel simpleModel = new SimpleModel();
				simpleModel.setAlternativeId(alternativeId);
				simpleModel.setExternalValue(value);
				simpleModel.setObjectId(objectId);

				List<SimpleModel> selectedItemsData = new ArrayList<SimpleModel>();
				selectedItemsData.add(simpleModel);

				ttUniqueList.setAnswer(alternativeId, value, selectedItemsData);				
			}
			
			// The change notice is posted to the UI thread, while notifyValueChangedByUser runs at
			// once on the calling thread, so the user notice may fire first.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ttUniqueList.notifyValueChanged(true);					
				}
			});			
						
			ttUniqueList.notifyValueChangedByUser();

		} catch (Exception e) {
		}

	}

}
