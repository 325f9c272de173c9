/*
 * Binds a list of Blog posts to rows of the index_list_item_1 layout, one row per post with no
 * cap. setDeviceList keeps a shallow copy and refreshes the view. getView fills each row with the
 * avatar, nickname, time, decoded body text, level badge, favor and post counts and an optional
 * media image, then wires its click handlers. Taps on the avatar and on the whole row check the
 * stored authid preference first and open the login screen when it is empty, while the report link
 * opens Jubao without that check. Each bound row plays a slide-in animation.
 */
package com.selnetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class IndexListAdapter extends BaseAdapter {
	private ArrayList<Blog> mplist;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared options for both avatar and media images: act_banner_none is the placeholder and the
	 * image for empty URIs, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions options;

	public IndexListAdapter(Context c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.act_banner_none)
				.showImageForEmptyUri(R.drawable.act_banner_none)
				.cacheInMemory().cacheOnDisc().build();
	}

	/**
	 * Null is ignored without a refresh. Otherwise the shallow copy keeps the adapter apart from
	 * later changes to the caller's list.
	 */
	public void setDeviceList(ArrayList<Blog> list) {
		if (list != null) {
			mplist = (ArrayList<Blog>) list.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties only the adapter's copy, so the list passed to setDeviceList keeps its items. The
	 * refresh runs even when no data was ever set.
	 */
	public void clearDeviceList() {
		if (mplist != null) {
			mplist.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count is the full list size, or 0 before any data arrives.
		return mplist == null ? 0 : mplist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent. The holder is stored as the tag so that recycled rows
			// reuse these lookups.
			convertView = inflater.inflate(R.layout.index_list_item_1, null);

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
			viewHolder.mpImg = (ImageView) convertView
					.findViewById(R.id.mp_img);

			viewHolder.zan = (TextView) convertView.findViewById(R.id.zanText);
			viewHolder.pl = (TextView) convertView.findViewById(R.id.plText);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				mplist.get(position).getAvatar_url(), viewHolder.head, options);
		// A new listener is attached on every bind, so a recycled avatar view opens the profile of
		// its current post. Only nick_name is sent to OtherInfo.
		viewHolder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = context.getSharedPreferences(
						"Userinfo", Context.MODE_PRIVATE);
				if (sp.getString("authid", "").equals("")) {
					Toast.makeText(context, "请登录后查看", Toast.LENGTH_LONG).show();
					Intent it = new Intent(context, UserinfoLoginActivity.class);
					context.startActivity(it);
				} else {
					Intent it = new Intent(context, OtherInfo.class);
					it.putExtra("nick_name", mplist.get(position)
							.getNick_name());
					context.startActivity(it);
				}
			}
		});
		viewHolder.nickname.setText(mplist.get(position).getNick_name());
		viewHolder.time.setText(mplist.get(position).getCreate_time());
		// The body is passed through UnicodeCeToJavaString.EncodeCesToChars before display rather
		// than shown as stored.
		viewHolder.context
				.setText(UnicodeCeToJavaString
						.EncodeCesToChars(mplist.get(position).getBlog_body()));
		// Report link: it passes blog_id as the key name, blog as the tag and the post's id as
		// data, and it runs whether or not the user is logged in.
		viewHolder.jubao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(context, Jubao.class);
				it.putExtra("tagname", "blog_id");
				it.putExtra("tag", "blog");
				it.putExtra("data", mplist.get(position).getBlog_id());
				context.startActivity(it);
			}
		});

		// getLevel is a string parsed to an int, so a non-numeric value throws
		// NumberFormatException. Levels 0 to 10 map one to one to level0 through level10, and any
		// other number matches no case and sets no image.
		switch (Integer.parseInt(mplist.get(position).getLevel())) {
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

		viewHolder.zan.setText(mplist.get(position).getFavor_count());
		viewHolder.pl.setText(mplist.get(position).getPost_count());

		// The media image is shown only when media_list is non-null, non-empty and not the literal
		// text null, with @500w_1l.jpg appended to the URL. For example, a value of "null" sets
		// mpImg to GONE so it takes no space.
		if (mplist.get(position).getMedia_list() != null
				&& !mplist.get(position).getMedia_list().equals("")
				&& !mplist.get(position).getMedia_list().equals("null")) {
			viewHolder.mpImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mplist.get(position).getMedia_list() + "@500w_1l.jpg",
					viewHolder.mpImg, options);
		} else {
			viewHolder.mpImg.setVisibility(View.GONE);
		}

		// 执行从上方滑入的动画效果
		Animation translateIn = new TranslateAnimation(0, 0, -300, 0);
		// The view starts 300 pixels above its slot, slides down over 500 ms and stays in place
		// afterward. This runs on every bind.
		translateIn.setDuration(500);
		translateIn.setFillAfter(true);
		convertView.startAnimation(translateIn);

		// Whole-row tap: when an authid is stored, the Blog record itself goes into a Bundle under
		// the key list as a Serializable for MPListThreeActivity, so Blog must remain
		// serializable.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = context.getSharedPreferences(
						"Userinfo", Context.MODE_PRIVATE);
				if (sp.getString("authid", "").equals("")) {
					Toast.makeText(context, "请登录后查看", Toast.LENGTH_LONG).show();
					Intent it = new Intent(context, UserinfoLoginActivity.class);
					context.startActivity(it);
				} else {
					Intent it = new Intent(context, MPListThreeActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("list", mplist.get(position));
					it.putExtras(b);
					context.startActivity(it);
				}
			}
		});

		return convertView;
	}

	/**
	 * Per-row cache of child views, stored as the row's tag.
	 */
	public static class ViewHolder {
		TextView nickname;// 昵称
		TextView time;// 发表时间
		TextView context;// 内容
		ImageView level;// 等级
		CircleImageView head;// 头像
		LinearLayout jubao;
		TextView zan;
		TextView pl;
		ImageView mpImg;
	}
}
