/*
 * Stand-in for the pull-to-zoom view library's PullToZoomScrollViewEx: the app only
 * declares a field of this type, so it is a plain ScrollView for layouts to use.
 */
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToZoomScrollViewEx extends ScrollView {

	public PullToZoomScrollViewEx(Context context) {
		super(context);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
