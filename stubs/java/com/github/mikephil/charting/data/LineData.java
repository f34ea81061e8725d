/*
 * Small replacement for the chart library's LineData: the x labels and the
 * lines of a LineChart, with the smallest and largest y value of all lines.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
	private final List<String> xVals;
	private final List<LineDataSet> dataSets;
	private float yMin;
	private float yMax;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		this.dataSets = dataSets == null ? new ArrayList<LineDataSet>() : dataSets;
		calcMinMax();
	}

	/** Recomputes getYMin()/getYMax() after the entries changed. */
	public void calcMinMax() {
		yMin = 0f;
		yMax = 0f;
		boolean first = true;
		for (LineDataSet set : dataSets) {
			if (set.getYVals().isEmpty()) {
				continue;
			}
			if (first) {
				yMin = set.getYMin();
				yMax = set.getYMax();
				first = false;
			} else {
				yMin = Math.min(yMin, set.getYMin());
				yMax = Math.max(yMax, set.getYMax());
			}
		}
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<LineDataSet> getDataSets() {
		return dataSets;
	}

	public float getYMin() {
		return yMin;
	}

	public float getYMax() {
		return yMax;
	}
}
