/*
 * Shows six record fragments for one patient in a paged view, with a tab indicator labelled from
 * titles. Each fragment gets the patient id and the requested start position from the intent. The
 * indicator then jumps to that position, so callers choose the opening tab with the "position"
 * extra, which defaults to 0.
 */
package com.obtenex.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.androidquery.AQuery;
import com.viewpagerindicator.TabPageIndicator;
import com.obtenex.android.adapter.MyTitleFragmentAdapter;
import com.obtenex.android.fragment.CeliangFragment;
import com.obtenex.android.fragment.JianKangDanganFragment;
import com.obtenex.android.fragment.JianchaFragment;
import com.obtenex.android.fragment.YiZuFragment;
import com.obtenex.android.fragment.YongyaoFragment;
import com.obtenex.android.fragment.YuyueFragment;
import com.obtenex.android.widget.MyViewPager;

import java.util.ArrayList;

public class HuanzheJiluActivity extends BaseActivity implements View.OnClickListener{
	private MyViewPager pager;
	private TabPageIndicator indicator;
	private MyTitleFragmentAdapter adapter;

	/**
	 * The order here must match the fragment list below, because the adapter pairs titles and
	 * fragments by index.
	 */
	private String[] titles = { "健康档案", "检查记录", "测量记录", "用药记录", "医嘱记录", "预约记录" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huanzhe_jilu_layout);

		aQuery.id(R.id.title).text(getIntent().getStringExtra("truename"));
		aQuery.id(R.id.left).visible().clicked(this);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (MyViewPager) findViewById(R.id.pager);

		String id = getIntent().getStringExtra("id");
		int position = getIntent().getIntExtra("position", 0);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new JianKangDanganFragment(id,position));
		fragments.add(new JianchaFragment(id,position));
		fragments.add(new CeliangFragment(id,position));
		fragments.add(new YongyaoFragment(id,position));
		fragments.add(new YiZuFragment(id,position));
		fragments.add(new YuyueFragment(id,position));

		adapter = new MyTitleFragmentAdapter(getSupportFragmentManager(), fragments, titles);
		pager.setAdapter(adapter);
		// A limit of six keeps all six pages alive once they are created.
		pager.setOffscreenPageLimit(titles.length);

		indicator.setViewPager(pager);
		indicator.setCurrentItem(position);
	}
}
