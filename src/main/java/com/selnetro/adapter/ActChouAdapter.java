/*
 * Supplies a list with a fixed number of identical rows inflated from act_choujiang_item, with no
 * data behind them.
 */
package com.selnetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnetro.activity.R;

/**
 * 抽奖页列表，固定行数，不绑定数据
 */
public class ActChouAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * getCount returns this value, and nothing changes it, so the list always has five rows.
	 */
	private int size = 5;

	public ActChouAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so convertView is never reused.
		convertView = inflater.inflate(R.layout.act_choujiang_item, null);
		return convertView;
	}
}
