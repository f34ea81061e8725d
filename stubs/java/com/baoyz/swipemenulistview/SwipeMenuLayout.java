/*
 * Small replacement for the swipe-menu list library's SwipeMenuLayout:
 * one list row holding the adapter's content view above a hidden row of
 * menu buttons on the right. Swiping the content left reveals the buttons;
 * a click on a button reaches the list's OnMenuItemClickListener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class SwipeMenuLayout extends FrameLayout {
	private static final int ANIM_DURATION = 200;

	private final SwipeMenuListView listView;
	private final LinearLayout menuView;
	private View contentView;
	private int menuWidth;
	private int position;
	private boolean open;

	public SwipeMenuLayout(View contentView, SwipeMenu menu, SwipeMenuListView listView) {
		super(contentView.getContext());
		this.listView = listView;
		Context context = getContext();
		menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			menuView.addView(createItemView(context, items.get(i), i));
			menuWidth += items.get(i).getWidth();
		}
		menuView.setVisibility(View.GONE);
		addView(menuView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		setContentView(contentView);
	}

	private View createItemView(Context context, SwipeMenuItem item, final int index) {
		ImageView v = new ImageView(context);
		v.setScaleType(ImageView.ScaleType.CENTER);
		v.setImageDrawable(item.getIcon());
		v.setBackgroundDrawable(item.getBackground());
		v.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
				ViewGroup.LayoutParams.MATCH_PARENT));
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (open) {
					listView.onMenuItemClick(SwipeMenuLayout.this, index);
				}
			}
		});
		return v;
	}

	/** Puts (or replaces) the adapter's row view; a reused row starts closed. */
	void setContentView(View view) {
		if (view != contentView) {
			if (contentView != null) {
				removeView(contentView);
			}
			contentView = view;
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp != null && lp.height >= 0) {
				height = lp.height;
			}
			addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		closeMenu();
	}

	View getContentView() {
		return contentView;
	}

	/** The adapter position of the row shown. */
	int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	boolean isOpen() {
		return open;
	}

	/** Follows a finger that moved dx pixels since it went down. */
	void swipe(int dx) {
		int x = (open ? -menuWidth : 0) + dx;
		if (x > 0) {
			x = 0;
		} else if (x < -menuWidth) {
			x = -menuWidth;
		}
		menuView.setVisibility(View.VISIBLE);
		contentView.animate().cancel();
		contentView.setTranslationX(x);
	}

	/** Opens the menu if the content was swiped past half the menu's width, else closes it. */
	void endSwipe() {
		if (-contentView.getTranslationX() > menuWidth / 2f) {
			smoothOpenMenu();
		} else {
			smoothCloseMenu();
		}
	}

	void smoothOpenMenu() {
		open = true;
		menuView.setVisibility(View.VISIBLE);
		contentView.animate().cancel();
		contentView.animate().translationX(-menuWidth).setDuration(ANIM_DURATION);
		listView.onMenuOpened(this);
	}

	public void smoothCloseMenu() {
		open = false;
		contentView.animate().cancel();
		contentView.animate().translationX(0).setDuration(ANIM_DURATION)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						if (!open) {
							menuView.setVisibility(View.GONE);
						}
					}
				});
	}

	void closeMenu() {
		open = false;
		contentView.animate().cancel();
		contentView.setTranslationX(0);
		menuView.setVisibility(View.GONE);
	}
}
