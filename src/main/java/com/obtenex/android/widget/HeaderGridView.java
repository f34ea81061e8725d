/*
 * Puts full-width header rows above a GridView's items by wrapping the adapter given to
 * setAdapter. The first headers × columns positions belong to headers, and the rest are shifted
 * down to the wrapped adapter. In each header row the header sits in the first cell, stretched to
 * the grid's inner width, and invisible fillers as tall as the header take the other cells.
 * Headers are wrapped once, when setAdapter builds the wrapper, so they must be added before it.
 */
package com.obtenex.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header rows: each header spans the full width and takes a
 * whole row of cells, so item positions given to click listeners are adapter
 * positions + (headers x columns). Add headers before setAdapter.
 */
public class HeaderGridView extends GridView {

	private final ArrayList<View> headers = new ArrayList<View>();

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		headers.add(v);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new HeaderAdapter(adapter));
	}

	/**
	 * Falls back to 1 when the grid reports zero or a negative column count, so the header
	 * arithmetic never divides or takes a remainder by zero.
	 */
	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	/** Full-width holder of a header view in the first cell of its row. */
	private class HeaderHolder extends FrameLayout {

		HeaderHolder(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width is the grid's measured width minus its horizontal padding, forced EXACTLY
			// so the header spans every column instead of one cell; a 720px grid with 16px padding
			// on each side gives a 688px header.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** Empty cell beside a header, as high as the header. */
	private class Filler extends View {

		private final View holder;

		Filler(Context context, View holder) {
			super(context);
			this.holder = holder;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Copies the height of the holder in the first cell of the same row, so the row's
			// cells line up; it uses the holder's latest measured height.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), holder.getMeasuredHeight());
		}
	}

	private class HeaderAdapter implements ListAdapter {

		private final ListAdapter adapter;
		private final ArrayList<View> holders = new ArrayList<View>();

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			for (View header : headers) {
				HeaderHolder holder = new HeaderHolder(getContext());
				holder.addView(header);
				holders.add(holder);
			}
		}

		/**
		 * Counts the positions taken by headers; 2 headers in a 3-column grid take positions 0 to
		 * 5.
		 */
		private int headerCells() {
			return headers.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : adapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCells()) {
				// With 3 columns, position 4 is row 4/3 = 1 and column 4%3 = 1, so it gets a new
				// filler for the second holder, while position 3 gets that holder itself;
				// convertView is ignored for header cells.
				View holder = holders.get(position / columns());
				return position % columns() == 0 ? holder : new Filler(getContext(), holder);
			}
			return adapter.getView(position - headerCells(), convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			// Header cells report ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which the AdapterView recycler
			// does not reuse, so holders and fillers are never handed to the wrapped adapter as
			// convertView.
			return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter
					.getItemViewType(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header cells are disabled so they cannot be clicked or selected, which is also why
			// areAllItemsEnabled returns false.
			return position >= headerCells() && adapter.isEnabled(position - headerCells());
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
