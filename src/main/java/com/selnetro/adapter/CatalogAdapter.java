/*
 * Builds the category list with a fixed "全部" row ahead of the categories. The checked row is
 * marked by swapping its two icons and recolouring its text. The highlight is read from the parent
 * AbsListView's checked position on each bind, so it only follows taps when the list is in
 * single-choice mode.
 */
package com.selnetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetro.activity.R;
import com.selnetro.entity.Catalog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 微豆商品分类列表：第0行是“全部”，第p行是分类p-1；点击由BeenFragment处理
 */
public class CatalogAdapter extends BaseAdapter{
	private List<Catalog> list;
	private LayoutInflater inflater;
	private Context context;
	private DisplayImageOptions options;
	public CatalogAdapter(Context c)
	{
		context=c;
		inflater=LayoutInflater.from(c);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.been_all)
				.showImageForEmptyUri(R.drawable.been_all)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	public void setDeviceList(ArrayList<Catalog> list) {
		if(list != null){
			this.list = (List<Catalog>) list.clone();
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
		// One more than the number of categories, to make room for the leading all row; with no
		// data set there is still that single row. For example, three categories give four rows.
		return list == null ? 1 : list.size()+1;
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
			convertView=inflater.inflate(R.layout.been_kind_item,null);
			viewHolder.pic1=(ImageView)convertView.findViewById(R.id.imgPic1);
			viewHolder.pic2=(ImageView)convertView.findViewById(R.id.imgPic2);
			viewHolder.text=(TextView)convertView.findViewById(R.id.showText);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		if(position==0){
			viewHolder.pic1.setImageResource(R.drawable.been_all);
			viewHolder.pic2.setImageResource(R.drawable.been_alls);
			viewHolder.text.setText("全部");
		}else{
			// Row p shows category p-1 because row 0 holds the all entry; position 2 reads list
			// index 1.
			Catalog c=list.get(position-1);
			ImageLoader.getInstance().displayImage(c.getCatalog_pic_url(), viewHolder.pic1, options);
			// Both icons load the same picture; only the all row has different normal and selected
			// drawables.
			ImageLoader.getInstance().displayImage(c.getCatalog_pic_url(), viewHolder.pic2, options);
			viewHolder.text.setText(c.getCatalog_name());
		}
		//未点击时选中“全部”，之后跟随列表的选中行
		int checked=((AbsListView)parent).getCheckedItemPosition();
		boolean selected=checked==position || (checked==ListView.INVALID_POSITION && position==0);
		// pic2 is the selected icon and pic1 the normal one; exactly one is visible. Both are set
		// on every bind, so a recycled row keeps no old highlight.
		viewHolder.pic1.setVisibility(selected ? View.GONE : View.VISIBLE);
		viewHolder.pic2.setVisibility(selected ? View.VISIBLE : View.GONE);
		viewHolder.text.setTextColor(context.getResources().getColor(selected ? R.color.red_r : R.color.grey));
		return convertView;
	}
	public static class ViewHolder
	{
		ImageView pic1;
		ImageView pic2;
		TextView text;
	}
}
