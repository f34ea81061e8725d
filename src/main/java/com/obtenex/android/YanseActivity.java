/*
 * Offers a grid of color swatches and returns the picked one to the caller. Each swatch pairs an
 * entry of yanse_colors with the entry at the same index of yanse_bgs. Tapping a cell puts both
 * colors and the cell's position into the result intent with RESULT_OK, then closes the screen.
 */
package com.obtenex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.androidquery.AQuery;

public class YanseActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private GridView list;
	private MyAdapter adapter;
	private int[] colors, backgroud_colors;
	private AbsListView.LayoutParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yanse_layout);
		aQuery.id(R.id.title).text("事项颜色设置");
		aQuery.id(R.id.left).visible().clicked(this);
		list = (GridView) findViewById(R.id.list);
		adapter = new MyAdapter(this);
		colors = getResources().getIntArray(R.array.yanse_colors);
		// This array is read in parallel with colors, so yanse_bgs needs at least as many entries
		// as yanse_colors or the loop below throws.
		backgroud_colors = getResources().getIntArray(R.array.yanse_bgs);
		for (int i = 0; i < colors.length; i++) {
			Item item = new Item();
			item.color = colors[i];
			item.bg_color = backgroud_colors[i];
			adapter.add(item);
		}
		list.setAdapter(adapter);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int margin = getResources().getDimensionPixelSize(R.dimen.default_margin_padding);
		int width = getResources().getDimensionPixelSize(R.dimen.drop_down_list_footer_button_margin_left);
		// Splits the screen width, less two margins and four gaps, into five parts. For example,
		// 1080 px with a 30 px margin and 15 px gaps gives (1080 - 60 - 60) / 5 = 192 px of cell
		// height.
		int height = (dm.widthPixels - 2 * margin - 4 * width) / 5;
		// Built after setAdapter, but the grid asks for cells only during layout, which happens
		// after onCreate returns.
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		list.setOnItemClickListener(this);
	}

	private class Item {
		private int color, bg_color;
	}

	private class MyAdapter extends ArrayAdapter<Item> {
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.yanse_list_item, null);
			}
			AQuery aq = aQuery.recycle(v);
			Item item = getItem(position);
			// Every cell, whether recycled or new, gets the shared params, so all rows have the
			// height computed in onCreate.
			v.setLayoutParams(params);
			aq.id(R.id.item).backgroundColor(item.color);
			return v;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		data.putExtra("color", adapter.getItem(position).color);
		data.putExtra("bg_color", adapter.getItem(position).bg_color);
		// The grid position is also the index into both color arrays.
		data.putExtra("index", position);
		setResult(RESULT_OK, data);
		finish();
	}
}
