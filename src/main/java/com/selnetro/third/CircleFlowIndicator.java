/*
 * Draws one dot per view of a ViewFlow, plus an active dot that marks the current position. The
 * flow reports progress through onScrolled, which turns the scroll offset into a fractional page,
 * and onSwitched, which sets a whole page. Both then make the view visible and redraw it. When
 * fadeOut is positive, they also schedule it to hide after that many milliseconds. Sizes and
 * spacing come from styled attributes with density-based defaults. setViewFlow must be called
 * before any dot is drawn.
 */
package com.selnetro.third;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selnetro.activity.R;

/**
 * 轮播图下方的圆点指示器
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private float radius;
	private float activeRadius;
	private float circleSeparation;
	private boolean centered;
	private int fadeOut;
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private float position = 0; // 当前位置，滑动中带小数
	/**
	 * Posted with a delay by show; removing it first means only the latest scroll or switch starts
	 * the countdown.
	 */
	private Runnable hide = new Runnable() {
		public void run() {
			setVisibility(View.INVISIBLE);
		}
	};

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		float density = getResources().getDisplayMetrics().density;
		// The default radius is 4dp, so at density 2 it is 8 pixels.
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, radius);
		// The default gap between dot centres is one diameter plus 4dp: radius 8 at density 2
		// gives 16 + 8 = 24 pixels.
		circleSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 2 * radius + 4 * density);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		fadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		setPaint(mPaintActive, a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL),
				a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		setPaint(mPaintInactive, a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE),
				a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF));
		a.recycle();
	}

	private void setPaint(Paint paint, int type, int color) {
		paint.setStyle(type == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setColor(color);
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		// Starts far enough inside the left padding for the larger of the two dots to fit.
		float left = getPaddingLeft() + Math.max(radius, activeRadius);
		if (centered) {
			// Centring ignores padding. With width 200, 3 dots and separation 24, the first centre
			// is at (200 - 48) / 2 = 76.
			left = (getWidth() - (count - 1) * circleSeparation) / 2;
		}
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * circleSeparation, cy, radius, mPaintInactive);
		}
		// 当前位置（随滑动移动）
		float pos = position % count;
		// Position 1.5 puts the active dot halfway between the second and third dots. The modulo
		// wraps positions past the last view back to the start.
		canvas.drawCircle(left + pos * circleSeparation, cy, activeRadius, mPaintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures for at least one dot, so the view has a size before a flow or views exist.
		int count = Math.max(getCount(), 1);
		// For 3 dots 24px apart, radius 8 and no padding, the width is 48 + 16 + 1 = 65 pixels.
		int w = (int) (getPaddingLeft() + getPaddingRight() + (count - 1) * circleSeparation
				+ 2 * Math.max(radius, activeRadius) + 1);
		int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * Math.max(radius, activeRadius) + 1);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		invalidate();
	}

	public void onScrolled(int h, int v, int oldh, int oldv) {
		if (viewFlow.getWidth() > 0) {
			// Divides the offset by the flow's width, so 720 in a 480-wide flow gives 1.5. A zero
			// width leaves position unchanged instead of dividing by zero.
			position = h / (float) viewFlow.getWidth();
		}
		show();
	}

	public void onSwitched(View view, int position) {
		this.position = position;
		// Requests a new layout so onMeasure picks up a changed view count.
		requestLayout();
		show();
	}

	private void show() {
		setVisibility(View.VISIBLE);
		invalidate();
		if (fadeOut > 0) {
			removeCallbacks(hide);
			postDelayed(hide, fadeOut);
		}
	}
}
