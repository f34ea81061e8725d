/*
 * Small replacement for the chart library's LineDataSet: the entries of one line
 * and how it is drawn (line width and circle size in dp). Its label and highlight
 * colour would only show in a legend or on a touch, which the app's chart has not.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
	private final List<Entry> yVals;
	private float lineWidth = 1f;
	private float circleSize = 4f;
	private int color = Color.rgb(140, 234, 255);
	private int circleColor = Color.rgb(140, 234, 255);
	private boolean drawCircles = true;
	private boolean drawValues = true;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
	}

	public List<Entry> getYVals() {
		return yVals;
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
