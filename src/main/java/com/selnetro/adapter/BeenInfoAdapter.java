/*
 * Binds Presentation entries, each a text with an optional picture, to rows of the goods detail
 * list. setDeviceList stores a shallow copy and redraws. getView reuses rows through ViewHolder
 * and hides the picture when an entry has none.
 */
package com.selnetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetro.activity.R;
import com.selnetro.entity.Presentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品图文详情
 */
public class BeenInfoAdapter extends BaseAdapter{
	private List<Presentation> list;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	public BeenInfoAdapter(Context c)
	{
		inflater=LayoutInflater.from(c);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.act_banner_none)
				.showImageForEmptyUri(R.drawable.act_banner_none)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	public void setDeviceList(ArrayList<Presentation> list) {
		if(list != null){
			// A null argument is ignored and the previous rows remain; the copy keeps the caller's
			// later changes out of the rows.
			this.list = (List<Presentation>) list.clone();
			notifyDataSetChanged();
		}
	}
	public void clearDeviceList() {
		if(list != null){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null)
		{
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.been_info_tw_item,null);
			viewHolder.pic=(ImageView)convertView.findViewById(R.id.pic);
			viewHolder.text=(TextView)convertView.findViewById(R.id.text);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		Presentation p=list.get(position);
		// A null picture, an empty string and the literal text "null" all count as no picture. In
		// that case the ImageView is removed from the layout, so the row shrinks to the text.
		if(p.getPic()==null || p.getPic().equals("") || p.getPic().equals("null")){
			viewHolder.pic.setVisibility(View.GONE);
		}else{
			// Made visible again because a recycled row may have been hidden by an earlier entry.
			viewHolder.pic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(p.getPic(), viewHolder.pic, options);
		}
		viewHolder.text.setText(p.getText());
		return convertView;
	}
	public static class ViewHolder
	{
		ImageView pic;
		TextView text;
	}
}
