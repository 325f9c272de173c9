package com.selnetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selnetro.activity.R;

/**
 * Chat list with a pull-down header: dragging down while the list is at its top shows the header
 * (dropdown_lv_head) and calls the listener, which loads older messages and then calls
 * onRefreshCompleteHeader to hide it again.
 */
public class DropdownListView extends ListView {

	public interface OnRefreshListenerHeader {
		public void onRefresh();
	}

	private View headView;
	private OnRefreshListenerHeader onRefreshListenerHeader;
	private boolean isRefreshing = false;
	private float startY = -1;
	private final int pullDistance;

	public DropdownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, for example 120 px at density 2.
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		View head = LayoutInflater.from(context).inflate(R.layout.dropdown_lv_head, this, false);
		headView = head.findViewById(R.id.drop_down_head);
		headView.setVisibility(View.GONE);
		// Added as not selectable, so the header cannot be picked as a list item.
		addHeaderView(head, null, false);
	}

	public void setOnRefreshListenerHead(OnRefreshListenerHeader onRefreshListenerHeader) {
		this.onRefreshListenerHeader = onRefreshListenerHeader;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Handled here so the gesture is seen even when a row consumes the events. Everything
		// still goes to super, so the list scrolls normally.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 means the list was not at its top; a later MOVE starts measuring once it reaches
			// the top.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && ev.getY() - startY > pullDistance
					&& getFirstVisiblePosition() == 0 && !isRefreshing
					&& onRefreshListenerHeader != null) {
				// isRefreshing blocks further pulls until onRefreshCompleteHeader.
				isRefreshing = true;
				headView.setVisibility(View.VISIBLE);
				onRefreshListenerHeader.onRefresh();
			}
			startY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Ends the refresh started by the pull: hides the header.
	 */
	public void onRefreshCompleteHeader() {
		isRefreshing = false;
		headView.setVisibility(View.GONE);
	}
}
