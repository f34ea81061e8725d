/*
 * Small replacement for the trinea common library's DropDownListView: a ListView
 * with a footer that loads more at the bottom (OnDropDownListener.onBottom(), on a
 * click on the footer or when it scrolls into view) and hides when there is no more.
 * The app sets it up one way only, so the setters of the list's options keep that
 * setup; it has no drop-down header: onDropDown() is never called.
 */
package cn.trinea.android.common.view;

import android.content.Context;
import android.view.Gravity;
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

	private static final String TEXT_MORE = "点击加载更多";
	private static final String TEXT_LOADING = "正在加载…";

	private OnDropDownListener onDropDownListener;
	private boolean hasMore = true;
	private boolean loadingBottom;
	private final LinearLayout footerContent;
	private final ProgressBar footerProgress;
	private final TextView footerText;

	public DropDownListView(Context context) {
		super(context);
		LinearLayout footerLayout = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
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
				startBottom();
			}
		});
		addFooterView(footerLayout, null, false);
		setOnScrollListener(this);
	}

	public void setOnDropDownListener(OnDropDownListener listener) {
		this.onDropDownListener = listener;
	}

	/** The footer is always there (its one caller passes true). */
	public void setOnBottomStyle(boolean onBottomStyle) {
	}

	/** The footer always loads when it comes into view (its one caller passes true). */
	public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
	}

	/** The footer always shows its progress bar while loading (its one caller passes true). */
	public void setShowFooterProgressBar(boolean showFooterProgressBar) {
	}

	/** The footer always hides when there is no more (its one caller passes false). */
	public void setShowFooterWhenNoMore(boolean showFooterWhenNoMore) {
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

	private void startBottom() {
		if (!hasMore || loadingBottom) {
			return;
		}
		loadingBottom = true;
		updateFooter();
		onDropDownListener.onBottom();
	}

	private void updateFooter() {
		footerContent.setVisibility(hasMore ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(loadingBottom ? View.VISIBLE : View.GONE);
		footerText.setText(loadingBottom ? TEXT_LOADING : TEXT_MORE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startBottom();
		}
	}
}
