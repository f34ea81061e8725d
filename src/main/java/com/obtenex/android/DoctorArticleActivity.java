/*
 * Shows a doctor's articles in a paged list beneath a zoomable header that holds a screen-scaled
 * drawable plus the doctor's photo, name and affiliation. onCreate builds the views and sizes, and
 * the first gain of window focus calls myZoonArts for page 1. Each time the list reaches its
 * bottom, onBottom advances page and calls it again. Each reply refills the header, decides
 * whether more pages remain, and turns every list entry into an Item appended to MyAdapter. Each
 * row shows its pictures through a GridAdapter whose cells share one height, and tapping a picture
 * opens a pager dialog at that picture.
 */
package com.obtenex.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.view.DropDownListView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyViewPagerDialog;
import com.obtenex.android.widget.NoScrollGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/** 名医文章 */
public class DoctorArticleActivity extends BaseActivity implements DropDownListView.OnDropDownListener{
	/**
	 * 1-based page number sent to the server; only onBottom advances it.
	 */
	private int page = 1;
	private PullToZoomListViewEx list;
	private DropDownListView listview;
	private MyAdapter adapter;
	private FinalBitmap fb;
	private int grid_height;
	/**
	 * One LayoutParams object shared by every grid cell, giving each cell the height grid_height.
	 */
	private AbsListView.LayoutParams params;
	private CircleImageView iv_user_head;
	private TextView tv_user_name;
	/**
	 * True until the first reply is handled: that reply clears the adapter before adding, and
	 * later requests add the show_loading key.
	 */
	private boolean is_refresh = true;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_article_layout);
		
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text(getIntent().getStringExtra("truename"));
		
		list = (PullToZoomListViewEx) findViewById(R.id.list);
		View profile_header_view = getLayoutInflater().inflate(R.layout.profile_head_view, null);
		View profile_zoom_view = getLayoutInflater().inflate(R.layout.profile_zoom_view, null);
		iv_user_head = (CircleImageView) profile_header_view.findViewById(R.id.iv_user_head);
		tv_user_name = (TextView) profile_header_view.findViewById(R.id.tv_user_name);
		
		//设置bitmap的宽高缩放比例
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		//获取原始图片
		Bitmap bitmap1 = null;
		// The first decode only reads the drawable's pixel size into options.outWidth and
		// outHeight without keeping pixels, so the scale factors can be worked out before the real
		// decode.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bitmap1 = BitmapFactory.decodeResource(getResources(),R.drawable.yisheng_01,options);
		Matrix m = new Matrix();
		int width = dm.widthPixels;
		// The header keeps a 5:3 width-to-height ratio: a 1080-pixel-wide screen gives a height of
		// 648, the same size passed to setHeaderViewSize below.
		int height = (width*3)/5;
		// Separate x and y factors stretch the drawable to exactly width by height; e.g. a 720 by
		// 400 image gets sx 1.5 and sy 1.62.
		float sx = ((float)width)/options.outWidth;
		float sy = ((float)height)/options.outHeight;
		m.postScale(sx,sy); //长和宽放大缩小的比例，可以自己调节
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDither = true;
		bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.yisheng_01, options);
		// The scaled copy is what gets shown, so the decoded original is recycled right after.
		Bitmap temp = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), m, true);
		bitmap1.recycle();
		((ImageView) profile_zoom_view).setImageBitmap(temp);
		
		list.setHeaderView(profile_header_view);
		list.setZoomView(profile_zoom_view);
		list.setHeaderViewSize(dm.widthPixels,dm.widthPixels*3/5);
		// The zoom list wraps a DropDownListView, set to load automatically at the bottom, show a
		// footer progress bar while loading, hide the footer once no pages remain, and report
		// bottom events to this activity.
		listview = list.getListview();
		listview.setOnBottomStyle(true);
		listview.setAutoLoadOnBottom(true);
		listview.setShowFooterProgressBar(true);
		listview.setShowFooterWhenNoMore(false);
		listview.setOnDropDownListener(this);

		adapter = new MyAdapter(this);
		list.setAdapter(adapter);
		
		fb = YiliaoApplication.getInstance().getBitmapConfig();
		int default_margin_padding = getResources().getDimensionPixelSize(R.dimen.default_margin_padding);
		// Three picture columns fit the screen width after seven margins are removed; e.g. width
		// 1080 and margin 20 give (1080-140)/3 = 313 pixels per cell.
		grid_height = (dm.widthPixels-default_margin_padding*7)/3;
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, grid_height);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first load waits for the first time the window gains focus; is_first is cleared at
		// once so later focus changes do not reload.
		if (hasFocus) {
			if(is_first){
				is_first = false;
				myZoonArts();
			}
		}
	}
	
	/**
	 * Styles the two-line header text: from the first space up to the first newline it is drawn at
	 * 0.8 size, and from that newline to the end in light blue; e.g. "Name Title\nHospital Dept"
	 * shrinks " Title" and colours "\nHospital Dept". The string must hold a space before a
	 * newline, or setSpan gets an index of -1 and throws.
	 */
	private SpannableStringBuilder getString(String str){
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(str);
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f); 
		style.setSpan(sizeSpan, str.indexOf(" "), str.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFABE1FD);
		style.setSpan(colorSpan, str.indexOf("\n"), str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
	
	/**
	 * Requests one page of the doctor's articles using the token, the doctor_id from the launching
	 * intent, and the current page.
	 */
	private void myZoonArts(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "zoonArts");
		params.put("token", token);
		params.put("doctor_id", getIntent().getStringExtra("doctor_id"));
		params.put("page", String.valueOf(page));
		if(!is_refresh){
			params.put("show_loading", "");
		}
		DataListener.getDataFromUrl(DoctorArticleActivity.this, params, aQuery, new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object json) {
				if(json instanceof JSONObject){
					try {
						JSONObject obj = (JSONObject) json;
						aQuery.id(iv_user_head).image(obj.getString("dt_pic"),true,true);
						
						// Name and job go on the first line and company and department on the
						// second, giving getString the space and newline it depends on.
						tv_user_name.setText(getString(obj.getString("dt_name")+" "+obj.getString("job_pos")+"\n"+
								obj.getString("company")+" "+obj.getString("department")));
						
						JSONArray arr = obj.getJSONArray("list");
						int page_count = obj.getInt("page_count");
						int pagesize = obj.getInt("pagesize");
						int add_count = arr.length();
						// No pages remain when this page's capacity covers all entries up to this
						// one: with pagesize 10 and page_count 3, page 3 returning 4 entries gives
						// 30 >= 24, so the end is reached, while page 2 returning 10 gives 20 >=
						// 30, false. onBottomComplete is called either way to end the current
						// bottom load.
						if(page*pagesize>=(page_count-1)*pagesize+add_count){
							listview.setHasMore(false);
							listview.onBottomComplete();
						}else{
							listview.setHasMore(true);
							listview.onBottomComplete();
						}
						
						if(is_refresh){
							is_refresh = false;
							adapter.clear();
						}
						
						for (int i = 0; i < add_count; i++) {
							JSONObject jo = arr.getJSONObject(i);
							Item item = new Item();
							item.addtime = jo.getString("addtime");
							item.content = jo.getString("content");
							item.pics = new ArrayList<String>();
							JSONArray pic = jo.getJSONArray("pics");
							for (int j = 0; j < pic.length(); j++) {
								item.pics.add(pic.getString(j));
							}
							adapter.add(item);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						AQUtility.debug(e);
					}
				}
			}
			
			@Override
			public void OnFail(int code) {
			}
		});
	}
	
	/**
	 * Holds the loaded Items; resource id 0 is passed because getView inflates its own row layout.
	 */
	private class MyAdapter extends ArrayAdapter<Item>{
		
		public MyAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.doctor_article_list_item, null);
			}
			// recycle points the shared AQuery at this row so the following id lookups resolve
			// inside convertView.
			AQuery aq = aQuery.recycle(convertView);
			final Item item = getItem(position);
			aq.id(R.id.desc).text(item.content);
			aq.id(R.id.addtime).text(item.addtime);
			NoScrollGridView pics = (NoScrollGridView) aq.id(R.id.pics).getView();
			if(item.pics.size()>0){
				pics.setVisibility(View.VISIBLE);
				// A new GridAdapter is set on every bind, so a recycled row never keeps another
				// item's pictures; rows without pictures hide the grid.
				pics.setAdapter(new GridAdapter(item.pics));
				pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
						// The clicked item's picture list is copied into a String array and passed
						// with the tapped position as index, so the dialog opens on that picture.
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						MyViewPagerDialog dialog = new MyViewPagerDialog();
						Bundle bundle = new Bundle();
						bundle.putInt("index",pos);
						String[] pics = new String[item.pics.size()];
						for (int i = 0; i < pics.length; i++) {
							pics[i] = item.pics.get(i);
						}
						bundle.putStringArray("pics",pics);
						dialog.setArguments(bundle);
						dialog.show(ft, "dialog");
					}
				});
			}else{
				pics.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * One article as parsed from a reply: its time and content strings and its picture URLs in
	 * reply order.
	 */
	private class Item{
		private String addtime;
		private String content;
		private ArrayList<String> pics;
	}

	@Override
	public void onDropDown() {
	}
	
	@Override
	public void onBottom() {
		// Advances to the next page before requesting it; the reply appends its entries and
		// updates whether more remain.
		page++;
		myZoonArts();
	}
	
	/**
	 * Serves one item's picture URLs to its grid, one cell per URL.
	 */
	private class GridAdapter extends BaseAdapter {
		private ArrayList<String> pics;

		public GridAdapter(ArrayList<String> pics) {
			this.pics = pics;
		}

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.grid_item_list, null);
			}
			// Every cell gets the shared params, so its height is grid_height whatever the
			// inflated layout says.
			convertView.setLayoutParams(params);
			ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
			// The FinalBitmap from the application's bitmap config loads the URL into the cell's
			// image.
			fb.display(pic, (String) getItem(position));
			return convertView;
		}
	}
}
