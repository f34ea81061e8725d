/*
 * Small replacement for the chart library's LineChart, as the app calls it:
 * a View that keeps the LineData it is given (getData()) and its axes, and draws
 * the lines with their circles and values, the grid, the labels and the description
 * in onDraw. The app turns the grid background and the legend off, and the view has
 * no zoom or drag gestures, so those settings are taken and dropped.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws a line chart onto a plain View from the LineData it holds, with each draw setting coming
 * from the axis and data-set objects. Unlike the library's LineChart, this stub has no touch
 * handling, no animation and no legend drawing, and its y range is never worked out from the data.
 */
public class LineChart extends View {
	private static final String NO_DATA_TEXT = "No chart data available.";

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	/**
	 * The stub keeps this legend only so callers can reach it; onDraw never draws it, unlike the
	 * library, which draws an enabled legend.
	 */
	private final Legend legend = new Legend();
	private LineData data;
	private String description;
	private String noDataTextDescription;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final float density;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public LineData getData() {
		return data;
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNoDataTextDescription(String text) {
		this.noDataTextDescription = text;
	}

	/**
	 * In this stub, this setter and the five touch setters below ignore their argument. In the
	 * library they turn the grid background, zoom, drag, scaling and pinch on or off.
	 */
	public void setDrawGridBackground(boolean enabled) {
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setHardwareAccelerationEnabled(boolean enabled) {
		setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
	}

	private float dp(float value) {
		return value * density;
	}

	private void setTextStyle(int color, float sizeDp) {
		textPaint.setColor(color);
		textPaint.setTextSize(dp(sizeDp));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (data == null || data.getXVals().isEmpty()) {
			setTextStyle(Color.rgb(247, 189, 51), 12f);
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(NO_DATA_TEXT, width / 2f, height / 2f, textPaint);
			if (noDataTextDescription != null) {
				canvas.drawText(noDataTextDescription, width / 2f,
						height / 2f + textPaint.getTextSize() * 1.5f, textPaint);
			}
			return;
		}
		List<String> xVals = data.getXVals();
		// The y range is always taken from the left axis's set min and max, which start at zero.
		// The library works the range out from the data when none is set and gives the right axis
		// a range of its own.
		float yMin = axisLeft.getAxisMinValue();
		float yMax = axisLeft.getAxisMaxValue();

		// the plot area, leaving room for the labels (10dp text) and the description
		setTextStyle(Color.BLACK, 10f);
		float labelWidth = Math.max(textPaint.measureText(format(yMin)),
				textPaint.measureText(format(yMax))) + dp(4);
		float left = dp(10);
		float right = width - dp(10);
		float top = dp(12);
		float bottom = height - dp(6);
		if (description != null && description.length() > 0) {
			bottom -= dp(12);
		}
		if (xAxis.isDrawLabelsEnabled()) {
			bottom -= textPaint.getTextSize() + dp(4);
		}
		if (axisLeft.isDrawLabelsEnabled()) {
			left += labelWidth;
		}
		if (axisRight.isDrawLabelsEnabled()) {
			right -= labelWidth;
		}
		if (right <= left || bottom <= top) {
			return;
		}

		// y labels and horizontal grid lines
		paint.setStyle(Paint.Style.STROKE);
		int count = axisLeft.getLabelCount();
		for (int i = 0; i < count; i++) {
			float v = yMin + (yMax - yMin) * i / (count - 1);
			float y = yPos(v, yMin, yMax, top, bottom);
			if (axisLeft.isDrawGridLinesEnabled()) {
				paint.setColor(axisLeft.getGridColor());
				paint.setStrokeWidth(dp(0.75f));
				canvas.drawLine(left, y, right, y, paint);
			}
			if (axisLeft.isDrawLabelsEnabled()) {
				textPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(format(v), left - dp(4), y + textPaint.getTextSize() / 3f, textPaint);
			}
			if (axisRight.isDrawLabelsEnabled()) {
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(format(v), right + dp(4), y + textPaint.getTextSize() / 3f, textPaint);
			}
		}

		// x labels and vertical grid lines
		int step = xAxis.getLabelsToSkip() + 1;
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xVals.size(); i += step) {
			float x = xPos(i, xVals.size(), left, right);
			if (xAxis.isDrawGridLinesEnabled()) {
				paint.setColor(xAxis.getGridColor());
				paint.setStrokeWidth(dp(0.75f));
				canvas.drawLine(x, top, x, bottom, paint);
			}
			if (xAxis.isDrawLabelsEnabled()) {
				canvas.drawText(xVals.get(i), x, bottom + dp(4) + textPaint.getTextSize(), textPaint);
			}
		}

		// axis lines
		if (axisLeft.isDrawAxisLineEnabled()) {
			paint.setColor(axisLeft.getGridColor());
			paint.setStrokeWidth(dp(axisLeft.getAxisLineWidth()));
			canvas.drawLine(left, top, left, bottom, paint);
		}
		if (axisRight.isDrawAxisLineEnabled()) {
			paint.setColor(axisRight.getGridColor());
			paint.setStrokeWidth(dp(axisRight.getAxisLineWidth()));
			canvas.drawLine(right, top, right, bottom, paint);
		}
		if (xAxis.isDrawAxisLineEnabled()) {
			paint.setColor(xAxis.getGridColor());
			paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
			canvas.drawLine(left, bottom, right, bottom, paint);
		}

		// the lines
		for (LineDataSet set : data.getDataSets()) {
			List<Entry> entries = set.getYVals();
			path.reset();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				float x = xPos(e.getXIndex(), xVals.size(), left, right);
				float y = yPos(e.getVal(), yMin, yMax, top, bottom);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(set.getColor());
			paint.setStrokeWidth(dp(set.getLineWidth()));
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			setTextStyle(Color.BLACK, 9f);
			textPaint.setTextAlign(Paint.Align.CENTER);
			for (Entry e : entries) {
				float x = xPos(e.getXIndex(), xVals.size(), left, right);
				float y = yPos(e.getVal(), yMin, yMax, top, bottom);
				if (set.isDrawCirclesEnabled()) {
					paint.setColor(set.getCircleColor());
					canvas.drawCircle(x, y, dp(set.getCircleSize()), paint);
				}
				if (set.isDrawValuesEnabled()) {
					canvas.drawText(format(e.getVal()), x,
							y - dp(set.getCircleSize()) - dp(3), textPaint);
				}
			}
		}

		// description, bottom right
		if (description != null && description.length() > 0) {
			setTextStyle(Color.BLACK, 9f);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, width - dp(10), height - dp(6), textPaint);
		}
	}

	private static float yPos(float value, float yMin, float yMax, float top, float bottom) {
		return bottom - (value - yMin) / (yMax - yMin) * (bottom - top);
	}

	private static float xPos(int index, int count, float left, float right) {
		return left + (right - left) * index / (count - 1);
	}

	private static String format(float value) {
		if (value == Math.round(value)) {
			return String.valueOf(Math.round(value));
		}
		return String.format(java.util.Locale.US, "%.1f", value);
	}
}
