/*
 * Binds Tag entries to grid cells with the tag's picture and name. A tap opens MPListActivity,
 * passing the tag's id and name as the "id" and "title" extras. Data comes in through
 * setDeviceList as a shallow copy, clearDeviceList empties that copy, and both redraw.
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

import com.selnetro.activity.MPListActivity;
import com.selnetro.activity.R;
import com.selnetro.entity.Tag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 冒泡圈子九宫格，点击进入该圈子的冒泡列表
 */
public class MpAdapter extends BaseAdapter {
	private List<Tag> list;
	private LayoutInflater inflater;
	private Context context;
	private DisplayImageOptions options;

	public MpAdapter(Context c) {
		context = c;
		inflater = LayoutInflater.from(c);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.act_banner_none)
				.showImageForEmptyUri(R.drawable.act_banner_none)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	public void setDeviceList(ArrayList<Tag> list) {
		if (list != null) {
			// A null list is ignored and the previous cells stay. Copying means the caller's later
			// changes don't reach the grid until the next call.
			this.list = (List<Tag>) list.clone();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.maopao_list_item, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.mpimg);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Cells are reused, so the picture and name are set again on every bind.
		ImageLoader.getInstance().displayImage(list.get(position).getTag_pic_url(), viewHolder.img, options);
		viewHolder.title.setText(list.get(position).getTag_name());
		// A new listener replaces the old one on each bind. It keeps position and reads the list
		// only when tapped, so it uses whatever the list holds at that index at click time.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, MPListActivity.class);
				it.putExtra("id", list.get(position).getTag_id());
				it.putExtra("title", list.get(position).getTag_name());
				context.startActivity(it);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		ImageView img;
		TextView title;
	}
}
