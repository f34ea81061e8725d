/*
 * Small replacement for the quick-return header library's QuickReturnHeaderHelper:
 * createView() returns a FrameLayout holding the content layout (which must have a
 * ListView with id android:id/list) and, above it, the header layout. The list gets
 * an empty first row as tall as the header, so its items start below the header;
 * scrolling the list up slides the header away, scrolling down brings it back.
 */
package com.manuelpeinado.quickreturnheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class QuickReturnHeaderHelper {
	private final Context context;
	private final int contentResId;
	private final int headerResId;
	private View header;
	private View placeholder;
	private int headerHeight;
	private int headerOffset;
	private int lastFirstVisible = -1;
	private int lastTop;
	private int lastFirstHeight;

	public QuickReturnHeaderHelper(Context context, int contentResId, int headerResId) {
		this.context = context;
		this.contentResId = contentResId;
		this.headerResId = headerResId;
	}

	public View createView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout root = new FrameLayout(context);
		View content = inflater.inflate(contentResId, root, false);
		header = inflater.inflate(headerResId, root, false);
		root.addView(content);
		root.addView(header);

		ListView listView = (ListView) content.findViewById(android.R.id.list);

		header.measure(View.MeasureSpec.makeMeasureSpec(
				context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		placeholder = new View(context);
		placeholder.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		listView.addHeaderView(placeholder, null, false);

		header.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int height = bottom - top;
				if (height != headerHeight) {
					headerHeight = height;
					ViewGroup.LayoutParams lp = placeholder.getLayoutParams();
					lp.height = height;
					placeholder.setLayoutParams(lp);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				onListScroll(view, firstVisibleItem);
			}
		});
		return root;
	}

	private void onListScroll(AbsListView view, int firstVisible) {
		View first = view.getChildAt(0);
		if (first == null) {
			return;
		}
		int top = first.getTop();
		if (lastFirstVisible >= 0) {
			int dy;
			if (firstVisible == lastFirstVisible) {
				dy = top - lastTop;
			} else if (firstVisible > lastFirstVisible) {
				dy = top - lastTop - lastFirstHeight;
			} else {
				dy = top + first.getHeight() - lastTop;
			}
			headerOffset = Math.max(-headerHeight, Math.min(0, headerOffset + dy));
		}
		if (firstVisible == 0) {
			// at the top the header stays on its place-holder row
			headerOffset = Math.max(headerOffset, top);
		}
		lastFirstVisible = firstVisible;
		lastTop = top;
		lastFirstHeight = first.getHeight();
		header.setTranslationY(headerOffset);
	}
}
