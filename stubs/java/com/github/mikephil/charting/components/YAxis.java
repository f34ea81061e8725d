/*
 * Small replacement for the chart library's YAxis: the value range of the chart,
 * which the app always fixes with setAxisMinValue/setAxisMaxValue (so the spaces
 * and start-at-zero that would widen a range taken from the data do nothing), and
 * the number of labels along it, drawn outside the chart, not inverted.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	public enum YAxisLabelPosition {
		OUTSIDE_CHART
	}

	private float axisMinValue;
	private float axisMaxValue;
	private int labelCount = 6;

	public void setAxisMinValue(float min) {
		this.axisMinValue = min;
	}

	public float getAxisMinValue() {
		return axisMinValue;
	}

	public void setAxisMaxValue(float max) {
		this.axisMaxValue = max;
	}

	public float getAxisMaxValue() {
		return axisMaxValue;
	}

	public void setInverted(boolean inverted) {
	}

	public void setSpaceTop(float percent) {
	}

	public void setSpaceBottom(float percent) {
	}

	public void setShowOnlyMinMax(boolean enabled) {
	}

	public void setLabelCount(int count, boolean force) {
		this.labelCount = count;
	}

	public int getLabelCount() {
		return labelCount;
	}

	public void setPosition(YAxisLabelPosition position) {
	}

	public void setStartAtZero(boolean enabled) {
	}
}
