/*
 * Small replacement for the trinea common library's DropDownListView:
 * a ListView with a drop-down header (pull the top of the list down and let go
 * to refresh: OnDropDownListener.onDropDown(), ended by onDropDownComplete())
 * and a footer that loads more at the bottom (OnDropDownListener.onBottom(),
 * on a click on the footer or, with auto load, when the footer scrolls into view).
 */
package cn.trinea.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DropDownListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnDropDownListener {
		void onDropDown();

		void onBottom();
	}

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新…";
	private static final String TEXT_MORE = "点击加载更多";
	private static final String TEXT_LOADING = "正在加载…";
	private static final String TEXT_NO_MORE = "没有更多了";

	private static final int DROP_IDLE = 0;
	private static final int DROP_PULL = 1;
	private static final int DROP_RELEASE = 2;
	private static final int DROP_REFRESHING = 3;

	private OnDropDownListener onDropDownListener;
	private OnScrollListener onScrollListener;

	private boolean dropDownStyle = true;
	private final LinearLayout headerLayout;
	private final ProgressBar headerProgress;
	private final TextView headerText;
	private final int refreshHeight;
	private int dropState = DROP_IDLE;
	private float dropStartY = -1;

	private boolean onBottomStyle = true;
	private boolean autoLoadOnBottom;
	private boolean showFooterProgressBar = true;
	private boolean showFooterWhenNoMore;
	private boolean hasMore = true;
	private boolean loadingBottom;
	private final LinearLayout footerLayout;
	private final LinearLayout footerContent;
	private final ProgressBar footerProgress;
	private final TextView footerText;
	private boolean footerAdded;

	public DropDownListView(Context context) {
		this(context, null);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		refreshHeight = (int) (50 * density);

		headerLayout = new LinearLayout(context);
		headerLayout.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerText = new TextView(context);
		headerText.setText(TEXT_PULL);
		headerLayout.addView(headerProgress);
		headerLayout.addView(headerText);
		headerLayout.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerLayout, null, false);

		footerLayout = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setMinimumHeight(refreshHeight);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerText = new TextView(context);
		footerText.setText(TEXT_MORE);
		footerContent.addView(footerProgress);
		footerContent.addView(footerText);
		footerLayout.addView(footerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasMore && !loadingBottom) {
					startBottom();
				}
			}
		});
		addFooterView(footerLayout, null, false);
		footerAdded = true;

		super.setOnScrollListener(this);
	}

	public void setOnDropDownListener(OnDropDownListener listener) {
		this.onDropDownListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	/** Whether the list has the drop-down (pull to refresh) header. */
	public void setDropDownStyle(boolean dropDownStyle) {
		this.dropDownStyle = dropDownStyle;
		if (!dropDownStyle) {
			setHeaderHeight(0);
			dropState = DROP_IDLE;
		}
	}

	/** Whether the list has the load-more footer. */
	public void setOnBottomStyle(boolean onBottomStyle) {
		this.onBottomStyle = onBottomStyle;
		if (onBottomStyle && !footerAdded) {
			addFooterView(footerLayout, null, false);
			footerAdded = true;
		} else if (!onBottomStyle && footerAdded) {
			removeFooterView(footerLayout);
			footerAdded = false;
		}
		updateFooter();
	}

	public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
		this.autoLoadOnBottom = autoLoadOnBottom;
	}

	public void setShowFooterProgressBar(boolean showFooterProgressBar) {
		this.showFooterProgressBar = showFooterProgressBar;
		updateFooter();
	}

	public void setShowFooterWhenNoMore(boolean showFooterWhenNoMore) {
		this.showFooterWhenNoMore = showFooterWhenNoMore;
		updateFooter();
	}

	/** Whether another page can be loaded; a new answer also ends the loading shown in the footer. */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		loadingBottom = false;
		updateFooter();
	}

	/** Ends the loading started by onBottom(). */
	public void onBottomComplete() {
		loadingBottom = false;
		updateFooter();
	}

	/** Ends the refresh started by onDropDown(). */
	public void onDropDownComplete() {
		dropState = DROP_IDLE;
		headerProgress.setVisibility(View.GONE);
		headerText.setText(TEXT_PULL);
		setHeaderHeight(0);
		setSelection(0);
	}

	private void startBottom() {
		loadingBottom = true;
		updateFooter();
		if (onDropDownListener != null) {
			onDropDownListener.onBottom();
		}
	}

	private void updateFooter() {
		if (!onBottomStyle) {
			return;
		}
		if (!hasMore && !showFooterWhenNoMore) {
			footerContent.setVisibility(View.GONE);
			return;
		}
		footerContent.setVisibility(View.VISIBLE);
		if (loadingBottom) {
			footerProgress.setVisibility(showFooterProgressBar ? View.VISIBLE : View.GONE);
			footerText.setText(TEXT_LOADING);
		} else {
			footerProgress.setVisibility(View.GONE);
			footerText.setText(hasMore ? TEXT_MORE : TEXT_NO_MORE);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
		lp.height = height;
		headerLayout.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dropDownStyle && dropState != DROP_REFRESHING) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dropStartY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dropStartY < 0 && atTop()) {
					dropStartY = ev.getY();
				}
				if (dropStartY >= 0) {
					int pull = (int) ((ev.getY() - dropStartY) / 2);
					if (pull > 0) {
						setHeaderHeight(pull);
						dropState = pull >= refreshHeight ? DROP_RELEASE : DROP_PULL;
						headerText.setText(dropState == DROP_RELEASE ? TEXT_RELEASE : TEXT_PULL);
						return true;
					} else if (dropState != DROP_IDLE) {
						setHeaderHeight(0);
						dropState = DROP_IDLE;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dropStartY = -1;
				if (dropState == DROP_RELEASE) {
					dropState = DROP_REFRESHING;
					setHeaderHeight(refreshHeight);
					headerProgress.setVisibility(View.VISIBLE);
					headerText.setText(TEXT_REFRESHING);
					if (onDropDownListener != null) {
						onDropDownListener.onDropDown();
					}
					return true;
				} else if (dropState == DROP_PULL) {
					dropState = DROP_IDLE;
					setHeaderHeight(0);
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (onBottomStyle && autoLoadOnBottom && hasMore && !loadingBottom
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startBottom();
		}
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
