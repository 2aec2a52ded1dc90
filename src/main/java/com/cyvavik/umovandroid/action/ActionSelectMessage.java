/*
 * Opens a message from the message list. It marks the message read when needed, converts it into a
 * conversation message and records a read confirmation at most once per message id. It then starts
 * ActivityMessages with the message under the MESSAGE_SENT extra. The read update runs first, so
 * the message placed in the intent already carries the read flag and origin id.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ConfirmReadMessage;
import com.cyvavik.umovandroid.model.Message;
import com.cyvavik.umovandroid.service.ConfirmReadMessageService;
import com.cyvavik.umovandroid.service.ConversationMessageService;
import com.cyvavik.umovandroid.service.MessageService;
import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;
import com.cyvavik.umovandroid.view.ActivityMessages;

import java.util.Date;

public class ActionSelectMessage extends LinkedAction {

	/**
	 * Intent extra key under which the opened message is passed to ActivityMessages.
	 */
	public static final String MESSAGE_SENT = "MESSAGE_SENT";
	
	private Message currentMessage;
	private MessageService messageService;
	private DateFormatter dateFormatter;
	private ConversationMessageService conversationMessageService;
	private ConfirmReadMessageService confirmReadMessageService;	

	public ActionSelectMessage(Activity activity, Message currentMessage) {
		super(activity, false);
		this.currentMessage = currentMessage;
		messageService = new MessageService(activity);
		conversationMessageService = new ConversationMessageService(activity);
		confirmReadMessageService = new ConfirmReadMessageService(activity);
		dateFormatter = new DateFormatter();
	}

	@Override
	public void doAction() {
		updateMessageAlreadyMessage();
		createConversationMessageWithCurrentMessage();
		createConfirmReadMessage();
		Intent intent = new Intent(getActivity(), ActivityMessages.class);
		intent.putExtra(MESSAGE_SENT, currentMessage);
		getActivity().startActivity(intent);
	}
	
	private void createConversationMessageWithCurrentMessage() {
		conversationMessageService.convertMessageForConvestationMessage(currentMessage);
	}
	
	private void createConfirmReadMessage() {
		
		// Looking up by message id means reopening an already confirmed message adds no second
		// confirmation.
		boolean existsConfirmationRead = confirmReadMessageService.existsConfirmationReadMessageByMessageId(currentMessage.getId());
		
		if (!existsConfirmationRead) {
			ConfirmReadMessage confirmReadMessage = new ConfirmReadMessage();
			confirmReadMessage.setMessageId(currentMessage.getId());
			// The read time uses the internal date format, and the confirmation carries the
			// current sync counter from the SyncCounterAndVerbasService singleton.
			confirmReadMessage.setDateAndTimeRead(dateFormatter.convertDateAndTimeToStringInternalFormat(new Date()));
			confirmReadMessage.setSyncCounter(SyncCounterAndVerbasService.getInstance(getActivity()).getSyncCounter());
			confirmReadMessageService.create(confirmReadMessage);
		}
	}

	private void updateMessageAlreadyMessage() {
		if (!currentMessage.isAlreadyRead()) {
			// On first read the message's own id is copied into its origin id before the update is
			// saved. Already-read messages are left unchanged.
			currentMessage.setMessageOriginId(currentMessage.getId());
			currentMessage.setAlreadyRead(true);
			messageService.update(currentMessage);
		}
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void saveStateForRestore() {

	}
}
