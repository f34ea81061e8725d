/*
 * Small replacement for the chart library's XAxis: the x labels (one per x value)
 * drawn under the chart, every (labelsToSkip + 1)th one shown. The app keeps the
 * labels at the bottom and lets the first and last be clipped, as drawn here.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	private int labelsToSkip;

	public void setLabelsToSkip(int count) {
		this.labelsToSkip = count;
	}

	public int getLabelsToSkip() {
		return labelsToSkip;
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
	}

	public void setPosition(XAxisPosition position) {
	}
}
