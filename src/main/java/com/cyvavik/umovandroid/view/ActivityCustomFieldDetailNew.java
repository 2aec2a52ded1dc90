/*
 * Displays one custom field, taken from the serializable "customField" intent extra. Its
 * description goes into a text view and its values into a list through CustomFieldValuesAdapter.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.adapter.CustomFieldValuesAdapter;
import com.cyvavik.umovandroid.model.CustomFieldImpl;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.Arrays;
import java.util.List;

public class ActivityCustomFieldDetailNew extends TTActionBarActivity {
    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_custom_field_detail);
        setBackAction(new ActionBack(ActivityCustomFieldDetailNew.this));
        // The extra must be present and must be a CustomFieldImpl; the description lookup below
        // fails on a missing extra.
        CustomFieldImpl customField = (CustomFieldImpl) getIntent().getSerializableExtra("customField");

        TextView descriptionTextView = (TextView) findViewById(R.id.customFieldDetailDescription);
        descriptionTextView.setText(customField.getDescription());

        ListView customFieldDetailListView = (ListView) findViewById(R.id.listViewCustomFieldValues);

        CustomFieldValuesAdapter customFieldValuesAdapter = new CustomFieldValuesAdapter(this, generateResultFromCustomFields(customField));
        customFieldDetailListView.setAdapter(customFieldValuesAdapter);
    }

    /**
     * Returns the field's value list when it has entries. Otherwise it returns a one-element list
     * holding the single value, so for no values and the value "Blue" the list shows ["Blue"].
     * Arrays.asList gives a fixed-size list, so the adapter must not add to it or remove from it.
     */
    private List<String> generateResultFromCustomFields(CustomFieldImpl customFieldImpl) {
        List<String> result = customFieldImpl.getValues();
        if (result.isEmpty()) {
            result = Arrays.asList(customFieldImpl.getValue());
        }
        return result;
    }
}
