/*
 * Supplies a bare TextView as its whole view, with no layout, data or listeners.
 */
package com.obtenex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class JiluFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return new TextView(getActivity());
	}
	
}
