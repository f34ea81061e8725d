/*
 * Gives a SwipeMenuListView the same pull-to-refresh header and load-more footer by owning a
 * MyCustomListView.Puller. The Puller adds both rows in the constructor and becomes the scroll
 * listener, and each setter here just forwards to it.
 */
package com.obtenex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * SwipeMenuListView (rows swipe open a menu) with the pull-to-refresh header
 * row and load-more footer of MyCustomListView. Item click positions are
 * adapter positions + 1 (header row); menu click positions are adapter positions.
 */
public class MyRefreshAndSwipteListView extends SwipeMenuListView {

	/**
	 * These extend MyCustomListView's listener types, so a listener of these types can be stored
	 * in the Puller's fields.
	 */
	public interface OnRefreshListener extends MyCustomListView.OnRefreshListener {
	}

	public interface OnLoadMoreListener extends MyCustomListView.OnLoadMoreListener {
	}

	private final MyCustomListView.Puller puller;

	public MyRefreshAndSwipteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		puller = new MyCustomListView.Puller(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		puller.refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		puller.loadMoreListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		puller.setCanRefresh(canRefresh);
	}

	public void setCanLoadMore(boolean canLoadMore) {
		puller.setCanLoadMore(canLoadMore);
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		puller.setAutoLoadMore(autoLoadMore);
	}

	public void setFooterDividerEnabled(boolean enabled) {
		setFooterDividersEnabled(enabled);
	}

	public void onRefreshComplete() {
		puller.onRefreshComplete();
	}

	public void onLoadMoreComplete() {
		puller.onLoadMoreComplete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The Puller sees each touch first, and the event then still goes to the superclass for
		// swipe handling.
		puller.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
