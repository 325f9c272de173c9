/*
 * Binds ActListInfo items to rows showing a banner, a title, a start date and a comment count. A
 * tapped row opens ActinfoActivity with its event id and the stored authid. setDeviceList sets the
 * data as a shallow copy and clearDeviceList empties it, each followed by a redraw. Rows are
 * reused through ViewHolder.
 */
package com.selnetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnetro.activity.ActinfoActivity;
import com.selnetro.activity.R;
import com.selnetro.entity.ActListInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我参与的、我的报名、我的关注 活动列表
 */
public class MyActAdapter extends BaseAdapter {
	private ArrayList<ActListInfo> list;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public MyActAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.act_banner_none)
				.showImageForEmptyUri(R.drawable.act_banner_none).cacheInMemory()
				.cacheOnDisc().build();
	}

	@SuppressWarnings("unchecked")
	public void setDeviceList(ArrayList<ActListInfo> list) {
		if (list != null) {
			// A null list is ignored; the clone keeps the rows apart from the caller's later
			// changes.
			this.list = (ArrayList<ActListInfo>) list.clone();
			notifyDataSetChanged();
		}
	}

	public void clearDeviceList() {
		if (list != null) {
			list.clear();
		}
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
		LinearLayout item;
		ImageView img;
		TextView title;
		TextView begintime;
		TextView count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_act_list_item, null);
			viewHolder.item = (LinearLayout) convertView.findViewById(R.id.item);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.banner);
			viewHolder.title = (TextView) convertView.findViewById(R.id.act_title);
			viewHolder.begintime = (TextView) convertView.findViewById(R.id.act_time);
			viewHolder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The picture string is used whole with "@320h_1l.jpg" appended; BeenAdapter, by contrast,
		// first keeps only the part before the first comma.
		ImageLoader.getInstance().displayImage(list.get(position).getEvent_pic_list() + "@320h_1l.jpg", viewHolder.img, options);
		viewHolder.title.setText(list.get(position).getEvent_title());
		// Keeps only the first ten characters, so a value in yyyy-MM-dd HH:mm form shows as
		// yyyy-MM-dd. The value needs at least ten characters, since substring(0, 10) throws on
		// shorter text.
		viewHolder.begintime.setText(list.get(position).getEvent_begin_time().substring(0, 10));
		// A post count of 12 is shown as "评论(12+)".
		viewHolder.count.setText("评论(" + list.get(position).getPost_count() + "+)");

		viewHolder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The authid is read at click time, so a login or logout after the list was drawn
				// is picked up. An absent authid is sent as an empty string, and no login check is
				// made here.
				SharedPreferences sp = context.getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
				Intent intent = new Intent(context, ActinfoActivity.class);
				intent.putExtra("event_id", list.get(position).getEvent_id());
				intent.putExtra("authid", sp.getString("authid", ""));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
