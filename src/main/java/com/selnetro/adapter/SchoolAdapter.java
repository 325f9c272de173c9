/*
 * Lists schools to choose from at sign-up. Each row shows a logo loaded through ImageLoader and
 * the school name. A tap sets the hosting activity's result to that school's name and id and
 * finishes the activity. The list is read afresh on every getCount and getView, so changes by its
 * owner show after notifyDataSetChanged.
 */
package com.selnetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetro.activity.R;
import com.selnetro.entity.School;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 注册选学校: a tapped row hands "name" and "id" back through the activity's result.
 */
public class SchoolAdapter extends BaseAdapter {
	private Context context;
	private List<School> list;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public SchoolAdapter(Context context, List<School> list) {
		this.context = context;
		// Keeps the caller's list: SchoolActivity refills it and calls notifyDataSetChanged.
		this.list = list;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.act_banner_none)
				.showImageForEmptyUri(R.drawable.act_banner_none).cacheInMemory()
				.cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		// Zero for a null list, so an adapter built without data shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the School.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		ImageView img;
		TextView schoolname;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.school_list_item, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.schoolname = (TextView) convertView.findViewById(R.id.schoolname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final School s = list.get(position);
		ImageLoader.getInstance().displayImage(s.getLogo_url(), viewHolder.img, options);
		viewHolder.schoolname.setText(s.getSchool_name());
		// Rebound on every getView so a recycled row returns the school it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click casts the context to Activity, so this adapter must be built with an
				// Activity; any other Context throws ClassCastException on tap.
				Intent intent = new Intent();
				intent.putExtra("name", s.getSchool_name());
				intent.putExtra("id", s.getSchool_id());
				((Activity) context).setResult(Activity.RESULT_OK, intent);
				((Activity) context).finish();
			}
		});
		return convertView;
	}
}
