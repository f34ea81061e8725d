/*
 * Hosts an area with three buttons that swap the fragment shown in the xinhuanzhe_fragment_main
 * container. onCreateView puts NewPatientPlusSignFragment there by default, onActivityCreated
 * wires the buttons, and onClick replaces the container's content with the fragment for the tapped
 * button.
 */
package com.obtenex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.obtenex.android.MessageFragment;
import com.obtenex.android.R;

public class XinHuanZheQingQiuFragment extends BaseFragment implements View.OnClickListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// commit runs asynchronously, so this replace takes effect after the method has returned
		// the layout that holds the container.
		FragmentTransaction trans =getActivity().getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.xinhuanzhe_fragment_main, new NewPatientPlusSignFragment());
		trans.commit();
		return inflater.inflate(R.layout.xinhuanzheqingqiu_fragment, container, false);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		aQuery.id(R.id.plus_sign).clicked(this);
		aQuery.id(R.id.consult).clicked(this);
		aQuery.id(R.id.order).clicked(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// A fresh transaction is made per click. An id outside the three cases still commits it
		// with no operations, which leaves the current child in place.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		switch (view.getId()) {
		case R.id.plus_sign:{
			transaction.replace(R.id.xinhuanzhe_fragment_main, new NewPatientPlusSignFragment());
			break;
		}
		case R.id.consult:{
			transaction.replace(R.id.xinhuanzhe_fragment_main, new MessageFragment());
			break;
		}
		case R.id.order:{
			transaction.replace(R.id.xinhuanzhe_fragment_main, new NewPatientOrderFragment());
			break;
		}
		}
		transaction.commit();
	}

}
