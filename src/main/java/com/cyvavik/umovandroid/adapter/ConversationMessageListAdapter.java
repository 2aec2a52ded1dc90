/*
 * Shows conversation messages as rows whose web addresses, emails, phone numbers and map addresses
 * become clickable links. Response messages also get a fixed header label. The two view fields
 * only hold the views of the row bound last; each getView looks them up again from its own row.
 */
package com.cyvavik.umovandroid.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.ConversationMessage;

import java.util.List;

public class ConversationMessageListAdapter extends BaseAdapter {

	private Context context;
	private List<ConversationMessage> messages;
	private TextView messageView;
	private TextView headerView;

	public ConversationMessageListAdapter(Context context, List<ConversationMessage> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public ConversationMessage getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.component_messages_conversation, null);
		}

		ConversationMessage message = this.getItem(position);

		this.messageView = (TextView) convertView.findViewById(R.id.component_message_textview);
		// Links are coloured blue_1 and made clickable through LinkMovementMethod, which is what
		// lets a tap on a link inside the TextView open it.
		this.messageView.setText(this.getMessageWithLinkify(message));
		this.messageView.setLinkTextColor(this.context.getResources().getColor(R.color.blue_1));
		this.messageView.setLinksClickable(true);
		this.messageView.setMovementMethod(LinkMovementMethod.getInstance());

		this.headerView = (TextView) convertView.findViewById(R.id.component_message_header);

		// Visibility is set in both branches, so a recycled row that showed a response does not
		// keep its header.
		if (message.isResponse()) {
			this.headerView.setVisibility(View.VISIBLE);
			headerView.setText("Resposta:");
		} else {
			this.headerView.setVisibility(View.GONE);
		}

		return convertView;
	}

	private SpannableString getMessageWithLinkify(ConversationMessage message) {
		// Linkify scans the whole message and attaches link spans in place on this
		// SpannableString.
		SpannableString spanText = new SpannableString(message.getMessage());
		Linkify.addLinks(spanText, Linkify.ALL);
		return spanText;
	}
}
