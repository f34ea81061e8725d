/*
 * Small replacement for the chart library's LineDataSet: the entries of one line,
 * its label and how it is drawn (line width and circle size in dp).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
	private final List<Entry> yVals;
	private final String label;
	private float lineWidth = 1f;
	private float circleSize = 4f;
	private int color = Color.rgb(140, 234, 255);
	private int circleColor = Color.rgb(140, 234, 255);
	private int highLightColor = Color.rgb(255, 187, 115);
	private boolean drawCircles = true;
	private boolean drawValues = true;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (Entry e : yVals) {
			min = Math.min(min, e.getVal());
		}
		return min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (Entry e : yVals) {
			max = Math.max(max, e.getVal());
		}
		return max;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleSize(float size) {
		this.circleSize = size;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setCircleColor(int color) {
		this.circleColor = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setHighLightColor(int color) {
		this.highLightColor = color;
	}

	public void setDrawCircles(boolean enabled) {
		this.drawCircles = enabled;
	}

	public boolean isDrawCirclesEnabled() {
		return drawCircles;
	}

	public void setDrawValues(boolean enabled) {
		this.drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}
