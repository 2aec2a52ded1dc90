package com.cyvavik.umovandroid.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionSelectMessage;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.Message;

import java.util.List;

/**
 * Represents the messages item list.
 */
public class MessageListAdapter extends BaseAdapter {		
	
	/** Messages of list */	
	private List<Message> messages;
	
	/** Activity to use as root for ListView */
	protected Activity activity;
	
	/** Used for inflates views */
	private LayoutInflater inflater;
	
	/**
	 * Builder.
	 * @param activity Activity to use as root for ListView
	 * @param listView ListView of the messages (not used)
	 * @param messages Messages to show
	 */
	public MessageListAdapter(Activity activity, ListView listView, List<Message> messages) {
		// The listView argument is not stored.
		this.activity = activity;
		this.inflater = LayoutInflater.from(this.activity);
		this.messages = messages;
	}
	
	@Override
	public View getView(int position, View viewConvert, ViewGroup parent) {
		View view = viewConvert;
		MessageViewHolder viewHolder = null;
		
		if(view == null) {
			viewHolder = new MessageViewHolder();
			view = this.inflater.inflate(R.layout.message_list_view_item, null);
			viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayoutMessageListView);
			viewHolder.itemIcon = (ImageView) view.findViewById(R.id.message_list_view_icon);
			viewHolder.itemDescription = (TextView) view.findViewById(R.id.message_list_view_description);
			viewHolder.dateHourView = (TextView) view.findViewById(R.id.message_date_hour_send);
	        
	        view.setTag(viewHolder);
		} else {
			viewHolder = (MessageViewHolder) view.getTag();
		}

		// The click listener is attached again on every bind. This makes a recycled view open the
		// message it now shows, not the one it was first created for.
		final Message message = this.messages.get(position);
		
		setDescriptionAndDateAndHourSend(viewHolder.itemDescription, viewHolder.dateHourView, message);
		setOnItemSelectedEvent(view, message);		
					
		return view;
	}
	
	/**
	 * Sets the selected event for this control
	 * @param msgView Select view
	 * @param selectedMessage Selected message
	 */
	private void setOnItemSelectedEvent(View msgView, final Message selectedMessage) {
		msgView.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 new ActionSelectMessage(activity, selectedMessage).execute();
	         }
	    });
	}

	/**
	 * Sets the description and date and hour send of the message to ListView.
	 * @param itemDescriptionView view to set
	 * @param dateHourView view to set
	 * @param message message to retrieve values
	 */
	protected void setDescriptionAndDateAndHourSend(TextView itemDescriptionView, TextView dateHourView, Message message) {
		
		itemDescriptionView.setText(message.getMessage());
		
		// Unread messages are bold and read ones normal. Both branches set the typeface so that a
		// recycled row does not keep the previous style.
		if (message.isAlreadyRead()) {
			itemDescriptionView.setTypeface(null, Typeface.NORMAL);
		}
		else { 
			itemDescriptionView.setTypeface(null, Typeface.BOLD);
		}
		// Text longer than one line is cut to a single line.
		itemDescriptionView.setSingleLine(true);
	
		// The send date is stored as a string in the internal format and is converted to the
		// localized format only for display.
		dateHourView.setText(new DateFormatter().convertStringInternalFormatToStringLocalizedFormat(message.getDateAndHourSend()));
		dateHourView.setSingleLine(true);
	}

	/**
	 * Gets quantity of messages
	 */
	@Override
	public int getCount() {		
		return this.messages.size();
	}

	@Override
	public Object getItem(int index) {
		return this.messages.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Unlike getItem, this returns the message's own id, not its position.
		return this.messages.get(index).getId();
	}
	
	static class MessageViewHolder {
		LinearLayout itemLayout;
		ImageView itemIcon;
		TextView itemDescription;
		TextView dateHourView;
	}

}
