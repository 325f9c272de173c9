/*
 * Binds a list of ActListInfo records to rows of the index_act_item layout and shows at most the
 * first four. Callers hand over data through setDeviceList, which keeps a shallow copy and
 * refreshes the view. getView then fills each row with the banner image, the title and a status
 * label chosen by comparing the record's begin and end times with the current clock. A row click
 * checks the stored authid preference and opens either the login screen or the detail screen for
 * that record, and every bound row plays a slide-in animation.
 */
package com.selnetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.selnetro.activity.ActinfoActivity;
import com.selnetro.activity.R;
import com.selnetro.activity.UserinfoLoginActivity;
import com.selnetro.entity.ActListInfo;
import com.selnetro.tools.StreamTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IndexActAdapter extends BaseAdapter{
	private List<ActListInfo> list;
    private LayoutInflater inflater;
    private Context context;
	/**
	 * Shared by every row: it shows act_banner_none while an image loads or when the URI is empty,
	 * and it caches images in memory and on disk.
	 */
	private DisplayImageOptions options;
	public IndexActAdapter(Context c)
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
	
    /**
     * A null argument is ignored and leaves the current data and view untouched. Otherwise the
     * clone means later changes to the caller's list do not reach the adapter until this is called
     * again.
     */
    public void setDeviceList(ArrayList<ActListInfo> list) {
        if(list != null){
            this.list = (List<ActListInfo>) list.clone();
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
		// Capped at four rows: a list of 7 records yields 4, a list of 2 yields 2, and no data yet
		// yields 0.
		return list == null ? 0 : Math.min(4, list.size());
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
			// Inflated without a parent. The holder is stored as the tag so that recycled views
			// skip the findViewById lookups.
			convertView=inflater.inflate(R.layout.index_act_item,null);
			
			viewHolder.title=(TextView)convertView.findViewById(R.id.title);
			viewHolder.img=(ImageView)convertView.findViewById(R.id.banner);
			viewHolder.item=(LinearLayout)convertView.findViewById(R.id.act_1);
			
			viewHolder.act_is_time=(TextView)convertView.findViewById(R.id.state);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(list.get(position).getEvent_pic_list()+"@520h_1l.jpg", viewHolder.img, options);
		viewHolder.title.setText(list.get(position).getEvent_title());
		
		//根据开始和结束时间判断活动状态
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date=sDateFormat.format(new Date());
		String begin=list.get(position).getEvent_begin_time();
		String end=list.get(position).getEnd_time();
		// 4 is a sentinel that none of the branches below match, so if DateCompare throws
		// ParseException none of the label updates runs.
		int index=4;
		 try {
			// The current time is formatted as yyyy-MM-dd HH:mm:ss. index becomes 0 when
			// DateCompare(date, begin) and DateCompare(end, date) are both true, 1 when only the
			// first is true, and 2 when the first is false.
			boolean started=StreamTool.DateCompare(date,begin);
			if(started){
				boolean notEnded=StreamTool.DateCompare(end,date);
				if(notEnded){
					index=0;
				}else{
					index=1;
				}
			}else{
				index=2;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(index==0){
			viewHolder.act_is_time.setText("进行中");
			viewHolder.act_is_time.setBackgroundResource(R.drawable.redtext_borders);
			viewHolder.act_is_time.setTextColor(context.getResources().getColor(R.color.red_r));
		}
		if(index==1){
			viewHolder.act_is_time.setText("已结束");
			viewHolder.act_is_time.setBackgroundResource(R.drawable.grey_text_borders);
			viewHolder.act_is_time.setTextColor(context.getResources().getColor(R.color.grey));
		}
		if(index==2){
			viewHolder.act_is_time.setText("报名中");
			viewHolder.act_is_time.setBackgroundResource(R.drawable.orgtext_borders);
			viewHolder.act_is_time.setTextColor(context.getResources().getColor(R.color.act_yellow));
		}
		
		viewHolder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty or missing authid means the login screen is opened. The check runs at
				// click time, so a login made after the row was bound is picked up.
				SharedPreferences sp=context.getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
				if(sp.getString("authid", "").equals("")){
					Toast.makeText(context, "请登录后查看", Toast.LENGTH_LONG).show();
					Intent it=new Intent(context,UserinfoLoginActivity.class);
					context.startActivity(it);
				}else{
					Intent it=new Intent(context,ActinfoActivity.class);
					// position is the final parameter captured when the row was bound, so the
					// record is looked up again in list at click time.
					it.putExtra("event_id", list.get(position).getEvent_id());
					it.putExtra("authid", sp.getString("authid", ""));
					context.startActivity(it);
				}
			}
		});
	//执行从上方滑入的动画效果
				Animation translateIn = new TranslateAnimation(
						0, 0, -400, 0);
				translateIn.setDuration(500);
				// Runs on every bind, recycled rows included. The view starts 400 pixels above its
				// slot, and fillAfter keeps it at the end position once the 500 ms animation
				// finishes.
				translateIn.setFillAfter(true);
				convertView.startAnimation(translateIn);

		return convertView;
	}
	/**
	 * Caches the row's child views so getView can reuse them through the view tag.
	 */
	public static class ViewHolder
	{ 
		LinearLayout item;
		TextView title;
		ImageView img;
		TextView act_is_time;
	}
}
