/*
 * Lists every stored message, or shows a localized "no messages" notice when there are none. The
 * messages are read once in onCreateBusiness and the adapter is built there. onResume only decides
 * which of the two views to show.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.adapter.MessageListAdapter;
import com.cyvavik.umovandroid.model.Message;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MessageService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActivityListMessages extends TTActionBarActivity {

    private ListView listView;
    private TextView noMessages;
    private MessageService messageService;
    private List<Message> messageList;
    private MessageListAdapter messageListAdapter;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list_messages);
        setBackAction(LanguageService.getValue(this, "general.messages"), new ActionBack(this));
        
        messageService = new MessageService(this);
        // The list is loaded only at creation, so messages stored later appear only after the
        // activity is created again.
        messageList = messageService.retrieveAll().getQueryResult();

        listView = (ListView) findViewById(R.id.activity_messages_list);
        noMessages = (TextView) findViewById(R.id.activity_list_messages_no_message_notification);

        messageListAdapter = new MessageListAdapter(this, listView, messageList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With an empty list, the adapter is never attached, and the list view keeps whatever
        // visibility the layout gives it.
        if (messageList.size() > 0) {
            noMessages.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(messageListAdapter);
        } else {
            noMessages.setVisibility(View.VISIBLE);
            noMessages.setText(LanguageService.getValue(this, "general.noMessages"));
        }
    }

}
