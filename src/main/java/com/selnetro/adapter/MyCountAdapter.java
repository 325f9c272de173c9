/*
 * Backs a list of users taken from Watch entries. setDeviceList swaps in a copy of the caller's
 * list and clearDeviceList empties it, and both call notifyDataSetChanged so the list view asks
 * again for getCount and getView. getView reuses row views through a ViewHolder kept as the view's
 * tag. It fills in the avatar, nickname, school, gender, level and certification icons, and sets a
 * click listener that starts OtherInfo with that row's nickname.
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

import com.selnetro.activity.OtherInfo;
import com.selnetro.activity.R;
import com.selnetro.entity.Watch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的关注 / 我的粉丝: a tapped row opens that user's page.
 */
public class MyCountAdapter extends BaseAdapter {
	/**
	 * Badge drawables indexed by the numeric level string, so level "3" shows level3; only levels
	 * 0 to 10 have an entry.
	 */
	private static final int[] LEVELS = { R.drawable.level0, R.drawable.level1,
			R.drawable.level2, R.drawable.level3, R.drawable.level4,
			R.drawable.level5, R.drawable.level6, R.drawable.level7,
			R.drawable.level8, R.drawable.level9, R.drawable.level10 };
	private ArrayList<Watch> wlist;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public MyCountAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.act_banner_none)
				.showImageForEmptyUri(R.drawable.act_banner_none).cacheInMemory()
				.cacheOnDisc().build();
	}

	public void setDeviceList(ArrayList<Watch> list) {
		if (list != null) {
			// A shallow clone, so later changes to the caller's list don't reach the rows until
			// this is called again; a null argument is ignored and the current rows stay.
			wlist = (ArrayList<Watch>) list.clone();
			notifyDataSetChanged();
		}
	}

	public void clearDeviceList() {
		if (wlist != null) {
			wlist.clear();
		}
		// Notifies even when no list was ever set, so an attached list redraws as empty.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero before any list is set, so getView is not asked for rows while wlist is null.
		return wlist == null ? 0 : wlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Watch entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		ImageView head;
		TextView nickname;
		TextView school;
		ImageView gender;
		ImageView level;
		ImageView au;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_count_list_item, null);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.school = (TextView) convertView.findViewById(R.id.school);
			viewHolder.gender = (ImageView) convertView.findViewById(R.id.gender);
			viewHolder.level = (ImageView) convertView.findViewById(R.id.level);
			viewHolder.au = (ImageView) convertView.findViewById(R.id.au);
			// The holder is stored as the tag so a recycled view skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Watch w = wlist.get(position);
		ImageLoader.getInstance().displayImage(w.getAvatar_url(), viewHolder.head, options);
		viewHolder.nickname.setText(w.getNick_name());
		viewHolder.school.setText(w.getSchool_name());
		// Only the exact string 男 selects nan_my; any other value shows nv_my.
		viewHolder.gender.setImageResource(w.getSex().equals("男") ? R.drawable.nan_my : R.drawable.nv_my);
		viewHolder.level.setImageResource(LEVELS[Integer.parseInt(w.getLevel())]);
		// Only the exact string "0" shows the uncertified icon; every other value shows the
		// certified one.
		viewHolder.au.setImageResource(w.getCertification().equals("0") ? R.drawable.authentication_none : R.drawable.authentication);
		// A new listener on every bind makes a recycled row open the user it shows now, not the
		// one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OtherInfo.class);
				intent.putExtra("nick_name", w.getNick_name());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
