/*
 * Runs a full-screen welcome slideshow in a DialogFragment and, when it ends, starts the next
 * activity and finishes the host activity. Pages are inflated from wel_img with pictures loaded by
 * AQuery, and only the last page listens for taps. A tap there and a cancel of the dialog (back
 * key) both go through goOn. goOn reads token from the setting preferences and opens LoginActivity
 * when it is empty, else MainActivity.
 */
package com.obtenex.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.obtenex.android.LoginActivity;
import com.obtenex.android.MainActivity;
import com.obtenex.android.R;

/**
 * First-start slideshow of the pictures in argument "pics" (String[]), from
 * "index". Tapping the last picture or going back ends it:
 * the app goes on as the splash screen would, to MainActivity when a token
 * is stored, else to LoginActivity, and the splash activity finishes.
 */
public class MyWelcomPagerDialog extends DialogFragment {

	/**
	 * Set by the first goOn, so a tap and a cancel cannot both start an activity.
	 */
	private boolean gone_on;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.welcom_dialog_layout, container, false);
		final String[] pics = getArguments().getStringArray("pics");
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pics.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				View page = inflater.inflate(R.layout.wel_img, container, false);
				new AQuery(page).id(R.id.img).image(pics[position], true, true);
				// With 3 pictures, only position 2 gets the listener; taps on earlier pages do
				// nothing.
				if (position == pics.length - 1) {
					page.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							goOn();
						}
					});
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(getArguments().getInt("index"));
		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		goOn();
	}

	private void goOn() {
		Activity activity = getActivity();
		// Does nothing once the fragment has no activity, for example when the host is already
		// gone.
		if (gone_on || activity == null)
			return;
		gone_on = true;
		String token = activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("token", "");
		Intent intent = new Intent();
		intent.setClass(activity, TextUtils.isEmpty(token) ? LoginActivity.class : MainActivity.class);
		activity.startActivity(intent);
		// dismissAllowingStateLoss does not throw if the activity has already saved its state,
		// where dismiss would.
		dismissAllowingStateLoss();
		activity.finish();
	}
}
