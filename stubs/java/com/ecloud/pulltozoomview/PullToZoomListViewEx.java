/*
 * Small replacement for the pull-to-zoom view library's PullToZoomListViewEx,
 * as the app calls it: a frame holding a DropDownListView whose first row is a
 * header made of a zoom view (a picture) under a header view. Pulling the list
 * down at its top stretches that header (the picture zooms); letting go shrinks
 * it back. getListview() gives the DropDownListView for its load-more settings.
 */
package com.ecloud.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import cn.trinea.android.common.view.DropDownListView;

public class PullToZoomListViewEx extends FrameLayout {
	private static final int RESTORE_DURATION = 200;

	private final DropDownListView listView;
	private final FrameLayout headerContainer;
	private int headerHeight;
	private float downY = -1;
	private ValueAnimator restoreAnimator;

	public PullToZoomListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new DropDownListView(context);
		headerContainer = new FrameLayout(context);
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(headerContainer);
		addView(listView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				return onListTouch(ev);
			}
		});
	}

	public DropDownListView getListview() {
		return listView;
	}

	public void setHeaderView(View headerView) {
		headerContainer.addView(headerView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The zoom view goes under the header view. */
	public void setZoomView(View zoomView) {
		headerContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setHeaderViewSize(int width, int height) {
		headerHeight = height;
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(width, height));
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	private boolean onListTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = headerAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0 && headerAtTop()) {
				downY = ev.getY();
			}
			if (downY >= 0) {
				int pull = (int) ((ev.getY() - downY) / 2);
				if (pull > 0) {
					if (restoreAnimator != null) {
						restoreAnimator.cancel();
					}
					setContainerHeight(headerHeight + pull);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			int current = headerContainer.getLayoutParams().height;
			if (current > headerHeight) {
				restoreAnimator = ValueAnimator.ofInt(current, headerHeight);
				restoreAnimator.setDuration(RESTORE_DURATION);
				restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						setContainerHeight((Integer) animation.getAnimatedValue());
					}
				});
				restoreAnimator.start();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private boolean headerAtTop() {
		return headerContainer.getParent() == listView
				&& headerContainer.getTop() >= listView.getPaddingTop();
	}

	private void setContainerHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		lp.height = height;
		headerContainer.setLayoutParams(lp);
	}
}
