/*
 * Shows the picture URLs from the "pics" intent extra as one list row that holds a grid of
 * thumbnails, and opens a paging dialog on the picture that is tapped. onCreate sets up the list,
 * the shared FinalBitmap loader and the cell layout params. Only when the window first gains focus
 * does setData parse the extra and add the row. MyAdapter gives each row a GridAdapter, and
 * GridAdapter uses the fb and params that onCreate set earlier.
 */
package com.obtenex.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.widget.MyCustomListView;
import com.obtenex.android.widget.MyViewPagerDialog;
import com.obtenex.android.widget.NoScrollGridView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;

public class HistoryZiliaoActivity extends BaseActivity{
	private MyCustomListView list;
	private MyAdapter adapter;
	private TextView empty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_item_list);
		aQuery.id(R.id.title).text("患者病历");
		aQuery.id(R.id.left).visible().clicked(this);
		
		list = (MyCustomListView) findViewById(android.R.id.list);
		empty = (TextView) findViewById(R.id.empty);
		list.setCanRefresh(false);
		list.setCanLoadMore(false);
		list.setFooterDividerEnabled(true);
		
		adapter = new MyAdapter(this);
		
		list.setAdapter(adapter);
		
		fb=YiliaoApplication.getInstance().getBitmapConfig();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int margin = getResources().getDimensionPixelSize(R.dimen.default_margin_padding);
		// Cell height is a third of the screen width left after seven default margins; e.g. a
		// width of 1080 px and a margin of 20 px give (1080-140)/3 = 313 px.
		grid_height = (dm.widthPixels-margin*7)/3;
		// Applied to every grid cell view in GridAdapter.getView, so each cell is grid_height
		// tall.
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, grid_height);
	}
	
	private FinalBitmap fb;
	private int grid_height;
	private AbsListView.LayoutParams params;
	/**
	 * Puts every URL of the array into a single Item, so the list has at most one row. An empty
	 * array shows the empty text instead. Any parse failure is only logged and leaves the list
	 * blank.
	 */
	private void setData() {
		try {
			JSONArray arr = new JSONArray(getIntent().getStringExtra("pics"));
			if(arr.length()!=0){
				Item item = new Item();
				item.pictures = new ArrayList<String>();
				for(int i=0;i<arr.length();i++){
					item.pictures.add(arr.getString(i));
				}
				adapter.add(item);
			}else{
				list.setEmptyView(empty);
			}
		} catch (Exception e) {
			AQUtility.debug(e);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first comes from BaseActivity. Clearing it here makes setData run only on the first
		// focus gain, and not each time the window regains focus.
		if(hasFocus&&is_first){
			is_first = false;
			setData();
		}
	}
	
	private class MyAdapter extends ArrayAdapter<Item>{

		public MyAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.ziliao_item_list, null);
			}
			
			AQuery aq = aQuery.recycle(convertView);
			final Item item = getItem(position);
			
			NoScrollGridView pics = (NoScrollGridView) aq.id(R.id.pics).getView();
			// Each bind gives the grid a new adapter and click listener for this row's pictures,
			// so a recycled row view never keeps an earlier row's data.
			if (item.pictures.size()>0) {
				pics.setVisibility(View.VISIBLE);
				pics.setAdapter(new GridAdapter(item.pictures));
				pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
						for (String str:item.pictures) {
							Log.e("图片地址", str);
						}
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						MyViewPagerDialog dialog = new MyViewPagerDialog();
						Bundle bundle = new Bundle();
						// The dialog gets both the tapped index and the full URL list, so it can
						// open on that picture and page through the rest.
						bundle.putInt("index", pos);
						bundle.putStringArrayList("pics", item.pictures);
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
	
	private class Item{
		private ArrayList<String> pictures;
	}
	
	private class GridAdapter extends BaseAdapter {
		private ArrayList<String> pics;
		public GridAdapter(ArrayList<String> pics){
			this.pics = pics;
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero cells.
			return pics==null?0:pics.size();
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
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.grid_item_list, null);
			}
			// Set on every bind, including on recycled views, so each cell keeps the computed
			// height.
			convertView.setLayoutParams(params);
			ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
			fb.display(pic, (String) getItem(position));
			return convertView;
		}
	}

}
