/*
 * Small replacement for the chart library's YAxis: the value range of the chart
 * (fixed by setAxisMinValue/setAxisMaxValue, else taken from the data) and its labels.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	public enum YAxisLabelPosition {
		OUTSIDE_CHART
	}

	private Float axisMinValue;
	private Float axisMaxValue;
	private boolean inverted;
	private float spaceTop = 10f;
	private float spaceBottom = 10f;
	private boolean showOnlyMinMax;
	private int labelCount = 6;
	private boolean forceLabels;
	private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
	private boolean startAtZero = true;

	public void setAxisMinValue(float min) {
		this.axisMinValue = min;
	}

	public void setAxisMaxValue(float max) {
		this.axisMaxValue = max;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public boolean isInverted() {
		return inverted;
	}

	/** Space above the largest value, in percent of the range (when no maximum is set). */
	public void setSpaceTop(float percent) {
		this.spaceTop = percent;
	}

	/** Space under the smallest value, in percent of the range (when no minimum is set). */
	public void setSpaceBottom(float percent) {
		this.spaceBottom = percent;
	}

	public void setShowOnlyMinMax(boolean enabled) {
		this.showOnlyMinMax = enabled;
	}

	public boolean isShowOnlyMinMaxEnabled() {
		return showOnlyMinMax;
	}

	public void setLabelCount(int count, boolean force) {
		this.labelCount = count < 2 ? 2 : count;
		this.forceLabels = force;
	}

	public int getLabelCount() {
		return labelCount;
	}

	public void setPosition(YAxisLabelPosition position) {
		this.position = position;
	}

	public void setStartAtZero(boolean enabled) {
		this.startAtZero = enabled;
	}

	/** The lowest value shown, for data whose values lie in [dataMin, dataMax]. */
	public float getAxisMinimum(float dataMin, float dataMax) {
		if (axisMinValue != null) {
			return axisMinValue;
		}
		if (startAtZero && dataMin >= 0) {
			return 0f;
		}
		return dataMin - Math.abs(dataMax - dataMin) * spaceBottom / 100f;
	}

	/** The highest value shown, for data whose values lie in [dataMin, dataMax]. */
	public float getAxisMaximum(float dataMin, float dataMax) {
		if (axisMaxValue != null) {
			return axisMaxValue;
		}
		if (startAtZero && dataMax <= 0) {
			return 0f;
		}
		return dataMax + Math.abs(dataMax - dataMin) * spaceTop / 100f;
	}
}
