/*
 * Shows one article, loaded after the first window focus by a "getArtInfo" request keyed by the
 * "id" extra. The response fills the title, body and like count, and it enables the like button
 * only when "is_vote" is "0". If the article has photos, a ViewPager of PicFragment pages and a
 * circle indicator are built in code and added to the parent layout. Tapping the like button sends
 * "voteArt". On success the button is disabled and the locally held count goes up by one, so the
 * shown count changes without reloading.
 */
package com.obtenex.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.androidquery.util.AQUtility;
import com.viewpagerindicator.CirclePageIndicator;
import com.obtenex.android.adapter.MyFragmentAdapter;
import com.obtenex.android.fragment.PicFragment;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZixunActivity extends BaseActivity {
	private RelativeLayout parent;
	private MyViewPager pager;
	private CirclePageIndicator indicator;
	private Button zan;
	/**
	 * Like count taken from "good_num" on load and incremented locally after each successful vote.
	 */
	private int zans;
	private MyFragmentAdapter fAdapter;
	/**
	 * Pixel height of the photo pager, set in onCreate and used when the pager is built.
	 */
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("热点资讯");
		aQuery.id(R.id.right).visible()
				.background(R.drawable.share_back).clicked(this);
		parent = (RelativeLayout) findViewById(R.id.parent);
		zan = (Button) findViewById(R.id.zan);
		zan.setOnClickListener(this);		
		DisplayMetrics d = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(d);
		// Half the screen width, so the pager is a 2:1 strip; for example, 1080 px wide gives a
		// 540 px high pager.
		height = d.widthPixels / 2;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.zan) {
			voteArt();
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && is_first) {
			is_first = false;
			getArtInfo();
		}
	}

	/**
	 * Colors every character except the last with a fixed ARGB color. For "12赞" the span covers
	 * "12" and leaves "赞" uncolored. An empty string would give an end of -1 and make setSpan
	 * throw.
	 */
	private SpannableStringBuilder getString(String str) {
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(str);
		ForegroundColorSpan fcs = new ForegroundColorSpan(0xffef6366);
		style.setSpan(fcs, 0, str.length() - 1,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * Sends the like for this article with the stored token; a failure leaves the button and count
	 * as they were.
	 */
	private void voteArt() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "voteArt");
		params.put("show_loading", "");
		params.put("token", setting.getString("token", ""));
		params.put("id", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						// Disabling the button after the first success stops a second vote from
						// this screen.
						zan.setEnabled(false);
						zans++;
						zan.setText(getString(zans + "赞"));
					}

					@Override
					public void OnFail(int status) {
					  
					}
				});
	}

	private void getArtInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getArtInfo");
		params.put("token", setting.getString("token", ""));
		params.put("id", getIntent().getStringExtra("id"));
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {
					@Override
					public void OnSuccess(Object json) {
						try {
							// A response that is not a JSONObject is ignored, leaving the views
							// empty.
							if(json instanceof JSONObject){
								JSONObject json1=(JSONObject) json;
							aQuery.id(R.id.title_).text((json1.getString("title")));
							aQuery.id(R.id.content).text((json1.getString("content")));
							zan.setText(getString(json1.getString("good_num") + "赞"));
							zans = json1.getInt("good_num");
							String is_vote = json1.getString("is_vote");
							// Any "is_vote" value other than "0" disables the button.
							zan.setEnabled(is_vote.equals("0") ? true : false);
							JSONArray imgs = json1.getJSONArray("pics");
							// With an empty "pics" array no pager or indicator is created.
							if (imgs.length() > 0) {
								pager = new MyViewPager(ZixunActivity.this);
								pager.setId(1);
								// Keeps every page alive, so swiping back does not rebuild a
								// PicFragment.
								pager.setOffscreenPageLimit(imgs.length());
								RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										height);
								pager.setLayoutParams(layoutParam);
								ArrayList<Fragment> framents = new ArrayList<Fragment>();
								ArrayList<String> thumbs = new ArrayList<String>();
								// The full URL list is collected first because each PicFragment
								// receives the whole list plus its own index.
								for (int i = 0; i < imgs.length(); i++) {
									String pic = imgs.getString(i);
									thumbs.add(pic);
								}
								for (int i = 0; i < imgs.length(); i++) {
									String pic = imgs.getString(i);
									PicFragment pf = new PicFragment(pic, thumbs, i);
									framents.add(pf);
								}
								fAdapter = new MyFragmentAdapter(getSupportFragmentManager(),
										framents);
								pager.setAdapter(fAdapter);
								// The pager is added before the indicator so that, in the
								// RelativeLayout, the indicator is drawn above it at the bottom.
								parent.addView(pager);
								indicator = new CirclePageIndicator(ZixunActivity.this);
								RelativeLayout.LayoutParams layoutParam1 = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								layoutParam1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								layoutParam1.addRule(RelativeLayout.CENTER_HORIZONTAL);
								int padding = getResources().getDimensionPixelSize(
										R.dimen.indicator_padding);
								indicator.setPadding(padding, padding, padding, padding);
								indicator.setStrokeWidth(0f);
								indicator.setPageColor(getResources().getColor(
										R.color.rb_text_p_color));
								indicator.setFillColor(getResources().getColor(
										R.color.title_bar_bg));
								indicator.setLayoutParams(layoutParam1);
								parent.addView(indicator);
								// Binding to the pager lets the indicator read the page count from
								// the adapter already set on the pager.
								indicator.setViewPager(pager);
							}
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}
					@Override
					public void OnFail(int status) {
						
					}
				});
	}
}
