/*
 * Shows pictures full-screen in a frameless DialogFragment. Its ViewPager creates one ImageView
 * per page from the URL list in argument pics and opens at page index. Each ImageView loads its
 * picture through AQuery and closes the dialog when tapped, and pages leaving the pager's window
 * are removed again.
 */
package com.obtenex.android.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.obtenex.android.R;

import java.util.Arrays;
import java.util.List;

/**
 * Full-screen pictures: pages through the URLs in argument "pics" (an
 * ArrayList&lt;String&gt; or a String[]), opening at "index". Tapping a picture
 * closes it.
 */
public class MyViewPagerDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pic_dialog_layout, container, false);
		Bundle args = getArguments();
		List<String> list = args.getStringArrayList("pics");
		// The list form is tried first, and a String[] under the same key is wrapped by
		// Arrays.asList; when neither is present, asList gets null and throws.
		final List<String> pics = list != null ? list : Arrays.asList(args.getStringArray("pics"));
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pics.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(container.getContext());
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The two true flags are AQuery's memory-cache and file-cache switches.
				new AQuery(container).id(image).image(pics.get(position), true, true);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// A missing index reads as 0, the first page; ViewPager clamps values past the last page.
		pager.setCurrentItem(args.getInt("index"));
		return view;
	}
}
