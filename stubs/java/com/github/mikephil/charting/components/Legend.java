/*
 * Small replacement for the chart library's Legend. The app turns the legend off
 * after setting it up, so nothing draws one: its settings are taken and dropped.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class Legend {

	public enum LegendForm {
		CIRCLE
	}

	public enum LegendPosition {
		BELOW_CHART_CENTER
	}

	public void setEnabled(boolean enabled) {
	}

	public void setTextColor(int color) {
	}

	public void setTextSize(float size) {
	}

	public void setTypeface(Typeface typeface) {
	}

	public void setWordWrapEnabled(boolean enabled) {
	}

	public void setMaxSizePercent(float maxSize) {
	}

	public void setPosition(LegendPosition position) {
	}

	public void setForm(LegendForm form) {
	}

	public void setFormSize(float size) {
	}

	public void setXEntrySpace(float space) {
	}

	public void setYEntrySpace(float space) {
	}

	public void setFormToTextSpace(float space) {
	}
}
