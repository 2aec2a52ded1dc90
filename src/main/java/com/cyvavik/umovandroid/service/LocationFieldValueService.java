/*
 * Supplies the choice list for a location form field. It returns the stored values for the field's
 * id, with a blank choice inserted first whose value id is empty and whose description is a
 * localized empty-selection text.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.LocationFieldValueDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.LocationField;
import com.cyvavik.umovandroid.model.LocationFieldValue;

public class LocationFieldValueService extends CrudService<LocationFieldValue> {

    private LocationFieldValueDAO locationFieldValueDao;

    public LocationFieldValueService(final Context context) {
        super(new LocationFieldValueDAO(context));
        locationFieldValueDao = (LocationFieldValueDAO) getDAO();
    }

    public DataResult<LocationFieldValue> retrieveValuesToLocationField(LocationField locationField) {
        DataResult<LocationFieldValue> values = locationFieldValueDao.retrieveByLocationFieldId(locationField.getFieldId());
        // Inserting at index 0 puts the blank choice at the top; the DAO's list must be mutable
        // for this insert.
        values.getQueryResult().add(0, createEmptyValue(locationField));
        return values;
    }

    private LocationFieldValue createEmptyValue(LocationField locationField) {
        LocationFieldValue emptyValue = new LocationFieldValue();
        // The blank entry carries the same fieldId as the real values it precedes.
        emptyValue.setFieldId(locationField.getFieldId());
        emptyValue.setValueDescription(LanguageService.getValue(getContext(), "local.comboBoxEmptySelection"));
        emptyValue.setValueId("");
        return emptyValue;
    }
}
