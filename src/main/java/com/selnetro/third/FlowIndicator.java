package com.selnetro.third;

/**
 * Interface for separate FlowIndicator implementations.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the current ViewFlow. This method is called by the ViewFlow when the
	 * Indicator is attached to the ViewFlow.
	 * 
	 * @param view the ViewFlow this indicator is attached to
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * Called by the attached ViewFlow when scrolling in work area size
	 * changed.
	 * 
	 * @param h the current horizontal scroll position
	 * @param v the current vertical scroll position
	 * @param oldh the previous horizontal scroll origin
	 * @param oldv the previous vertical scroll origin
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
	
}
