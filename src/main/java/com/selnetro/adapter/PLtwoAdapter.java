/*
 * Shows a fixed number of rows, each filled with one of six static layouts chosen at random; no
 * data is bound to them.
 */
package com.selnetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnetro.activity.R;

import java.util.Random;

public class PLtwoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Row count fixed at construction; getCount returns it unchanged.
	 */
	private int size;
	private LayoutInflater inflater;
	
	public PLtwoAdapter(Context context,int size) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.size=size;
	}

	public int getCount() {
		return size;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new Random picks a layout on every call and convertView is always replaced, so the same
	 * position may show a different layout each time it is redrawn.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
			// pick one of six item layouts at random
			Random random=new Random();
			// nextInt(6) yields 0 to 5, so i runs from 1 to 6 and every case is reachable.
			int i=random.nextInt(6)+1;
			switch(i){
			case 1:
				convertView = inflater.inflate(R.layout.act_pl_two_item_1, null);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.act_pl_two_item_2, null);
				break;
			case 3:
				convertView = inflater.inflate(R.layout.act_pl_two_item_3, null);
				break;
			case 4:
				convertView = inflater.inflate(R.layout.act_pl_two_item_4, null);
				break;
			case 5:
				convertView = inflater.inflate(R.layout.act_pl_two_item_5, null);
				break;
			case 6:
				convertView = inflater.inflate(R.layout.act_pl_three_item, null);
				break;
			
			}
		return convertView;
	}
}
