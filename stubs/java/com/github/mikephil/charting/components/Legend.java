/*
 * Small replacement for the chart library's Legend: one entry (form and label)
 * per data set, drawn below the chart when enabled.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

	public enum LegendForm {
		CIRCLE
	}

	public enum LegendPosition {
		BELOW_CHART_CENTER
	}

	private boolean wordWrapEnabled;
	private float maxSizePercent = 0.95f;
	private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;
	private LegendForm form = LegendForm.CIRCLE;
	private float formSize = 8f;
	private float xEntrySpace = 6f;
	private float yEntrySpace;
	private float formToTextSpace = 5f;

	public void setWordWrapEnabled(boolean enabled) {
		this.wordWrapEnabled = enabled;
	}

	public void setMaxSizePercent(float maxSize) {
		this.maxSizePercent = maxSize;
	}

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public void setForm(LegendForm form) {
		this.form = form;
	}

	/** Sizes in dp. */
	public void setFormSize(float size) {
		this.formSize = size;
	}

	public float getFormSize() {
		return formSize;
	}

	public void setXEntrySpace(float space) {
		this.xEntrySpace = space;
	}

	public float getXEntrySpace() {
		return xEntrySpace;
	}

	public void setYEntrySpace(float space) {
		this.yEntrySpace = space;
	}

	public void setFormToTextSpace(float space) {
		this.formToTextSpace = space;
	}

	public float getFormToTextSpace() {
		return formToTextSpace;
	}
}
