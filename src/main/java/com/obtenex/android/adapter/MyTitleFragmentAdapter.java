/*
 * Adds tab titles to the fragment adapter; titles[i] labels page i, so the array needs an entry
 * for every fragment or getPageTitle throws.
 */
package com.obtenex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 带标题的 ViewPager Fragment 适配器（配合 TabPageIndicator）
 */
public class MyTitleFragmentAdapter extends MyFragmentAdapter {

	private String[] titles;

	public MyTitleFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list, String[] titles) {
		super(fm, list);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
