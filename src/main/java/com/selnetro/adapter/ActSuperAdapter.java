/*
 * Shows a fixed number of rows that are completed one at a time, in order. Two lists drive
 * getView: list marks each row as still open, and flag marks the one row currently active. The
 * active row shows the answer panel, other open rows show a numbered waiting panel, and closed
 * rows show the grey panel. Tapping bjyuan1 on the active row closes it, activates the next row
 * and rebinds all rows.
 */
package com.selnetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetro.activity.R;

import java.util.ArrayList;
import java.util.List;

public class ActSuperAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private LinearLayout red_wait1;
	private RelativeLayout answer1;
	/**
	 * Holds true while the row at that index is still open; every row starts open.
	 */
	private List<Boolean> list = new ArrayList<Boolean>();
	/**
	 * Holds true for the active row.
	 */
	private List<Boolean> flag = new ArrayList<Boolean>();
	private LinearLayout grey1;
	private List<LinearLayout> greylist =new ArrayList<LinearLayout>();
	private int size;
	public ActSuperAdapter(Context context,int size) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		for(int i=0;i<size;i++){
			list.add(true);
		}
		// At i == 0 two entries are added, so flag ends up one entry longer than size: size 3
		// gives [true, false, false, false]. That spare entry lets the last row's click set flag
		// at position + 1 without going out of range.
		for(int i=0;i<size;i++){
			if(i==0){
				flag.add(true);
			}
			flag.add(false);
		}
		this.size = size;
	}
	@Override
	public int getCount() {
		return size;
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
		// A fresh row is inflated on every call, ignoring convertView, so each bind starts from
		// the layout defaults.
		convertView = inflater.inflate(R.layout.act_super_item_grey,null);
		grey1 = (LinearLayout) convertView.findViewById(R.id.grey);
		red_wait1 = (LinearLayout)convertView.findViewById(R.id.red_wait);
		answer1 = (RelativeLayout)convertView.findViewById(R.id.answer);
		if(list.get(position)){
			if(flag.get(position)){
				Animation translateIn = new TranslateAnimation(0.0f, 0.0f, 200, 0.0f);  
				translateIn.setDuration(500);  
				translateIn.setFillBefore(true);
				answer1.startAnimation(translateIn);
				answer1.setVisibility(View.VISIBLE);
				grey1.setVisibility(View.GONE);
				red_wait1.setVisibility(View.GONE);
				ImageView bjyuan1 = (ImageView)convertView.findViewById(R.id.bjyuan1);
				bjyuan1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						answer1.setVisibility(View.GONE);
						grey1.setVisibility(View.VISIBLE);
						red_wait1.setVisibility(View.GONE);
						list.set(position, false);
						// After this row is closed and the next one activated,
						// notifyDataSetChanged redraws every row from the two lists.
						flag.set(position+1, true);
						notifyDataSetChanged();
					}
				});
			}else{
				Animation translateIn = new TranslateAnimation(0.0f, 0.0f, 100, 0.0f);  
				translateIn.setDuration(500);  
				translateIn.setFillBefore(true);
				red_wait1.startAnimation(translateIn);
				answer1.setVisibility(View.GONE);
				grey1.setVisibility(View.GONE);
				red_wait1.setVisibility(View.VISIBLE);
				TextView index = (TextView) convertView.findViewById(R.id.index);
				// position + 1 is added before the string is joined, so position 2 shows "3.".
				index.setText(position+1+".");
			}
		}else{
			answer1.setVisibility(View.GONE);
			grey1.setVisibility(View.VISIBLE);
			red_wait1.setVisibility(View.GONE);
		}
		greylist.add(grey1);
		return convertView;
	}
	
	
}
