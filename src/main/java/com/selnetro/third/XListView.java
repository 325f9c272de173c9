/*
 * ListView with a pull-down header that refreshes and a footer that loads more, both driven from
 * onTouchEvent. Dragging down at the top grows the header height by the finger distance divided by
 * OFFSET_RADIO. On release, a header taller than its content starts a refresh and stays open at
 * that height until stopRefresh. Dragging up at the end builds mFooterPull; a release past
 * PULL_LOAD_MORE_DELTA, or a tap on the footer, starts a load that stopLoadMore ends. Callers
 * register an IXListViewListener and must call stopRefresh and stopLoadMore when done, or later
 * refreshes and loads stay blocked.
 */
package com.selnetro.third;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnetro.activity.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表
 */
public class XListView extends ListView {

	/**
	 * Example: a 90 px finger move changes the header height by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f; // 拉动距离与头部高度的比例
	/**
	 * Compared with mFooterPull, which is already divided by OFFSET_RADIO, so it takes about 90 px
	 * of finger travel.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50; // 上拉超过此距离松开即加载

	/**
	 * -1 marks no gesture in progress; onTouchEvent then takes the first event's y as its
	 * baseline.
	 */
	private float mLastY = -1;
	private float mFooterPull = 0;
	private IXListViewListener mListViewListener;

	private View mHeaderContainer;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	/**
	 * Current header height in pixels; 0 means collapsed.
	 */
	private int mHeaderVisible = 0;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;

	private boolean mEnablePullLoad;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	/** 为true后setAdapter不再添加底部 */
	public boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部：外层高度随拉动变化
		LinearLayout header = new LinearLayout(context);
		// The content sits in a wrapping LinearLayout at height 0, so the header starts collapsed
		// and setHeaderVisible only changes this container's height.
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, header, false);
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// This fixed height is both the ready-to-refresh threshold and the height held open while
		// refreshing, so the layout must give the content an exact size.
		mHeaderHeight = mHeaderContainer.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		addHeaderView(header);
		// 底部
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只添加一次
		if (!mIsFooterReady) {
			// Adding the footer before super.setAdapter lets ListView wrap the adapter with it.
			// The flag stops a second setAdapter from adding it again.
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			// A tap on the footer loads more, just as a pull past the threshold does.
			mFooterView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		// Collapses the header even if no refresh was running.
		setHeaderVisible(0);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderVisible(int height) {
		mHeaderVisible = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = mHeaderVisible;
		mHeaderContainer.setLayoutParams(lp);
		// While refreshing, the arrow, progress and hint set by startRefresh are left as they are.
		if (mPullRefreshing) {
			return;
		}
		boolean ready = mHeaderVisible > mHeaderHeight;
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
				: R.string.xlistview_header_hint_normal);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		// 先置为加载中，监听器可能同步调用stopLoadMore
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.INVISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event may not be ACTION_DOWN, so this gives the move a baseline.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Also runs while the header is partly open, so dragging back up shrinks the header
			// before the list scrolls.
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing
					&& (mHeaderVisible > 0 || deltaY > 0)) {
				// 下拉显示头部
				setHeaderVisible((int) (mHeaderVisible + deltaY / OFFSET_RADIO));
				// Keeps the list pinned at its top while the header grows.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 上拉
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				if (mEnablePullLoad && !mPullLoading) {
					mFooterHint.setText(mFooterPull > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
							: R.string.xlistview_footer_hint_normal);
				}
			}
			break;
		default:
			// Any other action, such as up or cancel, ends the gesture.
			mLastY = -1;
			if (mHeaderVisible > 0) {
				if (!mPullRefreshing && mHeaderVisible > mHeaderHeight) {
					startRefresh();
				}
				// A started refresh holds the header at content height; otherwise it collapses.
				setHeaderVisible(mPullRefreshing ? mHeaderHeight : 0);
			} else if (mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		// The list still gets every event, so normal scrolling goes on alongside the pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * 列表的刷新与加载更多回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
