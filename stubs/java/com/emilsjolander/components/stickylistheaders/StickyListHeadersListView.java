/*
 * Small replacement for the sticky list headers library's list under its old
 * package name: the served se.emilsjolander.stickylistheaders list, with the
 * header-click listener typed by this package (OnHeaderClickListener here
 * receives this list).
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StickyListHeadersListView extends
		se.emilsjolander.stickylistheaders.StickyListHeadersListView {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header,
				int itemPosition, long headerId, boolean currentlySticky);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderClickListener(final OnHeaderClickListener listener) {
		super.setOnHeaderClickListener(
				new se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnHeaderClickListener() {
					@Override
					public void onHeaderClick(
							se.emilsjolander.stickylistheaders.StickyListHeadersListView l,
							View header, int itemPosition, long headerId,
							boolean currentlySticky) {
						listener.onHeaderClick(StickyListHeadersListView.this, header,
								itemPosition, headerId, currentlySticky);
					}
				});
	}
}
