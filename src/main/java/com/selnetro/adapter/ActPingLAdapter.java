/*
 * Binds PingLun comments to rows showing an avatar, nickname, time, comment text and a level
 * badge. setDeviceList stores a copy and refreshes, and getView reads each comment by position.
 * Tapping the avatar opens OtherInfo with the commenter's nick_name. Tapping the jubao area opens
 * Jubao with the post id plus fixed "tagname" and "tag" extras. Each bound row slides in from
 * above.
 */
package com.selnetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnetro.activity.Jubao;
import com.selnetro.activity.OtherInfo;
import com.selnetro.activity.R;
import com.selnetro.entity.PingLun;
import com.selnetro.tools.UnicodeCeToJavaString;
import com.selnetro.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ActPingLAdapter extends BaseAdapter {
	/**
	 * Null until setDeviceList receives a non-null list; getCount returns 0 until then.
	 */
	private ArrayList<PingLun> pingllist;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public ActPingLAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.act_banner_none)
				.showImageForEmptyUri(R.drawable.act_banner_none).cacheInMemory()
				.cacheOnDisc().build();
	}

	/**
	 * Keeps a shallow clone, so the caller's later edits to its list don't reach the adapter; a
	 * null argument is ignored.
	 */
	public void setDeviceList(ArrayList<PingLun> list) {
		if (list != null) {
			pingllist = (ArrayList<PingLun>) list.clone();
			notifyDataSetChanged();
		}
	}

	public void clearDeviceList() {
		if (pingllist != null) {
			pingllist.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pingllist == null ? 0 : pingllist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the PingLun.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row's child views, which are found once when the row is inflated and reused
	 * through the row's tag.
	 */
	public static class ViewHolder {
		TextView nickname;
		TextView time;
		TextView context;
		CircleImageView head;
		LinearLayout jubao;
		ImageView level;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.act_pinglun_item_1, null);
			viewHolder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.context = (TextView) convertView
					.findViewById(R.id.context);
			viewHolder.head = (CircleImageView) convertView
					.findViewById(R.id.head);
			viewHolder.jubao = (LinearLayout) convertView
					.findViewById(R.id.jubao);
			viewHolder.level = (ImageView) convertView.findViewById(R.id.level);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				pingllist.get(position).getAvatar_url(), viewHolder.head,
				options);
		
		// Both click listeners are set on every bind so their captured position follows the
		// comment a recycled row now shows.
		viewHolder.head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OtherInfo.class);
				intent.putExtra("nick_name", pingllist.get(position).getNick_name());
				context.startActivity(intent);
			}
		});
		
		viewHolder.nickname.setText(pingllist.get(position).getNick_name());
		viewHolder.time.setText(pingllist.get(position).getCreate_time());
		// The raw comment is passed through UnicodeCeToJavaString.EncodeCesToChars before it is
		// displayed.
		viewHolder.context.setText(UnicodeCeToJavaString.EncodeCesToChars(pingllist
				.get(position).getComment()));
		
		viewHolder.jubao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Jubao.class);
				// These two fixed extras are sent along with the post id in "data".
				intent.putExtra("tagname", "post_id");
				intent.putExtra("tag", "events");
				intent.putExtra("data",pingllist.get(position).getPost_id());
				context.startActivity(intent);
			}
		});
		
		// The level string must parse as an int or NumberFormatException is thrown. Only 0 to 10
		// set an icon; any other number leaves the image the row already had, so "11" changes
		// nothing.
		switch(Integer.parseInt(pingllist.get(position).getLevel())){
		case 0:
			viewHolder.level.setImageResource(R.drawable.level0);
			break;
		case 1:
			viewHolder.level.setImageResource(R.drawable.level1);
			break;
		case 2:
			viewHolder.level.setImageResource(R.drawable.level2);
			break;
		case 3:
			viewHolder.level.setImageResource(R.drawable.level3);
			break;
		case 4:
			viewHolder.level.setImageResource(R.drawable.level4);
			break;
		case 5:
			viewHolder.level.setImageResource(R.drawable.level5);
			break;
		case 6:
			viewHolder.level.setImageResource(R.drawable.level6);
			break;
		case 7:
			viewHolder.level.setImageResource(R.drawable.level7);
			break;
		case 8:
			viewHolder.level.setImageResource(R.drawable.level8);
			break;
		case 9:
			viewHolder.level.setImageResource(R.drawable.level9);
			break;
		case 10:
			viewHolder.level.setImageResource(R.drawable.level10);
			break;
		}
		
		// Slides the row from 300 px above into place over 500 ms and keeps it at the end
		// position.
		Animation translateIn = new TranslateAnimation(0.0f, 0.0f, -300, 0.0f);  
         translateIn.setDuration(500);  
         translateIn.setFillAfter(true);
		convertView.startAnimation(translateIn);
		return convertView;
	}
}
