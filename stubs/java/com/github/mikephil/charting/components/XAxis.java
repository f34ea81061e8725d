/*
 * Small replacement for the chart library's XAxis: the x labels (one per x value)
 * drawn under the chart, every (labelsToSkip + 1)th one shown.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	private int labelsToSkip;
	private boolean avoidFirstLastClipping;
	private XAxisPosition position = XAxisPosition.BOTTOM;

	public void setLabelsToSkip(int count) {
		this.labelsToSkip = count < 0 ? 0 : count;
	}

	public int getLabelsToSkip() {
		return labelsToSkip;
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
		this.avoidFirstLastClipping = enabled;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return avoidFirstLastClipping;
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

}
