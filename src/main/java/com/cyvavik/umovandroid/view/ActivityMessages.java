/*
 * Shows the conversation thread that belongs to the message passed as the "MESSAGE_SENT" extra,
 * and lets the user send a reply. The thread is loaded by the message's origin id into an
 * in-memory list, and each time the list changes a fresh adapter is built from it. A reply is
 * saved as a MessageHistorical stamped with the current sync counter, converted into a
 * conversation entry, and added to the same list; ActionSyncResponseMessages is then started. Once
 * the thread holds two or more messages, the reply controls are hidden. manageReplyMessage binds
 * the reply views, so it has to run before any visibility check.
 */
package com.cyvavik.umovandroid.view;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionSyncResponseMessages;
import com.cyvavik.umovandroid.adapter.ConversationMessageListAdapter;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ConversationMessage;
import com.cyvavik.umovandroid.model.Message;
import com.cyvavik.umovandroid.model.MessageHistorical;
import com.cyvavik.umovandroid.service.ConversationMessageService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MessageHistoricalService;
import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.Date;
import java.util.List;

public class ActivityMessages extends TTActionBarActivity implements View.OnClickListener {

	/* ---- Declaration of UI objects ----- */
	private LinearLayout container;
	private EditText editText;
	private TextView textViewSendDescription;
	private ImageView imageViewSend;

	/* List */
	private ListView listView;
	/**
	 * Every adapter built in this class shares this one list, which is also where new replies are
	 * appended; onDestroy empties it.
	 */
	private List<ConversationMessage> conversationMessageList;

	/* Services */
	private ConversationMessageService conversationMessageService;
	private MessageHistoricalService messageHistoricalService;
	
	/* Object */
	private Message currentMessage;

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_view_messages);

		container = (LinearLayout) findViewById(R.id.activity_view_container);
		listView = (ListView) findViewById(R.id.activity_view_messages_listview);

		Bundle bundle = getIntent().getExtras();
		// The extra must be present, because its origin id selects the conversation and its sender
		// becomes the addressee of any reply.
		currentMessage = (Message) bundle.getSerializable("MESSAGE_SENT");

		messageHistoricalService = new MessageHistoricalService(this);
		conversationMessageService = new ConversationMessageService(this);
		conversationMessageList = conversationMessageService.retrieveByMessageOriginId(currentMessage.getMessageOriginId()).getQueryResult();

		setBackAction(LanguageService.getValue(this, "general.messages"), new ActionBack(this));

		setAdapterOnListView();
		// This call binds editText and the send views, which disableEditTextWhenMoreTwoMessages
		// later uses during onResume.
		manageReplyMessage();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new adapter is built from the shared list on every resume, and the reply-control check
		// is run again.
		listView.setAdapter(new ConversationMessageListAdapter(this, conversationMessageList));
		disableEditTextWhenMoreTwoMessages();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		conversationMessageList.clear();
	}

	/**
	 * Method responsible for seting the adapter in the listView
	 */
	private void setAdapterOnListView() {
		listView.setAdapter(new ConversationMessageListAdapter(this, conversationMessageList));
	}

	/**
	 * Method responsible for hiding the reply components when the conversation has two or more messages
	 */
	private void disableEditTextWhenMoreTwoMessages() {
		
		// With the threshold at two, a thread that holds only the original message keeps its reply
		// controls; after one reply it holds two messages and the controls disappear.
		if(conversationMessageList.size() >= 2) {
			editText.setVisibility(View.GONE);
			textViewSendDescription.setVisibility(View.GONE);
			imageViewSend.setVisibility(View.GONE);
		}
	}

	/**
	 * Replying a message
	 */
	private void manageReplyMessage() {

		// Getting components by id
		LinearLayout containerTextAndButton = (LinearLayout) findViewById(R.id.component_relative_layout_footer);
		editText = (EditText) findViewById(R.id.component_edittext_reply_message);

		// Initializing components
		textViewSendDescription = (TextView) findViewById(R.id.component_button_send_description);
		textViewSendDescription.setText("Enviar");
		
		textViewSendDescription.setOnClickListener(this);

		imageViewSend = (ImageView) findViewById(R.id.component_button_send_icon);
		imageViewSend.setImageResource(R.drawable.icon_check_mask);
		imageViewSend.setOnClickListener(this);

		imageViewSend.setColorFilter(getCustomThemeService().getComponentsPrimaryColorInARGB(), PorterDuff.Mode.SRC_ATOP);

	}

	public int getPadding(int padding) {
		return (int) getResources().getDimension(padding);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The text label and the icon fall through to the same handling, so a tap on either sends
		// the reply.
		case R.id.component_button_send_description:
		case R.id.component_button_send_icon:
			// The text is read before the field is cleared, and the message is stored locally
			// before the sync action starts, so the sync can pick it up.
			createNewMessage(editText.getText().toString());
			editText.setText("");
			new ActionSyncResponseMessages(this, true).execute();
			break;

		}
	}
	
	/**
	 * Method responsible for creating new message to send
	 * @param description text of the message
	 */
	private void createNewMessage(String description) {
		DateFormatter dateFormatter = new DateFormatter();
		MessageHistorical messageHistorical = new MessageHistorical();
		messageHistorical.setMessage(description);
		messageHistorical.setMessageOriginId(currentMessage.getMessageOriginId());
		// The reply's agent is the original message's sender, so the reply goes back to whoever
		// sent the message.
		messageHistorical.setAgentId(currentMessage.getSenderAgentId());
		messageHistorical.setDateAndTimeSend(dateFormatter.convertDateAndTimeToStringInternalFormat(new Date()));
		
		// The sync counter taken at the moment of creation is stored with the message.
		messageHistorical.setSyncCounter(SyncCounterAndVerbasService.getInstance(this).getSyncCounter());
		messageHistoricalService.create(messageHistorical);
		
		// insert on array list to show on activity
		ConversationMessage conversationMessage = conversationMessageService.convertMessageHistoricalForConversationMessage(messageHistorical);
		// Appending to the shared list and setting a new adapter shows the reply at once, before
		// any sync completes.
		conversationMessageList.add(conversationMessage);
		listView.setAdapter(new ConversationMessageListAdapter(this, conversationMessageList));
		
		// Checked again after each send, because this reply can bring the thread to two messages.
		disableEditTextWhenMoreTwoMessages();
	}
}
