/*
 * Maps interpolated time 0 to 1 onto a Y-axis rotation combined with a push along z. It uses a
 * Camera created in initialize, which the framework calls before any transformation. Each frame
 * first reports the time to the optional listener and then builds the matrix around the given
 * centre, so a listener can swap the view's content at the midpoint.
 */
package com.selnetro.third;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴翻转半圈的动画，每帧把插值时间告诉监听器（0.5时视图侧立，可在此之后换图）
 */
public class RotateAnimation extends Animation {
	private static final long DURATION = 800;
	private static final float DEPTH_Z = 310.0f;
	private final float centerX;
	private final float centerY;
	private final boolean direction; // true、false两个方向相反
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean direction) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.direction = direction;
		setDuration(DURATION);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// At t=0.25 the angle is 45 degrees. At t=0.75 it is 135, which the step below folds to
		// -45.
		float degree = 180.0f * interpolatedTime;
		// 后半圈转回来，新的一面不是反的
		if (interpolatedTime > 0.5f) {
			degree = degree - 180.0f;
		}
		if (!direction) {
			degree = -degree;
		}
		// Depth peaks at the midpoint: t=0.5 gives 155, while t=0 or t=1 gives 0, so the view
		// recedes and then returns.
		float depth = (0.5f - Math.abs(interpolatedTime - 0.5f)) * DEPTH_Z;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0.0f, 0.0f, depth);
		camera.rotateY(degree);
		camera.getMatrix(matrix);
		camera.restore();
		// These translations move the pivot from the view's origin to (centerX, centerY).
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	/**
	 * 动画每一帧的插值时间回调
	 */
	public interface InterpolatedTimeListener {
		public void interpolatedTime(float interpolatedTime);
	}
}
