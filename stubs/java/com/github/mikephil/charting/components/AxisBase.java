/*
 * Small replacement for the chart library's AxisBase: the grid, axis line and
 * label settings shared by XAxis and YAxis.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase {
	private boolean drawGridLines = true;
	private boolean drawAxisLine = true;
	private boolean drawLabels = true;
	private int gridColor = Color.GRAY;
	private float axisLineWidth = 1f;

	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setDrawAxisLine(boolean enabled) {
		this.drawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setDrawLabels(boolean enabled) {
		this.drawLabels = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return drawLabels;
	}

	public void setGridColor(int color) {
		this.gridColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	/** Axis line width in dp. */
	public void setAxisLineWidth(float width) {
		this.axisLineWidth = width;
	}

	public float getAxisLineWidth() {
		return axisLineWidth;
	}
}
