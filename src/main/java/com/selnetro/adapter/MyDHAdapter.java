/*
 * Shows exchange records of goods, one row each with picture, name, price in 微豆, time and status,
 * and a tap starts BeenDuiHuanActivity with that goods' item_id. Rows come from a cloned list set
 * through setDeviceList and emptied by clearDeviceList, each followed by notifyDataSetChanged.
 * getView reuses row views through a ViewHolder kept in the view tag.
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

import com.selnetro.activity.BeenDuiHuanActivity;
import com.selnetro.activity.R;
import com.selnetro.entity.Goods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的兑换记录
 */
public class MyDHAdapter extends BaseAdapter{
	private List<Goods> list;
	private LayoutInflater inflater;
	private Context context;
	private DisplayImageOptions options;
	public MyDHAdapter(Context c)
	{
		context=c;
		inflater=LayoutInflater.from(c);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.act_banner_none)
				.showImageForEmptyUri(R.drawable.act_banner_none)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	public void setDeviceList(ArrayList<Goods> list) {
		if(list != null){
			// The clone is shallow: the Goods objects are shared with the caller, while the list
			// itself is separate.
			this.list = (List<Goods>) list.clone();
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
		// Zero until a list is set, so getView only runs once list is non-null.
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
			convertView=inflater.inflate(R.layout.my_dh_list_item,null);
			viewHolder.img=(ImageView)convertView.findViewById(R.id.been_img);
			viewHolder.name=(TextView)convertView.findViewById(R.id.goodsname);
			viewHolder.price=(TextView)convertView.findViewById(R.id.price);
			viewHolder.time=(TextView)convertView.findViewById(R.id.time);
			viewHolder.state=(TextView)convertView.findViewById(R.id.state);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		final Goods g=list.get(position);
		ImageLoader.getInstance().displayImage(g.getGoods_pic_list()+"@320h_1l.jpg", viewHolder.img, options);
		viewHolder.name.setText(g.getGoods_name());
		// The stored price string gets 微豆 appended, so "120" shows as "120微豆".
		viewHolder.price.setText(g.getPrice()+"微豆");
		viewHolder.time.setText(g.getCreate_time());
		viewHolder.state.setText(g.getStatus());
		// Rebuilt on each bind so a recycled row opens the goods it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it=new Intent(context,BeenDuiHuanActivity.class);
				it.putExtra("item_id", g.getItem_id());
				context.startActivity(it);
			}
		});
		return convertView;
	}
	/**
	 * Cached child views of one row, looked up once when the row is inflated.
	 */
	public static class ViewHolder
	{
		ImageView img;
		TextView name;
		TextView price;
		TextView time;
		TextView state;
	}
}
