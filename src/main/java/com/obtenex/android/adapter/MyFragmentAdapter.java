/*
 * Serves ViewPager pages from a list of fragments; as a state adapter it may destroy off-screen
 * pages while keeping their saved state.
 */
package com.obtenex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的 Fragment 适配器（每次刷新都会传入新的 Fragment 列表）
 */
public class MyFragmentAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> list;

	public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		// Holds the caller's list reference, so the count and the pages follow that list as it
		// stands when queried.
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
