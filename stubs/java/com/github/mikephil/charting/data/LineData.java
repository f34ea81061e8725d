/*
 * Small replacement for the chart library's LineData: the x labels and the
 * lines of a LineChart, with the smallest and largest y value of all lines.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
	private final List<String> xVals;
	private final List<LineDataSet> dataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<LineDataSet> getDataSets() {
		return dataSets;
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (LineDataSet set : dataSets) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
			}
		}
		return min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (LineDataSet set : dataSets) {
			for (Entry e : set.getYVals()) {
				max = Math.max(max, e.getVal());
			}
		}
		return max;
	}
}
