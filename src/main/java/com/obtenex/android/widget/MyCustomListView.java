/*
 * Adds pull-to-refresh and load-more to a ListView through the Puller helper, which owns a header
 * row and a footer row. The list hands every touch event to the Puller before its own handling,
 * and the Puller makes itself the list's scroll listener, so a later setOnScrollListener would
 * replace it and stop automatic loading. Callers switch the features on with setCanRefresh and
 * setCanLoadMore, receive onRefresh and onLoadMore, and must answer with onRefreshComplete or
 * onLoadMoreComplete to reset the header or footer.
 */
package com.obtenex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtenex.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with its own header row (pull down to refresh) and a footer row
 * that loads more at the bottom. The header is the list's first row, so item
 * positions given to click listeners are adapter positions + 1.
 */
public class MyCustomListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * Created in the constructor, so its header and footer are added before any row or adapter
	 * from the caller.
	 */
	private final Puller puller;

	public MyCustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		puller = new Puller(this);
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
		puller.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	/**
	 * The pull-to-refresh header and load-more footer of a ListView; also used
	 * by MyRefreshAndSwipteListView. Adds both rows to the list when created
	 * (so before any row the caller adds) and listens to its scrolling.
	 */
	static class Puller implements AbsListView.OnScrollListener, View.OnClickListener {

		/**
		 * DONE means the header is hidden, PULL_TO_REFRESH means it is pulled less than its own
		 * height, RELEASE_TO_REFRESH means it is pulled at least its full height, and REFRESHING
		 * keeps it fully shown until onRefreshComplete.
		 */
		private static final int DONE = 0;
		private static final int PULL_TO_REFRESH = 1;
		private static final int RELEASE_TO_REFRESH = 2;
		private static final int REFRESHING = 3;
		/** finger distance : header distance */
		private static final int RATIO = 2;

		private final ListView list;
		private final View header;
		private final ImageView arrow;
		private final ProgressBar headProgress;
		private final TextView tips;
		private final TextView lastUpdated;
		private final ProgressBar footProgress;
		private final TextView more;
		private final int headerHeight;

		private int state = DONE;
		private boolean recording;
		private float startY;
		private boolean canRefresh;
		private boolean canLoadMore;
		private boolean autoLoadMore;
		private boolean loading;
		/**
		 * Set directly by the owning list's setters; while the refresh listener is null, a release
		 * never starts a refresh.
		 */
		OnRefreshListener refreshListener;
		OnLoadMoreListener loadMoreListener;

		Puller(ListView list) {
			this.list = list;
			LayoutInflater inflater = LayoutInflater.from(list.getContext());
			header = inflater.inflate(R.layout.head, list, false);
			arrow = (ImageView) header.findViewById(R.id.head_arrowImageView);
			headProgress = (ProgressBar) header.findViewById(R.id.head_progressBar);
			tips = (TextView) header.findViewById(R.id.head_tipsTextView);
			lastUpdated = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
			// The header is measured with UNSPECIFIED specs before any layout to learn its natural
			// height; a top padding of minus that height then hides it above the list.
			header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			headerHeight = header.getMeasuredHeight();
			header.setPadding(0, -headerHeight, 0, 0);
			list.addHeaderView(header, null, false);

			View footer = inflater.inflate(R.layout.listfooter_more, list, false);
			footProgress = (ProgressBar) footer.findViewById(R.id.pull_to_refresh_progress);
			more = (TextView) footer.findViewById(R.id.load_more);
			footer.setOnClickListener(this);
			list.addFooterView(footer, null, false);
			list.setOnScrollListener(this);
		}

		void setCanRefresh(boolean canRefresh) {
			this.canRefresh = canRefresh;
			// Turning refresh off mid-pull stops tracking and collapses the header, even from
			// REFRESHING.
			if (!canRefresh) {
				recording = false;
				setState(DONE);
			}
		}

		void setCanLoadMore(boolean canLoadMore) {
			this.canLoadMore = canLoadMore;
			updateFooter();
		}

		void setAutoLoadMore(boolean autoLoadMore) {
			this.autoLoadMore = autoLoadMore;
			updateFooter();
		}

		void onRefreshComplete() {
			// Collapses the header through DONE, then shows the p2refresh_refresh_lasttime string
			// followed by the current time as yyyy-MM-dd HH:mm in the device locale.
			setState(DONE);
			lastUpdated.setText(list.getContext().getString(R.string.p2refresh_refresh_lasttime)
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
			lastUpdated.setVisibility(View.VISIBLE);
		}

		void onLoadMoreComplete() {
			loading = false;
			updateFooter();
		}

		void onTouchEvent(MotionEvent ev) {
			if (!canRefresh)
				return;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tracking starts only when the header row is the top visible row, so drags in the
				// middle of the list are ignored.
				if (list.getFirstVisiblePosition() == 0) {
					recording = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower in the list starts tracking when it scrolls back to the
				// top, and that point becomes the start.
				if (!recording && list.getFirstVisiblePosition() == 0) {
					recording = true;
					startY = ev.getY();
				}
				if (recording && state != REFRESHING) {
					// Finger travel is divided by RATIO; with a 100px header, a 150px drag gives
					// pulled 75, PULL_TO_REFRESH and top padding -25, and a drag of 200px or more
					// gives RELEASE_TO_REFRESH.
					int pulled = (int) ((ev.getY() - startY) / RATIO);
					if (pulled > 0) {
						setState(pulled >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						header.setPadding(0, pulled - headerHeight, 0, 0);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release past the threshold refreshes only when a listener is set; without one,
				// RELEASE_TO_REFRESH falls to the next branch and collapses.
				if (state == RELEASE_TO_REFRESH && refreshListener != null) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					setState(DONE);
				}
				recording = false;
				break;
			}
		}

		/**
		 * Applies each state's visuals; DONE and REFRESHING also set the header padding, while the
		 * pulling states leave the padding to onTouchEvent.
		 */
		private void setState(int newState) {
			state = newState;
			switch (newState) {
			case DONE:
				header.setPadding(0, -headerHeight, 0, 0);
				headProgress.setVisibility(View.GONE);
				arrow.setVisibility(View.VISIBLE);
				arrow.setRotation(0);
				tips.setText(R.string.p2refresh_pull_to_refresh);
				break;
			case PULL_TO_REFRESH:
				arrow.setRotation(0);
				tips.setText(R.string.p2refresh_pull_to_refresh);
				break;
			case RELEASE_TO_REFRESH:
				arrow.setRotation(180);
				tips.setText(R.string.p2refresh_release_refresh);
				break;
			case REFRESHING:
				header.setPadding(0, 0, 0, 0);
				arrow.setVisibility(View.GONE);
				headProgress.setVisibility(View.VISIBLE);
				tips.setText(R.string.p2refresh_doing_head_refresh);
				break;
			}
		}

		/**
		 * The footer text is hidden when load-more is off, shows progress while loading, and
		 * otherwise shows a hint that depends on autoLoadMore.
		 */
		private void updateFooter() {
			if (!canLoadMore) {
				footProgress.setVisibility(View.GONE);
				more.setVisibility(View.GONE);
				return;
			}
			more.setVisibility(View.VISIBLE);
			if (loading) {
				footProgress.setVisibility(View.VISIBLE);
				more.setText(R.string.p2refresh_doing_end_refresh);
			} else {
				footProgress.setVisibility(View.GONE);
				more.setText(autoLoadMore ? R.string.p2refresh_end_load_more
						: R.string.p2refresh_end_click_load_more);
			}
		}

		private void startLoadMore() {
			// Blocks a second load while one runs and any load during a refresh; loading stays
			// true until onLoadMoreComplete.
			if (!canLoadMore || loading || state == REFRESHING || loadMoreListener == null)
				return;
			loading = true;
			updateFooter();
			loadMoreListener.onLoadMore();
		}

		/** Footer clicked: loads more. */
		@Override
		public void onClick(View v) {
			startLoadMore();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// the footer (last row) is on screen
			if (canLoadMore && autoLoadMore && !loading && totalItemCount > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount) {
				// Posted so the load starts after the current scroll pass; autoLoadMore is checked
				// again because it may have been turned off meanwhile, and the loading flag drops
				// repeat posts while the footer stays on screen.
				list.post(new Runnable() {

					@Override
					public void run() {
						if (autoLoadMore)
							startLoadMore();
					}
				});
			}
		}
	}
}
