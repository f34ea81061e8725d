package com.tortaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Badge showing an unread count (the layout gives it the round red background).
 */
public class CircleTextView extends TextView {

	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNotifiText(int num) {
		setText(String.valueOf(num));
	}
}
