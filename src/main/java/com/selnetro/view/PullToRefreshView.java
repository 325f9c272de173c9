/*
 * Vertical LinearLayout that wraps one AdapterView or ScrollView between a header hidden by a
 * negative top margin and a footer added after inflation. It intercepts a drag only when the
 * content is at its top (pulling down) or bottom (pulling up). It then moves the header's top
 * margin by half the finger distance, which shifts the whole column. A release past the threshold
 * starts a header or footer refresh, sets mRefreshing and calls the listener. The caller then must
 * call onHeaderRefreshComplete or onFooterRefreshComplete to restore the resting margin of
 * -mHeaderHeight.
 */
package com.selnetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnetro.activity.R;

/**
 * 包住一个GridView/ListView或ScrollView：到顶后下拉刷新，到底后上拉加载更多
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_UP = 0;
	private static final int PULL_DOWN = 1;
	private View mHeaderView, mFooterView;
	private View mHeaderImage, mFooterImage;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mHeaderUpdated, mFooterText;
	private int mHeaderHeight, mFooterHeight;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private float mLastY;
	/**
	 * Edge the current drag works on, PULL_UP or PULL_DOWN; -1 means not yet decided.
	 */
	private int mPullState = -1;
	private boolean mRefreshing = false;
	private int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderImage = mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdated = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// Read from the inflated layout params, so refresh_header's root needs an exact height. It
		// sets both the hiding margin and the refresh threshold.
		mHeaderHeight = mHeaderView.getLayoutParams().height;
		// 头部藏在上方
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A top margin of minus its own height puts the header just above the visible area; all
		// pulling works by changing this one margin.
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added, so the footer lands after the content and the
		// loop below can find that content.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImage = mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterHeight = mFooterView.getLayoutParams().height;
		addView(mFooterView);
		// The last AdapterView and the last ScrollView found are kept; isRefreshViewScroll uses
		// the ScrollView only when there is no AdapterView.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) v;
			} else if (v instanceof ScrollView) {
				mScrollView = (ScrollView) v;
			}
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = e.getRawY();
			mPullState = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = e.getRawY() - mLastY;
			// Takes the gesture only past the touch slop and when the content cannot scroll
			// further that way; otherwise the child keeps scrolling. isRefreshViewScroll also
			// records mPullState.
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				// Resets the baseline so the header starts moving from here, not from the DOWN
				// point.
				mLastY = e.getRawY();
				return true;
			}
			break;
		}
		return false;
	}

	/** 内容已到顶（下拉）或已到底（上拉）时由本控件处理拉动 */
	private boolean isRefreshViewScroll(float deltaY) {
		// No new pull starts while a refresh is pending.
		if (mRefreshing) {
			return false;
		}
		if (mAdapterView != null) {
			View first = mAdapterView.getChildAt(0);
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			// An empty list counts as both top and bottom. At top means item 0 is shown with its
			// top not above the padding.
			if (deltaY > 0 && (first == null || mAdapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= mAdapterView.getPaddingTop())) {
				mPullState = PULL_DOWN;
				return true;
			}
			if (deltaY < 0 && (last == null || mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight())) {
				mPullState = PULL_UP;
				return true;
			}
		} else if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// Example at bottom: child 1500 tall, height 600, scrollY 900 gives 1500 <= 1500.
			if (deltaY > 0 && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN;
				return true;
			}
			if (deltaY < 0 && (child == null
					|| child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY())) {
				mPullState = PULL_UP;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While refreshing, events reaching this view are consumed without moving the header.
		if (mRefreshing) {
			return true;
		}
		float y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mPullState = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = y - mLastY;
			// When interception did not decide the gesture, it is decided here; moves are ignored
			// until an edge applies.
			if (mPullState == -1 && !isRefreshViewScroll(deltaY)) {
				break;
			}
			mLastY = y;
			// Half the finger distance moves the margin. Example: margin -60 and a 40 px drag down
			// give -40.
			int top = getHeaderTopMargin() + (int) (deltaY * 0.5f);
			if (mPullState == PULL_DOWN) {
				// Pulling down never hides the header past its rest position; at margin 0 it is
				// fully shown and a release refreshes.
				setHeaderTopMargin(Math.max(top, -mHeaderHeight));
				mHeaderText.setText(top >= 0 ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			} else {
				// Pulling up only drives the margin below rest, moving content up to uncover the
				// footer, which is fully shown at -(mHeaderHeight + mFooterHeight).
				setHeaderTopMargin(Math.min(top, -mHeaderHeight));
				mFooterText.setText(top <= -(mHeaderHeight + mFooterHeight) ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN && topMargin >= 0) {
				headerRefreshing();
			} else if (mPullState == PULL_UP && topMargin <= -(mHeaderHeight + mFooterHeight)) {
				footerRefreshing();
			} else {
				// Not pulled far enough: jumps straight back to the rest margin, with no
				// animation.
				setHeaderTopMargin(-mHeaderHeight);
			}
			break;
		}
		return true;
	}

	private void headerRefreshing() {
		mRefreshing = true;
		// Holds the header fully open while the refresh runs.
		setHeaderTopMargin(0);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshing = true;
		// Holds the footer fully shown while the load runs.
		setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
		mFooterImage.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private int getHeaderTopMargin() {
		// The cast holds because the header was added with LinearLayout.LayoutParams.
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = topMargin;
		// Setting the params again requests a layout, so the new margin takes effect.
		mHeaderView.setLayoutParams(lp);
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
	}

	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// Shows the given last-updated text, then finishes as the plain overload does.
		mHeaderUpdated.setText(lastUpdated);
		mHeaderUpdated.setVisibility(View.VISIBLE);
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		// Resets the header margin too, since the footer was shown by shifting that same margin.
		setHeaderTopMargin(-mHeaderHeight);
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	/**
	 * 下拉刷新的回调
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载更多的回调
	 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
