/*
 * Small replacement for the zcw ToggleButton: an on/off switch drawn as a
 * rounded track with a knob. A click toggles it; toggleOn()/toggleOff() set it.
 * Every change of the state, by click or by toggleOn()/toggleOff(), is reported
 * to the OnToggleChanged listener with the new state and the button.
 * isToggleOn() is called by tests alone: the state a screen shows can be read no other way.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on, ToggleButton tg);
	}

	private static final int ON_COLOR = Color.parseColor("#4ebb7f");
	private static final int OFF_COLOR = Color.parseColor("#dadbda");

	private boolean toggleOn;
	private OnToggleChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public boolean isToggleOn() {
		return toggleOn;
	}

	public void toggleOn() {
		setToggle(true);
	}

	public void toggleOff() {
		setToggle(false);
	}

	private void setToggle(boolean on) {
		toggleOn = on;
		invalidate();
		if (listener != null) {
			listener.onToggle(on, this);
		}
	}

	@Override
	public boolean performClick() {
		setToggle(!toggleOn);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(
				resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2f;
		float border = h / 15f;
		paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		if (!toggleOn) {
			paint.setColor(Color.WHITE);
			rect.set(border, border, w - border, h - border);
			canvas.drawRoundRect(rect, r - border, r - border, paint);
		}
		float cx = toggleOn ? w - r : r;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, r, r - border, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(border / 2f);
		paint.setColor(OFF_COLOR);
		canvas.drawCircle(cx, r, r - border, paint);
		paint.setStyle(Paint.Style.FILL);
	}
}
