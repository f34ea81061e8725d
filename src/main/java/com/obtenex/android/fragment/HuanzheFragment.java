package com.obtenex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.obtenex.android.R;

/**
 * 首页“患者”标签：我的患者（SearchItemList）、新患者请求、旧患者
 */
public class HuanzheFragment extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener {

	private View frame, fragment_main;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.huanzhe_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// SearchItemList 单独放在 frame 中，切换时只显示/隐藏
		frame = view.findViewById(R.id.frame);
		fragment_main = view.findViewById(R.id.fragment_main);
		((RadioButton) view.findViewById(R.id.all)).setOnCheckedChangeListener(this);
		((RadioButton) view.findViewById(R.id.huanzhe_xin)).setOnCheckedChangeListener(this);
		((RadioButton) view.findViewById(R.id.huanzhe_jiu)).setOnCheckedChangeListener(this);
		FragmentManager fm = getChildFragmentManager();
		// After recreation the child manager restores the existing fragment into frame; adding
		// only when none is found avoids stacking a second instance.
		if (fm.findFragmentById(R.id.frame) == null) {
			fm.beginTransaction().add(R.id.frame, new SearchItemList()).commit();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one button also fires this for the button being unchecked; returning early
		// leaves only the newly checked button to act.
		if (!isChecked) {
			return;
		}
		switch (buttonView.getId()) {
		case R.id.all:
			frame.setVisibility(View.VISIBLE);
			fragment_main.setVisibility(View.GONE);
			break;
		case R.id.huanzhe_xin:
			// replace discards the previous occupant, so each selection of these two tabs builds a
			// new fragment.
			getChildFragmentManager().beginTransaction()
					.replace(R.id.fragment_main, new XinHuanZheQingQiuFragment()).commit();
			frame.setVisibility(View.GONE);
			fragment_main.setVisibility(View.VISIBLE);
			break;
		case R.id.huanzhe_jiu:
			getChildFragmentManager().beginTransaction()
					.replace(R.id.fragment_main, new JiuHuanZheFragment()).commit();
			frame.setVisibility(View.GONE);
			fragment_main.setVisibility(View.VISIBLE);
			break;
		}
	}
}
