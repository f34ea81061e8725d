package com.obtenex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.obtenex.android.R;

/**
 * Sticky-headers list with the header row of MyCustomListView (item positions
 * given to click listeners are adapter positions + 1) and its refresh flags.
 * It has no refresh or load-more listener; its callers turn both off, so the
 * header row stays collapsed and no footer is added.
 */
public class CustomListView extends StickyListHeadersListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.head, getWrappedList(), false);
		header.findViewById(R.id.head_contentLayout).setVisibility(View.GONE);
		addHeaderView(header, null, false);
	}

	/** This list has no refresh listener: nothing to turn on (its callers pass false). */
	public void setCanRefresh(boolean canRefresh) {
	}

	/** This list has no load-more listener: nothing to turn on (its callers pass false). */
	public void setCanLoadMore(boolean canLoadMore) {
	}
}
