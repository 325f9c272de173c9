/*
 * Binds chat messages to rows that each hold both a left and a right bubble. Only the bubble
 * matching the message's direction is shown, together with the avatar URL for that side. The
 * constructor reads the face list from the brow.xml asset, and faces() later looks up each
 * placeholder's face by name among the app's drawables. setList shares the caller's list rather
 * than copying it.
 */
package com.selnetro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetro.activity.R;
import com.selnetro.entity.MessageJson;
import com.selnetro.third.ParserBrowXml;
import com.selnetro.third.Smile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天消息列表: a message with sendOrFrom "1" came from the partner and shows on the left with the
 * partner's avatar; "0" is the user's own and shows on the right. The face placeholders "img0" to
 * "img26" that ChatActivity puts into the text are drawn as the faces of brow.xml.
 */
public class ChatLVAdapter extends BaseAdapter {
	/**
	 * Group 1 is the face number from 0 to 26. The two-digit alternatives are tried first, so
	 * "img26" gives 26 rather than 2. Further digits stay as text, so "img27" matches "img2" and
	 * leaves "7".
	 */
	private static final Pattern FACE = Pattern.compile("img(2[0-6]|1[0-9]|[0-9])");
	private List<MessageJson> list;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private String fromUrl;
	private String myUrl;
	/**
	 * Starts empty, so if reading brow.xml throws, every placeholder stays plain text.
	 */
	private List<Smile> smiles = new ArrayList<Smile>();

	public ChatLVAdapter(Context context, String fromUrl, String myUrl) {
		this.context = context;
		this.fromUrl = fromUrl;
		this.myUrl = myUrl;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head).cacheInMemory()
				.cacheOnDisc().build();
		try {
			smiles = ParserBrowXml.getInfo(context.getAssets().open("brow.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the given messages; the caller changes the same list and calls this again.
	 */
	public void setList(List<MessageJson> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		TextView time;
		View fromContainer;
		ImageView fromIcon;
		TextView fromContent;
		View toContainer;
		ImageView toIcon;
		TextView toContent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.chat_lv_item, null);
			viewHolder.time = (TextView) convertView.findViewById(R.id.chat_time);
			viewHolder.fromContainer = convertView
					.findViewById(R.id.chart_from_container);
			viewHolder.fromIcon = (ImageView) convertView
					.findViewById(R.id.chatfrom_icon);
			viewHolder.fromContent = (TextView) convertView
					.findViewById(R.id.chatfrom_content);
			viewHolder.toContainer = convertView
					.findViewById(R.id.chart_to_container);
			viewHolder.toIcon = (ImageView) convertView
					.findViewById(R.id.chatto_icon);
			viewHolder.toContent = (TextView) convertView
					.findViewById(R.id.chatto_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MessageJson info = list.get(position);
		viewHolder.time.setText(info.getCreate_time());
		// Any value other than "0", including null, is shown as a partner message on the left.
		if ("0".equals(info.getSendOrFrom())) {
			viewHolder.fromContainer.setVisibility(View.GONE);
			viewHolder.toContainer.setVisibility(View.VISIBLE);
			// Each own message shows myUrl and each partner message shows fromUrl; the avatar
			// never comes from the message itself.
			ImageLoader.getInstance().displayImage(myUrl, viewHolder.toIcon, options);
			viewHolder.toContent.setText(faces(info.getMessage_body()));
		} else {
			viewHolder.toContainer.setVisibility(View.GONE);
			viewHolder.fromContainer.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(fromUrl, viewHolder.fromIcon, options);
			viewHolder.fromContent.setText(faces(info.getMessage_body()));
		}
		return convertView;
	}

	/**
	 * Covers each face placeholder with its face image, drawn at 60x60 like in the input box.
	 */
	private CharSequence faces(String body) {
		if (body == null) {
			return "";
		}
		SpannableString ss = new SpannableString(body);
		Matcher m = FACE.matcher(body);
		while (m.find()) {
			// A face number beyond the faces read from brow.xml is skipped and stays as text; with
			// 20 faces, "img22" is left unchanged.
			int index = Integer.parseInt(m.group(1));
			if (index >= smiles.size()) {
				continue;
			}
			try {
				// Reflection finds the drawable field named like the face. A missing name throws,
				// is caught below and leaves only that placeholder as text, while later matches
				// are still handled.
				int id = R.drawable.class.getDeclaredField(
						smiles.get(index).getName()).getInt(R.drawable.class);
				Drawable d = context.getResources().getDrawable(id);
				// ImageSpan draws the drawable within its bounds, so these set the face size.
				d.setBounds(0, 0, 60, 60);
				// The span covers exactly the matched placeholder; the string keeps its text, and
				// only its display is replaced.
				ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(),
						m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ss;
	}
}
