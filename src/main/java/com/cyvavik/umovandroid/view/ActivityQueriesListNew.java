/*
 * Shows a list of query options and runs an action for the tapped row. Row 0 opens the analytical
 * query. Row 1 opens the custom fields, using the list that came in the starting intent under
 * "customFields". The adapter and click listener are wired in onCreateBusiness, which also reads
 * that list.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionShowAnaliticalQuery;
import com.cyvavik.umovandroid.action.ActionViewCustomField;
import com.cyvavik.umovandroid.adapter.QueryListAdapter;
import com.cyvavik.umovandroid.model.CustomFieldImpl;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActivityQueriesListNew extends TTActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Comes straight from the intent extra. It is null if the extra is absent, and it is handed
     * unchanged to the custom field action.
     */
    private List<CustomFieldImpl> customFields;
    private CustomThemeService customThemeService;
    private SystemParameters systemParameters;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {

        setContentView(R.layout.activity_queries);
        setBackAction(LanguageService.getValue(this, "menu.queries"),
                new ActionBack(this));

        ListView listView = (ListView) findViewById(R.id.listViewQueries);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new QueryListAdapter(this));

        // The cast is unchecked, so a list holding other element types only fails later, when its
        // items are used.
        customFields = (List<CustomFieldImpl>) getIntent().getSerializableExtra("customFields");

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Dispatch is by row position, so the row order of the list adapter decides which action a
        // tap runs. Positions other than 0 and 1 are ignored.
        switch (position) {
            case 0:
                new ActionShowAnaliticalQuery(this).executeSafety();
                break;
            case 1:
                new ActionViewCustomField(this, customFields).executeSafety();
                break;

            default:
                break;
        }
    }

}
