/*
 * Small replacement for the chart library's LineChart, as the app calls it:
 * a View that keeps the LineData it is given (getData()), its axes and legend,
 * and draws the lines with their circles, values, grid and labels in onDraw.
 * The touch settings are kept; the view has no zoom or drag gestures.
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

public class LineChart extends View {
	private static final String NO_DATA_TEXT = "No chart data available.";

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private LineData data;
	private String description = "Description";
	private String noDataTextDescription;
	private boolean drawGridBackground = true;
	private boolean doubleTapToZoomEnabled = true;
	private boolean touchEnabled = true;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean pinchZoom;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final float density;

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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

	/** Takes in changes made to the data given with setData. */
	public void notifyDataSetChanged() {
		if (data != null) {
			data.calcMinMax();
		}
		invalidate();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNoDataTextDescription(String text) {
		this.noDataTextDescription = text;
	}

	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		this.doubleTapToZoomEnabled = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		this.touchEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		this.dragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		this.scaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		this.pinchZoom = enabled;
	}

	public void setHardwareAccelerationEnabled(boolean enabled) {
		setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
	}

	private float dp(float value) {
		return value * density;
	}

	private void setTextStyle(int color, float sizeDp, android.graphics.Typeface typeface) {
		textPaint.setColor(color);
		textPaint.setTextSize(dp(sizeDp));
		textPaint.setTypeface(typeface);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (data == null || data.getXVals().isEmpty()) {
			setTextStyle(Color.rgb(247, 189, 51), 12f, null);
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(NO_DATA_TEXT, width / 2f, height / 2f, textPaint);
			if (noDataTextDescription != null) {
				canvas.drawText(noDataTextDescription, width / 2f,
						height / 2f + textPaint.getTextSize() * 1.5f, textPaint);
			}
			return;
		}
		List<String> xVals = data.getXVals();
		float yMin = axisLeft.getAxisMinimum(data.getYMin(), data.getYMax());
		float yMax = axisLeft.getAxisMaximum(data.getYMin(), data.getYMax());
		if (yMax == yMin) {
			yMax = yMin + 1f;
		}

		// the plot area, leaving room for the labels, the description and the legend
		float left = dp(10);
		float right = width - dp(10);
		float top = dp(12);
		float bottom = height - dp(6);
		float legendHeight = 0;
		if (legend.isEnabled()) {
			setTextStyle(legend.getTextColor(), legend.getTextSize(), legend.getTypeface());
			legendHeight = Math.max(dp(legend.getFormSize()), textPaint.getTextSize()) + dp(6);
			bottom -= legendHeight;
		}
		if (description != null && description.length() > 0) {
			bottom -= dp(12);
		}
		if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
			setTextStyle(xAxis.getTextColor(), xAxis.getTextSize(), xAxis.getTypeface());
			bottom -= textPaint.getTextSize() + dp(4);
		}
		float[] yLabels = yLabelValues(yMin, yMax);
		if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
			setTextStyle(axisLeft.getTextColor(), axisLeft.getTextSize(), axisLeft.getTypeface());
			left += Math.max(textPaint.measureText(format(yMin)),
					textPaint.measureText(format(yMax))) + dp(4);
		}
		if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
			setTextStyle(axisRight.getTextColor(), axisRight.getTextSize(), axisRight.getTypeface());
			right -= Math.max(textPaint.measureText(format(yMin)),
					textPaint.measureText(format(yMax))) + dp(4);
		}
		if (right <= left || bottom <= top) {
			return;
		}

		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(left, top, right, bottom, paint);
		}

		// y labels and horizontal grid lines
		paint.setStyle(Paint.Style.STROKE);
		for (float v : yLabels) {
			float y = yPos(v, yMin, yMax, top, bottom);
			if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
				paint.setColor(axisLeft.getGridColor());
				paint.setStrokeWidth(dp(0.75f));
				canvas.drawLine(left, y, right, y, paint);
			}
			if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
				setTextStyle(axisLeft.getTextColor(), axisLeft.getTextSize(), axisLeft.getTypeface());
				textPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(format(v), left - dp(4), y + textPaint.getTextSize() / 3f, textPaint);
			}
			if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
				setTextStyle(axisRight.getTextColor(), axisRight.getTextSize(), axisRight.getTypeface());
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(format(v), right + dp(4), y + textPaint.getTextSize() / 3f, textPaint);
			}
		}

		// x labels and vertical grid lines
		int step = xAxis.getLabelsToSkip() + 1;
		setTextStyle(xAxis.getTextColor(), xAxis.getTextSize(), xAxis.getTypeface());
		for (int i = 0; i < xVals.size(); i += step) {
			float x = xPos(i, xVals.size(), left, right);
			if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
				paint.setColor(xAxis.getGridColor());
				paint.setStrokeWidth(dp(0.75f));
				canvas.drawLine(x, top, x, bottom, paint);
			}
			if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
				String label = xVals.get(i);
				float half = textPaint.measureText(label) / 2f;
				if (xAxis.isAvoidFirstLastClippingEnabled()) {
					x = Math.max(half, Math.min(width - half, x));
				}
				textPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(label, x, bottom + dp(4) + textPaint.getTextSize(), textPaint);
			}
		}

		// axis lines
		if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
			paint.setColor(axisLeft.getGridColor());
			paint.setStrokeWidth(dp(axisLeft.getAxisLineWidth()));
			canvas.drawLine(left, top, left, bottom, paint);
		}
		if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
			paint.setColor(axisRight.getGridColor());
			paint.setStrokeWidth(dp(axisRight.getAxisLineWidth()));
			canvas.drawLine(right, top, right, bottom, paint);
		}
		if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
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
			setTextStyle(Color.BLACK, 9f, null);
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
			setTextStyle(Color.BLACK, 9f, null);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, width - dp(10), height - dp(6) - legendHeight, textPaint);
		}

		// legend, below the chart in the middle
		if (legend.isEnabled()) {
			drawLegend(canvas, width, height);
		}
	}

	private void drawLegend(Canvas canvas, int width, int height) {
		setTextStyle(legend.getTextColor(), legend.getTextSize(), legend.getTypeface());
		textPaint.setTextAlign(Paint.Align.LEFT);
		float form = dp(legend.getFormSize());
		float gap = dp(legend.getFormToTextSpace());
		float space = dp(legend.getXEntrySpace());
		List<LineDataSet> sets = data.getDataSets();
		float total = 0;
		for (LineDataSet set : sets) {
			total += form + gap + textPaint.measureText(label(set)) + space;
		}
		float x = (width - total + space) / 2f;
		float y = height - dp(6);
		paint.setStyle(Paint.Style.FILL);
		for (LineDataSet set : sets) {
			paint.setColor(set.getColor());
			canvas.drawCircle(x + form / 2f, y - form / 2f, form / 2f, paint);
			x += form + gap;
			canvas.drawText(label(set), x, y, textPaint);
			x += textPaint.measureText(label(set)) + space;
		}
	}

	private static String label(LineDataSet set) {
		return set.getLabel() == null ? "" : set.getLabel();
	}

	private float[] yLabelValues(float yMin, float yMax) {
		if (axisLeft.isShowOnlyMinMaxEnabled()) {
			return new float[] { yMin, yMax };
		}
		int count = axisLeft.getLabelCount();
		float[] values = new float[count];
		for (int i = 0; i < count; i++) {
			values[i] = yMin + (yMax - yMin) * i / (count - 1);
		}
		return values;
	}

	private float yPos(float value, float yMin, float yMax, float top, float bottom) {
		float f = (value - yMin) / (yMax - yMin);
		if (axisLeft.isInverted()) {
			f = 1f - f;
		}
		return bottom - f * (bottom - top);
	}

	private static float xPos(int index, int count, float left, float right) {
		if (count <= 1) {
			return (left + right) / 2f;
		}
		return left + (right - left) * index / (count - 1);
	}

	private static String format(float value) {
		if (value == Math.round(value)) {
			return String.valueOf(Math.round(value));
		}
		return String.format(java.util.Locale.US, "%.1f", value);
	}
}
