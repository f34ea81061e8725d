/*
 * Screen for recommending a patient to a colleague. A fragment in the layout lets the user pick
 * the doctor. The title bar's "推荐" button hands the patient id from the launching intent to that
 * fragment.
 */
package com.obtenex.android;

import android.os.Bundle;
import android.view.View;

import com.obtenex.android.fragment.TuijianFragment;

/**
 * 推荐患者给同行：选择医生后点“推荐”
 */
public class TuijianActivity extends BaseActivity {

	private TuijianFragment tuijian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuijian_layout);
		aQuery.id(R.id.title).text("推荐患者");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.right).visible().text("推荐").clicked(this);
		// The fragment is declared in the layout, so it already exists once setContentView
		// returns.
		tuijian = (TuijianFragment) getSupportFragmentManager()
				.findFragmentById(R.id.tuijian);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.right) {
			// The fragment's onClick receives the patient id that the launcher passed as "id".
			tuijian.onClick(getIntent().getStringExtra("id"));
		}
	}
}
