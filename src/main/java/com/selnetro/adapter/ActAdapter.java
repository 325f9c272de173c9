/*
 * Binds ActListInfo items to activity cards in a list, each showing a banner picture, comment
 * count, title, start date, status badge, type icon and two coloured tags. Data arrives through
 * setDeviceList, which keeps its own copy and refreshes. getView then reads each item by position
 * and derives the badge by comparing the current time with the item's begin and end times through
 * StreamTool.DateCompare. Tapping a card checks the authid saved in the "Userinfo" preferences and
 * opens either the login screen or ActinfoActivity for that event. Every bound row, new or
 * recycled, slides in from above.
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
import java.util.Random;

public class ActAdapter extends BaseAdapter{
	/**
	 * Stays null until setDeviceList gets a non-null list; getCount reports 0 until then.
	 */
	private List<ActListInfo> list;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	
	/**
	 * The image options show act_banner_none while loading or when the URL is empty, and cache
	 * results in memory and on disk.
	 */
	public ActAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.act_banner_none) 
		.showImageForEmptyUri(R.drawable.act_banner_none)
		 .cacheInMemory()
		 .cacheOnDisc()
		.build();
	}
	/**
	 * Stores a shallow clone, so later adds or removes on the caller's list are not seen until the
	 * next call; a null argument is ignored and the old data stays.
	 */
	public void setDeviceList(ArrayList<ActListInfo> list) {
        if (list != null) {
        	this.list = (List<ActListInfo>) list.clone();
            notifyDataSetChanged();
        }
    }
    /**
     * Empties only the adapter's own copy, never the list passed to setDeviceList, and refreshes
     * even when nothing was ever set.
     */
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

    /**
     * Returns the position itself, not the ActListInfo at it.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Caches the row's child views so findViewById runs once per inflated row; the holder travels
     * with the row through setTag.
     */
    public static class ViewHolder {
    	TextView act_is_time;
        TextView title;
        TextView begintime;
        TextView count;
        ImageView img;
        LinearLayout item;
        TextView tagname;
        TextView schoolname;
        ImageView type_name;
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.act_list_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.act_title);
			viewHolder.begintime = (TextView) convertView.findViewById(R.id.act_time);
			viewHolder.count = (TextView) convertView.findViewById(R.id.count);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.banner);
			viewHolder.item = (LinearLayout) convertView.findViewById(R.id.item);
			viewHolder.act_is_time = (TextView) convertView.findViewById(R.id.act_is_time);
			viewHolder.tagname = (TextView) convertView.findViewById(R.id.tag);
			viewHolder.schoolname = (TextView) convertView.findViewById(R.id.school);
			viewHolder.type_name = (ImageView) convertView.findViewById(R.id.type_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A fixed suffix is appended to the stored picture address before loading.
		ImageLoader.getInstance().displayImage(list.get(position).getEvent_pic_list()+"@320h_1l.jpg" , viewHolder.img, options);
		viewHolder.count.setText("评论("+ list.get(position).getPost_count()+"+)");
		viewHolder.title.setText(list.get(position).getEvent_title());
		// Shows only the first ten characters of the begin time, such as the date part of a
		// "yyyy-MM-dd HH:mm:ss" value; a shorter string throws StringIndexOutOfBoundsException.
		viewHolder.begintime.setText( list.get(position).getEvent_begin_time().substring(0, 10));
		//根据活动时间来判断当前活动是否还在进行
		//根据当前时间与活动的时间进行比较
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
        String date = sDateFormat.format(new Date());
        //活动有两个字段  1 开始时间  2 结束时间
        //使用两个分支  一次判断开始时间   一次判断结束时间
        //判断1。比较开始与我们当前的时间
        String  begin =  list.get(position).getEvent_begin_time();
        //判断2比较结束与我们当前的时间
        String end =  list.get(position).getEnd_time();
        // The value 4 matches none of the three badge branches below, so if either DateCompare
        // call throws ParseException the badge keeps whatever the view already showed.
        int index = 4;
        try {
        	// The first comparison passes the current time first and the begin time second; true
        	// leads to the end-time check, and false gives the 报名中 (registering) badge.
        	boolean started = StreamTool.DateCompare(date, begin);
        	if(started){
        		//true 开始时间小于当前时间
        		//比较当前与结束时间
        		boolean notEnded = StreamTool.DateCompare(end, date);
        		if(notEnded){
        			//当前时间小     为进行中
        			index = 0;
        		}else{
        			//为已结束
        			index = 1;
        		}
        	}else{
        		//进入报名中
        		index = 2;
        	}
        	
        	
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
        if(index==0){
        	//进入第一种模式
        	viewHolder.act_is_time.setText("进行中");
        	viewHolder.act_is_time.setBackgroundResource(R.drawable.redtext_borders);
        	viewHolder.act_is_time.setTextColor(context.getResources().getColor(R.color.red_r));
        }
        if(index==1){
        	//进入第二种模式
        	viewHolder.act_is_time.setText("已结束");
        	viewHolder.act_is_time.setBackgroundResource(R.drawable.grey_text_borders);
        	viewHolder.act_is_time.setTextColor(context.getResources().getColor(R.color.grey));
        }
        if(index==2){
        	//进入第三种模式
        	viewHolder.act_is_time.setText("报名中");
        	viewHolder.act_is_time.setBackgroundResource(R.drawable.orgtext_borders);
        	viewHolder.act_is_time.setTextColor(context.getResources().getColor(R.color.act_yellow));
        }
        
        //判断后台的数据是什么样的，如果是官方的话。
        if(list.get(position).getType_name().equals("官方")){
        	viewHolder.type_name.setImageResource(R.drawable.gf_act);
        }else if(list.get(position).getType_name().equals("社团")){
        	viewHolder.type_name.setImageResource(R.drawable.st_act);
        }else{
        	viewHolder.type_name.setImageResource(R.drawable.act_school);
        }
        
        /**
         * 标签的颜色有4个，随机显示
         * 利用随机值（1,2,3,4）分别设置两个标签的背景
         */
        Random r = new Random();
		// nextInt(4) gives 0 to 3, so tempR+1 covers cases 1 to 4 exactly. Each case pairs
		// neighbouring colours; for example, tempR 3 gives case 4, with tag colour 4 and venue
		// colour 1. A new pair is drawn on every bind, so colours can change as rows scroll back
		// into view.
		int tempR = r.nextInt(4);
		switch(tempR+1){
		case 1:
			viewHolder.tagname.setBackgroundResource(R.drawable.tag_bg_color1);
			viewHolder.schoolname.setBackgroundResource(R.drawable.tag_bg_color2);
			break;
		case 2:
			viewHolder.tagname.setBackgroundResource(R.drawable.tag_bg_color2);
			viewHolder.schoolname.setBackgroundResource(R.drawable.tag_bg_color3);
			break;
		case 3:
			viewHolder.tagname.setBackgroundResource(R.drawable.tag_bg_color3);
			viewHolder.schoolname.setBackgroundResource(R.drawable.tag_bg_color4);
			break;
		case 4:
			viewHolder.tagname.setBackgroundResource(R.drawable.tag_bg_color4);
			viewHolder.schoolname.setBackgroundResource(R.drawable.tag_bg_color1);
			break;
		}
		viewHolder.tagname.setText(list.get(position).getTag_name());
		viewHolder.schoolname.setText(list.get(position).getVenues());
		
		// The listener is replaced on each bind so the captured position matches the item a
		// recycled row now shows.
		viewHolder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp = context.getSharedPreferences("Userinfo", Context.MODE_PRIVATE);

				// An empty or missing authid counts as logged out.
				if(sp.getString("authid", "").equals("")){
					Toast.makeText(context, "请登录后查看", Toast.LENGTH_LONG).show();
					//跳转到登录页
					Intent intent = new Intent(context, UserinfoLoginActivity.class);
					context.startActivity(intent);
				}else{
					Intent intent =new Intent(context,ActinfoActivity.class);
					intent.putExtra("event_id",  list.get(position).getEvent_id());
					intent.putExtra("authid",sp.getString("authid", ""));
					context.startActivity(intent);
				}
			}
		});
		
		 // Slides the row from 400 px above into place over 500 ms; setFillAfter keeps it at the
		 // end position.
		 Animation translateIn = new TranslateAnimation(0.0f, 0.0f, -400, 0.0f);  
         translateIn.setDuration(500);  
         translateIn.setFillAfter(true);
		convertView.startAnimation(translateIn);
		return convertView;
	}
}
