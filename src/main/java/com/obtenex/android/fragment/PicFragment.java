/*
 * Shows one picture, and tapping it opens MyViewPagerDialog over the whole picture list, starting
 * at index. The values are kept in the argument Bundle, so a fragment rebuilt through the
 * no-argument constructor can restore them.
 */
package com.obtenex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtenex.android.R;
import com.obtenex.android.widget.MyViewPagerDialog;

import java.util.ArrayList;

public class PicFragment extends BaseFragment {
	
	private ArrayList<String> pics;
	private int index;
	private String pic;

	/**
	 * With this constructor, the fields are filled from the saved arguments in onCreateView.
	 */
	public PicFragment() {
	}

	public PicFragment(String pic,ArrayList<String> pics, int index) {
		this.pic =pic;
		this.pics = pics;
		this.index = index;
		Bundle args = new Bundle();
		args.putString("pic", pic);
		args.putStringArrayList("pics", pics);
		args.putInt("index", index);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reading from the arguments serves both constructors.
		pic = getArguments().getString("pic");
		pics = getArguments().getStringArrayList("pics");
		index = getArguments().getInt("index");
		return inflater.inflate(R.layout.img_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aQuery.id(R.id.img).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				MyViewPagerDialog dialog = new MyViewPagerDialog();
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				bundle.putStringArrayList("pics", pics);
				dialog.setArguments(bundle);
				// The dialog is attached to the child fragment manager under the tag "dialog".
				dialog.show(ft,"dialog");
			}
		}).image(pic, true, true);
	}
}
