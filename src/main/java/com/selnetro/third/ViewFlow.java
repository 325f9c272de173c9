/*
 * Horizontal paging carousel that keeps as children only the adapter items within mSideBuffer of
 * the current one, laid side by side one view width apart. fill rebuilds that window around a
 * position, reusing views already loaded, and sets mFirstPosition, mCurrentAdapterIndex and
 * mCurrentBufferIndex. snapToScreen shifts the window, offsets the scroll so the picture does not
 * jump, then animates with the Scroller, which computeScroll drives frame by frame. Horizontal
 * drags past the touch slop are claimed from children, and an optional Handler timer advances one
 * page every timeSpan ms. A FlowIndicator hears of each switch and gets scroll positions in
 * whole-adapter coordinates.
 */
package com.selnetro.third;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.selnetro.activity.R;

import java.util.LinkedList;

/**
 * 横向滑动的轮播图，两侧各缓存mSideBuffer个视图，可定时自动翻页
 */
public class ViewFlow extends ViewGroup {

	/**
	 * Release speed in pixels per second (the tracker is computed per 1000 ms) above which a
	 * release moves one page whatever the position.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private Adapter mAdapter;
	private LinkedList<View> mLoadedViews = new LinkedList<View>();
	private int mSideBuffer = 2;
	/**
	 * mFirstPosition plus a buffer index gives an adapter position. The shown page is
	 * mCurrentBufferIndex, whose resting scrollX is mCurrentBufferIndex * width.
	 */
	private int mFirstPosition = 0; // 缓存中第一个视图的位置
	private int mCurrentAdapterIndex = 0;
	private int mCurrentBufferIndex = 0;
	/**
	 * Selection requested before an adapter exists; -1 means none, and setAdapter then starts at
	 * 0.
	 */
	private int mPendingSelection = -1;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private boolean mDragging = false;
	private int mTouchSlop;
	private FlowIndicator mIndicator;
	private long timeSpan = 3000;
	private boolean mAutoFlow = false;
	private Handler handler = new Handler();
	/**
	 * Reposts itself on every run, so it ticks until onDetachedFromWindow removes it; no page
	 * turns while the user drags. At the last item snapToScreen clamps the target, so the carousel
	 * stops there rather than wrapping.
	 */
	private Runnable autoFlow = new Runnable() {
		public void run() {
			if (!mDragging && getChildCount() > 0) {
				snapToScreen(mCurrentBufferIndex + 1);
			}
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
	}

	public void setmSideBuffer(int n) {
		mSideBuffer = n;
	}

	/** 轮播图的个数（指示器圆点数） */
	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setTimeSpan(long ms) {
		timeSpan = ms;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		handler.removeCallbacks(autoFlow);
		// Removing first keeps repeated calls from stacking several timers.
		handler.postDelayed(autoFlow, timeSpan);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Emptying the cache before setSelection keeps fill from reusing views of the previous
		// adapter.
		mLoadedViews.clear();
		setSelection(mPendingSelection < 0 ? 0 : mPendingSelection);
	}

	public void setSelection(int position) {
		if (mAdapter == null) {
			// 适配器设置后再定位
			mPendingSelection = position;
			return;
		}
		// Stops any running animation so it cannot move the scroll after this jump.
		mScroller.forceFinished(true);
		fill(position);
		scrollTo(mCurrentBufferIndex * getWidth(), 0);
		if (mIndicator != null && getChildCount() > 0) {
			mIndicator.onSwitched(mLoadedViews.get(mCurrentBufferIndex), mCurrentAdapterIndex);
		}
	}

	/** 载入position及两侧的视图，已有的视图复用 */
	private void fill(int position) {
		// Detaches the children without a layout pass; the views kept for the new window are
		// reattached below.
		removeAllViewsInLayout();
		// 没有轮播图时不取视图
		if (mSideBuffer <= 0 || mAdapter.getCount() == 0) {
			mLoadedViews.clear();
			return;
		}
		// Example: 10 items, mSideBuffer 2, position 9: first 7, last 9, buffer index 2. The long
		// arithmetic keeps position + mSideBuffer from overflowing.
		position = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		int first = Math.max(0, position - mSideBuffer);
		int last = (int) Math.min(mAdapter.getCount() - 1L, (long) position + mSideBuffer);
		LinkedList<View> views = new LinkedList<View>();
		for (int i = first; i <= last; i++) {
			// Index of adapter item i in the previous window. Only views inside it are reused; the
			// rest come fresh from the adapter.
			int old = i - mFirstPosition;
			views.add(old >= 0 && old < mLoadedViews.size() ? mLoadedViews.get(old)
					: mAdapter.getView(i, null, this));
		}
		mLoadedViews = views;
		mFirstPosition = first;
		mCurrentAdapterIndex = position;
		mCurrentBufferIndex = position - first;
		for (View v : views) {
			LayoutParams lp = v.getLayoutParams();
			addViewInLayout(v, -1, lp != null ? lp : new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		// Lays children out at once so the scrollTo after fill finds them in place; requestLayout
		// lets the normal pass redo it.
		measureAndLayoutChildren();
		requestLayout();
	}

	private void measureAndLayoutChildren() {
		int width = getWidth();
		int height = getHeight();
		// Before the first layout the width is 0; onLayout repeats this work once sizes exist.
		if (width == 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			// Child i sits at x = i * width, so page i shows at scrollX = i * width.
			child.layout(i * width, 0, (i + 1) * width, height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			childHeight = Math.max(childHeight, child.getMeasuredHeight());
		}
		// With a non-exact height, such as wrap_content, the tallest child sets the height.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = childHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		measureAndLayoutChildren();
		// Leaves the scroll alone while an animation runs, which would otherwise be cut short.
		if (mScroller.isFinished()) {
			scrollTo(mCurrentBufferIndex * getWidth(), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch landing while the carousel still animates is claimed at once, so the user
			// can catch the moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				scrollBy((int) (mLastMotionX - x), 0);
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			int width = getWidth();
			// Positive velocity is a finger moving right, which reveals the previous page.
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(mCurrentBufferIndex - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(mCurrentBufferIndex + 1);
			} else {
				// Slow release rounds to the nearest page. Example: width 400, scrollX 650 gives
				// (650 + 200) / 400 = 2. The max guards against a zero width.
				snapToScreen((getScrollX() + width / 2) / Math.max(width, 1));
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	/** 切换到缓存中第which个视图：先换好缓存，再滑动到位 */
	private void snapToScreen(int which) {
		// Clamps to the loaded views, so one snap never moves past the edge of the current window.
		which = Math.max(0, Math.min(which, getChildCount() - 1));
		int width = getWidth();
		int delta = which - mCurrentBufferIndex;
		int scroll = getScrollX();
		if (delta != 0) {
			int oldFirst = mFirstPosition;
			fill(mCurrentAdapterIndex + delta);
			// 保持屏幕上的画面不跳动
			scroll += (oldFirst - mFirstPosition) * width;
			// Example: width 400, window start moves from 3 to 4. The old picture now lies one
			// page further left among the new children, so scroll drops by 400 and the screen
			// stays still.
			scrollTo(scroll, 0);
			if (mIndicator != null) {
				mIndicator.onSwitched(mLoadedViews.get(mCurrentBufferIndex), mCurrentAdapterIndex);
			}
		}
		// Animates from the current offset to the new page. Duration is twice the pixel distance,
		// capped at 800 ms, so 150 px takes 300 ms.
		mScroller.startScroll(scroll, 0, mCurrentBufferIndex * width - scroll, 0,
				Math.min(Math.abs(mCurrentBufferIndex * width - scroll) * 2, 800));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// 换算成在整个适配器中的横向位置
			int offset = mFirstPosition * getWidth();
			// Adds mFirstPosition * width so the indicator sees positions across the whole
			// adapter, not within the window.
			mIndicator.onScrolled(h + offset, v, oldh + offset, oldv);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer on reattach if it was ever started, since detaching removed the
		// callback.
		if (mAutoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(autoFlow);
	}

	/**
	 * 切换视图后的回调
	 */
	public interface ViewSwitchListener {
		public void onSwitched(View view, int position);
	}
}
