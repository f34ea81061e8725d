/*
 * Shows the picture URLs passed in the intent extra imgs as a grid of fixed-height cells, three
 * per row, and opens the full-screen pager dialog on the tapped picture. initView sizes the cells
 * from the screen width, loads the list into the adapter and wires the item listener. The same
 * pictures list feeds the dialog, so a grid position maps directly to the dialog's index.
 */
package com.tortaren.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obtenex.android.BaseActivity;
import com.obtenex.android.R;
import com.obtenex.android.YiliaoApplication;
import com.obtenex.android.widget.MyViewPagerDialog;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class SeeViewPictureActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView gridview;
	private MyAdapter adapter;
	/**
	 * Cell height in pixels, computed in initView and applied through params to every cell.
	 */
	private int grid_height;
	private AbsListView.LayoutParams params;
	private FinalBitmap fb;
	private ImageButton imgBtn;
	/**
	 * URLs from the imgs extra; the grid items and the pager dialog both read this list in the
	 * same order.
	 */
	private ArrayList<String> pictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seeview_picture);
		initView();
	}

	private void initView() {
		gridview = (GridView) findViewById(R.id.activity_seepicture_gridview);
		imgBtn = (ImageButton) findViewById(R.id.left);
		imgBtn.setVisibility(View.VISIBLE);
		aQuery.id(R.id.left).clicked(this);
		aQuery.id(R.id.title).text("用户上传照片");
		adapter = new MyAdapter(this);
		gridview.setAdapter(adapter);
		fb = YiliaoApplication.getInstance().getBitmapConfig();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width minus seven margin units, split into three; for example a 1080 px screen with a 16
		// px margin gives (1080 - 112) / 3 = 322 px.
		grid_height = (dm.widthPixels - (getResources()
				.getDimensionPixelSize(R.dimen.default_margin_padding) * 7)) / 3;
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				grid_height);
		// The imgs extra must be present, because the loop below iterates the list directly.
		if (getIntent() != null) {
			pictures = getIntent()
					.getStringArrayListExtra("imgs");
		}

		adapter.clear();
		for (int i = 0; i < pictures.size(); i++) {
			Item item = new Item();
			item.pic = pictures.get(i);
			adapter.add(item);
		}
		adapter.notifyDataSetChanged();
		gridview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks, including those on the left button registered in initView, go only to the base
		// class handler.
		super.onClick(v);
	}

	private class Item {
		String pic;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		MyViewPagerDialog dialog = new MyViewPagerDialog();
		Bundle bundle = new Bundle();
		// position doubles as the dialog's start index because items were added in pictures order.
		bundle.putInt("index", position);
		bundle.putStringArrayList("pics", pictures);
		dialog.setArguments(bundle);
		dialog.show(ft, "dialog");
	}

	/**
	 * Grid adapter built with no layout resource; getView inflates grid_item_list itself and sizes
	 * each cell with params.
	 */
	class MyAdapter extends ArrayAdapter<Item> {
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused, and a new one is inflated only when none is offered.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.grid_item_list, parent, false);
			Item item = getItem(position);
			// Cells with an empty URL are returned without sizing or an image load.
			if (!TextUtils.isEmpty(item.pic)) {
				convertView.setLayoutParams(params);
				ImageView pic = (ImageView) convertView
						.findViewById(R.id.pic);
				fb.display(pic, getItem(position).pic);
			}
			return convertView;
		}
	}
}
