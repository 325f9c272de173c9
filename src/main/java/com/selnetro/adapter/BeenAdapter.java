/*
 * Turns a list of Goods into grid cells showing the first picture, the name and the price. A tap
 * goes to the login screen or to the exchange screen, depending on whether an authid is stored.
 * The caller fills the adapter with setDeviceList and empties it with clearDeviceList, and both
 * trigger a redraw. getView reuses cells through the ViewHolder kept as the view's tag.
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
import android.widget.Toast;

import com.selnetro.activity.BeenDuiHuanActivity;
import com.selnetro.activity.R;
import com.selnetro.activity.UserinfoLoginActivity;
import com.selnetro.entity.Goods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 微豆商品格子（首页和商城共用）
 */
public class BeenAdapter extends BaseAdapter{
	private List<Goods> list;
	private LayoutInflater inflater;
	private Context context;
	private DisplayImageOptions options;
	public BeenAdapter(Context c)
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
			// The clone is a new ArrayList holding the same Goods objects, so the caller's later
			// changes don't alter the cells until setDeviceList runs again. A null argument is
			// ignored and the old cells stay.
			this.list = (List<Goods>) list.clone();
			notifyDataSetChanged();
		}
	}
	public void clearDeviceList() {
		if(list != null){
			// Clears the adapter's own copy, not the list the caller passed in.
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
		if(convertView==null)
		{
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.been_duihuan_item,null);
			viewHolder.item=(LinearLayout)convertView.findViewById(R.id.click);
			viewHolder.img=(ImageView)convertView.findViewById(R.id.img);
			viewHolder.title=(TextView)convertView.findViewById(R.id.title);
			viewHolder.price=(TextView)convertView.findViewById(R.id.been);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		final Goods g=list.get(position);
		ImageLoader.getInstance().displayImage(g.getGoods_pic_list().split(",")[0]+"@320h_1l.jpg", viewHolder.img, options);
		viewHolder.title.setText(g.getGoods_name());
		viewHolder.price.setText(g.getPrice()+"微豆");
		// Set again on every bind, so a reused cell opens the goods it shows now.
		viewHolder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences sp=context.getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
				// An empty or absent authid means no login, so the user is sent to the login
				// screen instead of the exchange screen.
				if(sp.getString("authid", "").equals("")){
					Toast.makeText(context, "请登录后查看", Toast.LENGTH_LONG).show();
					Intent it=new Intent(context,UserinfoLoginActivity.class);
					context.startActivity(it);
				}else{
					Intent it=new Intent(context,BeenDuiHuanActivity.class);
					it.putExtra("item_id", g.getItem_id());
					context.startActivity(it);
				}
			}
		});
		return convertView;
	}
	public static class ViewHolder
	{
		LinearLayout item;
		ImageView img;
		TextView title;
		TextView price;
	}
}
