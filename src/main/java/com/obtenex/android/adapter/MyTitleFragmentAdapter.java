package com.obtenex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 带标题的 ViewPager Fragment 适配器（配合 TabPageIndicator）
 */
public class MyTitleFragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> list;
	private String[] titles;

	public MyTitleFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list, String[] titles) {
		super(fm);
		this.list = list;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
