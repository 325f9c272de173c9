package com.selnetro.adapter;

import android.content.Context;

/**
 * 我的收藏: the rows of the exchange records, whose goods carry no status
 */
public class MySCAdapter extends MyDHAdapter{
	/**
	 * Reuses MyDHAdapter's row layout, image loading and tap handling as they are.
	 */
	public MySCAdapter(Context c)
	{
		super(c);
	}
}
