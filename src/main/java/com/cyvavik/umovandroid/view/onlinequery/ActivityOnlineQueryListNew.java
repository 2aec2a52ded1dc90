/*
 * Shows the query entries carried by the launching intent as a list. When one is tapped, it hands
 * that entry to ActionShowAnaliticalQueryResultOnWebView and runs it. The adapter built in
 * onCreateBusiness is kept in a field because onItemClick reads the tapped entry back from it.
 */
package com.cyvavik.umovandroid.view.onlinequery;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionShowAnaliticalQueryResultOnWebView;
import com.cyvavik.umovandroid.adapter.ListItemOnlineQueryListAdapterNew;
import com.cyvavik.umovandroid.model.onlinequery.ListItemOnlineQuery;
import com.cyvavik.umovandroid.model.onlinequery.ResultTypeOnlineQuery;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ActivityOnlineQueryListNew extends TTActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Key under which the launching intent must put a serializable ResultTypeOnlineQuery;
     * onCreateBusiness reads it back with getSerializableExtra.
     */
    public static final String ID_EXTRA_RESULT_TYPE_ONLINE_QUERY = "ID_EXTRA_RESULT_TYPE_ONLINE_QUERY";

    private ListItemOnlineQueryListAdapterNew listItemOnlineQueryListAdapter;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_online_query_list);
        setActionBarBackButton(LanguageService.getValue(this, "menu.queries"), new ActionBack(this));

        //This will be a list of queries
        TextView onlineQueryHeader = (TextView) findViewById(R.id.onlineQueryHeader);
        onlineQueryHeader.setText(LanguageService.getValue(this, "onlineQuery.title"));

        ListView onlineQueryList = (ListView) findViewById(R.id.onlineQueryList);
        onlineQueryList.setOnItemClickListener(this);

        // With no extra under this key the cast yields null and the getItems call below throws, so
        // every caller must supply it.
        ResultTypeOnlineQuery resultTypeOnlineQuery
                = (ResultTypeOnlineQuery) getIntent().getSerializableExtra(ID_EXTRA_RESULT_TYPE_ONLINE_QUERY);

        listItemOnlineQueryListAdapter = new ListItemOnlineQueryListAdapterNew(this, resultTypeOnlineQuery.getItems());
        onlineQueryList.setAdapter(this.listItemOnlineQueryListAdapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter built from getItems, so that list's order decides which
        // entry is opened.
        ListItemOnlineQuery item = (ListItemOnlineQuery) this.listItemOnlineQueryListAdapter.getItem(position);
        ActionShowAnaliticalQueryResultOnWebView actionShowResult = new ActionShowAnaliticalQueryResultOnWebView(this, item);
        actionShowResult.execute();
    }
}
