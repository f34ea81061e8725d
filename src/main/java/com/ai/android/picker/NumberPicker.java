package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform number picker, tolerating the pickers' order of calls: they
 * change min/max while the displayed values of the old range are still set,
 * and only then give the new displayed values. A displayed-values array that
 * no longer covers the range is dropped before the range changes.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	@Override
	public void setMinValue(int minValue) {
		dropStaleDisplayedValues(minValue, getMaxValue());
		super.setMinValue(minValue);
	}

	@Override
	public void setMaxValue(int maxValue) {
		dropStaleDisplayedValues(getMinValue(), maxValue);
		super.setMaxValue(maxValue);
	}

	private void dropStaleDisplayedValues(int min, int max) {
		String[] shown = getDisplayedValues();
		if (shown != null && (max < min || shown.length < max - min + 1)) {
			super.setDisplayedValues(null);
		}
	}
}
