/*
 * Feeds a list of Blog posts to a list view, one card per post. Each card shows the avatar,
 * nickname, time, body, level badge, like and comment counts, and the first attached picture. Rows
 * are recycled through a ViewHolder kept in the view's tag, and every bind rewires the click
 * handlers so they capture the current position. Opening a profile or a post first checks for a
 * stored authid in the "Userinfo" preferences and sends the user to the login screen when it is
 * empty. A post is passed whole as a Serializable extra.
 */
package com.selnetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.activity.Jubao;
import com.selnetro.activity.MPListThreeActivity;
import com.selnetro.activity.OtherInfo;
import com.selnetro.activity.R;
import com.selnetro.activity.UserinfoLoginActivity;
import com.selnetro.entity.Blog;
import com.selnetro.tools.UnicodeCeToJavaString;
import com.selnetro.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MpListAdapter extends BaseAdapter {

	private Context context;
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	/**
	 * The adapter's own copy of the posts. It stays null until setDeviceList receives a non-null
	 * list, and getCount reports 0 until then.
	 */
	private ArrayList<Blog> mplist;


	public MpListAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.act_banner_none)
				.showImageForEmptyUri(R.drawable.act_banner_none)
				.cacheInMemory().cacheOnDisc().build();
	}

	/**
	 * Shallow copy through clone: the list is separate from the caller's, but the Blog objects are
	 * shared. Null input is ignored and no refresh happens.
	 */
	public void setDeviceList(ArrayList<Blog> list) {
		if (list != null) {
			mplist = (ArrayList<Blog>) list.clone();
			notifyDataSetChanged();
		}
	}

	public void clearDeviceList() {
		if (mplist != null) {
			mplist.clear();
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return mplist == null ? 0 : mplist.size();
	}

	/**
	 * Returns the position rather than the Blog.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and view lookup happen only for a new row; a recycled row brings its
		// ViewHolder from the tag. Because of this, every field below must be rebound so no value
		// from the previous post stays on screen.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mp_list_item_1,
					null);
			viewHolder = new ViewHolder();
			viewHolder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);// 用户昵称
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.context = (TextView) convertView.findViewById(R.id.context);
			viewHolder.head = (CircleImageView) convertView
					.findViewById(R.id.head);
			viewHolder.jubao = (LinearLayout) convertView
					.findViewById(R.id.jubao);
			viewHolder.pl = (TextView) convertView.findViewById(R.id.plText);
			viewHolder.zan = (TextView) convertView.findViewById(R.id.zanText);
			viewHolder.level = (ImageView) convertView.findViewById(R.id.level);
			viewHolder.mpImg = (ImageView) convertView.findViewById(R.id.mp_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				mplist.get(position).getAvatar_url(),
				viewHolder.head, options);
		// The listener is replaced on each bind, so a recycled row never opens the profile of the
		// post it showed earlier. An empty authid counts as logged out: a toast asks the user to
		// log in and the login activity starts instead.
		viewHolder.head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = context.getSharedPreferences(
						"Userinfo", Context.MODE_PRIVATE);
				if (sp.getString("authid", "").equals("")) {
					Toast.makeText(context, "请登录后查看", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(context,
							UserinfoLoginActivity.class);
					context.startActivity(intent);
				} else {

					Intent intent = new Intent(context, OtherInfo.class);
					intent.putExtra("nick_name", mplist.get(position)
							.getNick_name());
					context.startActivity(intent);
				}
			}
		});
		viewHolder.nickname.setText(mplist.get(position)
				.getNick_name());
		viewHolder.time.setText(mplist.get(position)
				.getCreate_time());
		viewHolder.context.setText(UnicodeCeToJavaString.EncodeCesToChars(mplist.get(position)
				.getBlog_body()));
		viewHolder.jubao.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, Jubao.class);
				intent.putExtra("tagname", "blog_id");
				intent.putExtra("tag", "blog");
				intent.putExtra("data",
						mplist.get(position).getBlog_id());
				context.startActivity(intent);
			}
		});

		// Parses the level string; non-numeric text throws NumberFormatException. Levels 0 to 10
		// pick a badge, and any other number sets no image.
		switch (Integer.parseInt(mplist.get(position)
				.getLevel())) {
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
		viewHolder.zan.setText(mplist.get(position)
				.getFavor_count());
		viewHolder.pl.setText(mplist.get(position)
				.getPost_count());
		if (mplist.get(position)
				.getMedia_list() != null
				&& !mplist.get(position)
				.getMedia_list().equals("")
				&& !mplist.get(position)
				.getMedia_list().equals("null")) {
			viewHolder.mpImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mplist.get(position)
					.getMedia_list().split(",")[0] + "@500w_1l.jpg", viewHolder.mpImg, options);
		} else {
			viewHolder.mpImg.setVisibility(View.GONE);
		}
		// Every bind slides the row in from 300 pixels above its place over 500 ms, including rows
		// rebound while scrolling; setFillAfter keeps the row at its end position.
		Animation translateIn = new TranslateAnimation(0, 0, -300f, 0);
		translateIn.setDuration(500);
		translateIn.setFillAfter(true);
		convertView.startAnimation(translateIn);
		// Tapping the row opens MPListThreeActivity with the whole Blog under the "list" key,
		// which requires Blog to be Serializable. Without an authid it goes to login, as the
		// avatar does.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp = context.getSharedPreferences(
						"Userinfo", Context.MODE_PRIVATE);
				if (sp.getString("authid", "").equals("")) {
					Toast.makeText(context, "请登录后查看", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(context,
							UserinfoLoginActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, MPListThreeActivity.class);

					Bundle b = new Bundle();
					b.putSerializable("list", mplist.get(position));
					intent.putExtras(b);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Views of one card, kept in the row's tag so a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		CircleImageView head;
		TextView nickname;
		TextView context;
		TextView time;
		TextView pl;
		TextView zan;
		ImageView level;
		LinearLayout jubao;
		ImageView mpImg;
	}
}
