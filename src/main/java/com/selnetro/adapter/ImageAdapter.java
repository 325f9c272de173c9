/*
 * Feeds a banner carousel of IndexBanner pictures whose clicks act on each banner's ad_url, with
 * positions mapped onto the list by modulo. A click needs a non-empty authid in the "Userinfo"
 * preferences. A URL containing "http" then opens InfoActivity, and one containing "#" switches
 * the tab through MainActivity's static viewPager and currentPage. Anything else is split by
 * StreamTool.getTypeAndID into a type and an id that open the event, blog or market screen.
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
import android.widget.Toast;

import com.selnetro.activity.ActinfoActivity;
import com.selnetro.activity.BeenDuiHuanActivity;
import com.selnetro.activity.InfoActivity;
import com.selnetro.activity.MPInfoThreeActivity;
import com.selnetro.activity.MainActivity;
import com.selnetro.activity.R;
import com.selnetro.activity.UserinfoLoginActivity;
import com.selnetro.entity.AD;
import com.selnetro.entity.IndexBanner;
import com.selnetro.tools.StreamTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless banner carousel: the count is Integer.MAX_VALUE (0 with no banners) and positions wrap
 * with modulo over the real list.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<IndexBanner> list;
	private DisplayImageOptions options;
	
	/**
	 * The constructor keeps the caller's list itself, while setDeviceList stores a clone. Until
	 * setDeviceList is called, clearDeviceList therefore empties the caller's list.
	 */
	public ImageAdapter(Context context,List<IndexBanner> list) {
		this.mContext = context;
		this.list = list;
		mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.act_banner_none) 
		.showImageForEmptyUri(R.drawable.act_banner_none)
		 .cacheInMemory()
		 .cacheOnDisc()
		.build();
	}
	
	/**
	 * A null list is ignored and the current banners stay.
	 */
	public void setDeviceList(ArrayList<IndexBanner> list) {
        if (list != null) {
        	this.list =(List<IndexBanner>) list.clone();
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
		 // Reports a near-infinite count so the banner can keep scrolling; none while the list is
		 // empty, as position % 0 would throw ArithmeticException.
		 return list.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw, possibly huge position rather than a banner.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; the image view is looked up again on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_item, null);
		}
		
		ImageView img = (ImageView) convertView.findViewById(R.id.imgView);//图片
		
		
		// With 3 banners, position 7 shows banner 7 % 3 = 1, which is the second one.
		ImageLoader.getInstance().displayImage(list.get(position % list.size()).getAd_pic_url(), img, options);
		
		// Set on every bind so the captured position matches the banner a recycled row now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				SharedPreferences sp = mContext.getSharedPreferences("Userinfo", Context.MODE_PRIVATE);

				if(sp.getString("authid", "").equals("")){
					Toast.makeText(mContext, "请登录后查看", Toast.LENGTH_LONG).show();
					//跳转到登录页
					Intent intent = new Intent(mContext, UserinfoLoginActivity.class);
					mContext.startActivity(intent);
				}else{
					//分别判断三种类型
					//判断1  如果是http链接则打开网页
					if(list.get(position % list.size()).getAd_url().indexOf("http")>=0){
						Intent intent = new Intent(mContext,InfoActivity.class);
						intent.putExtra("url", list.get(position % list.size()).getAd_url());
						mContext.startActivity(intent);
					}else if(list.get(position % list.size()).getAd_url().indexOf("#")>=0){
						
						// Each hash name maps to a fixed page: #events 1, #weidou 2, #blog 3 and
						// #me 4. Any other hash does nothing.
						if(list.get(position % list.size()).getAd_url().equals("#events")){
							// currentPage is updated before setCurrentItem so both MainActivity
							// statics agree.
							MainActivity.currentPage = 1;
							MainActivity.viewPager.setCurrentItem(MainActivity.currentPage);
						}else if(list.get(position % list.size()).getAd_url().equals("#blog")){
							MainActivity.currentPage = 3;
							MainActivity.viewPager.setCurrentItem(MainActivity.currentPage);
						}else if(list.get(position % list.size()).getAd_url().equals("#weidou")){
							MainActivity.currentPage = 2;
							MainActivity.viewPager.setCurrentItem(MainActivity.currentPage);
						}else if(list.get(position % list.size()).getAd_url().equals("#me")){
							MainActivity.currentPage = 4;
							MainActivity.viewPager.setCurrentItem(MainActivity.currentPage);
						}
					}else{
						//调用方法分割得到所需要的字段
						List<AD> templist = StreamTool.getTypeAndID(list.get(position % list.size()).getAd_url());
						if(templist.get(0).getAd_url().equals("events")){
							Intent intent = new Intent(mContext,ActinfoActivity.class);
							intent.putExtra("event_id", templist.get(0).getAd_pic_url());
							mContext.startActivity(intent);
						}else if(templist.get(0).getAd_url().equals("blog")){
							Intent intent = new Intent(mContext,MPInfoThreeActivity.class);
							intent.putExtra("blog_id", templist.get(0).getAd_pic_url());
							mContext.startActivity(intent);
						}else if(templist.get(0).getAd_url().equals("market")){
							Intent intent =new Intent(mContext,BeenDuiHuanActivity.class);
							intent.putExtra("item_id", templist.get(0).getAd_pic_url());
							mContext.startActivity(intent);
						}
					}
				}
			}
		});
		
		return convertView;
		
	}
}
