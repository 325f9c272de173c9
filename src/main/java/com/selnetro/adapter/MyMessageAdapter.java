/*
 * Binds MyMessage conversations to row views. setDeviceList copies the caller's list into a new
 * ArrayList and clearDeviceList empties it, and each then calls notifyDataSetChanged. getView
 * reuses rows through a ViewHolder in the view tag. It converts the message body with
 * UnicodeCeToJavaString before showing it, shows or hides the unread badge, and sets a click
 * listener that opens ChatActivity with the nickname and avatar URL.
 */
package com.selnetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetro.activity.ChatActivity;
import com.selnetro.activity.R;
import com.selnetro.entity.MyMessage;
import com.selnetro.tools.UnicodeCeToJavaString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信会话列表: one row per partner with avatar, nickname, last message, its date and the unread
 * count; a tap opens the chat with that partner.
 */
public class MyMessageAdapter extends BaseAdapter {
	private ArrayList<MyMessage> msglist;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public MyMessageAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head).cacheInMemory()
				.cacheOnDisc().build();
	}

	/**
	 * Stores a copy; a null argument leaves the current rows in place.
	 */
	public void setDeviceList(List<MyMessage> list) {
		if (list != null) {
			// A new list, so later changes to the caller's list don't reach the rows until this is
			// called again.
			msglist = new ArrayList<MyMessage>(list);
			notifyDataSetChanged();
		}
	}

	public void clearDeviceList() {
		if (msglist != null) {
			msglist.clear();
		}
		// Notifies even when nothing was set, so an attached list redraws as empty.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero before any list is set, so getView never reads the null list.
		return msglist == null ? 0 : msglist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the MyMessage.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		ImageView head;
		TextView nickname;
		/**
		 * The TextView that shows the converted message body.
		 */
		TextView context;
		TextView time;
		TextView unread;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_message_list_item, null);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
			viewHolder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			viewHolder.context = (TextView) convertView
					.findViewById(R.id.context);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.unread = (TextView) convertView.findViewById(R.id.unread);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MyMessage m = msglist.get(position);
		ImageLoader.getInstance().displayImage(m.getAvatar_url(), viewHolder.head,
				options);
		viewHolder.nickname.setText(m.getNick_name());
		viewHolder.context.setText(UnicodeCeToJavaString.EncodeCesToChars(m
				.getMessage_body()));
		viewHolder.time.setText(m.getCreate_time());
		// The badge is hidden when there is nothing unread.
		if ("0".equals(m.getUnread())) {
			viewHolder.unread.setVisibility(View.GONE);
		} else {
			viewHolder.unread.setVisibility(View.VISIBLE);
			// The count string is shown as it is. A null count also lands here, because only the
			// exact string "0" hides the badge.
			viewHolder.unread.setText(m.getUnread());
		}
		// A fresh listener per bind keeps a recycled row pointing at the conversation it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ChatActivity URL-encodes the nickname itself.
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("nickname", m.getNick_name());
				// The avatar URL travels under the key "from".
				intent.putExtra("from", m.getAvatar_url());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
