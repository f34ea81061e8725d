/*
 * Shows one patient's measured data in four sub-views. Each view is a child fragment that fills
 * the same container, R.id.fragment_celiang_fragment. Four clickable ids are registered with this
 * fragment, and onClick swaps in the child that matches the tapped id. XinqingFragment is shown
 * first. Every child gets the same "mid" that this fragment read from its own arguments.
 */
package com.tortaren.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.tortaren.fragment.celiangdata.ShuiMianFragment;
import com.tortaren.fragment.celiangdata.TiWenFragment;
import com.tortaren.fragment.celiangdata.XinqingFragment;
import com.tortaren.fragment.celiangdata.YunDongFragment;
import com.obtenex.android.R;
import com.obtenex.android.fragment.BaseFragment;

public class MeasuredDataFragment extends BaseFragment {
    /**
     * Patient id passed on unchanged to each child's getFragment.
     */
    String mid;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_celiang, container, false);
        mid = getArguments().getString("mid");
        return view;
    }

    public static BaseFragment getFragment(String mid){
        BaseFragment fragment = new MeasuredDataFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mid",mid);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment as the click listener, so taps on the four ids reach onClick
        // below.
        aQuery.id(R.id.fragment_celiang_xinqingData).clicked(this);
        aQuery.id(R.id.fragment_celiang_tiwenData).clicked(this);
        aQuery.id(R.id.fragment_celiang_yundongData).clicked(this);
        aQuery.id(R.id.fragment_celiang_shuimianData).clicked(this);
        // Puts the first child in the container as soon as the view exists, so it is never empty.
        FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fragment_celiang_fragment,XinqingFragment.getFragment(mid));
        beginTransaction.commit();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The transaction is opened before the switch; an id that matches no case commits it with
        // no change.
        FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (v.getId()){
            case R.id.fragment_celiang_xinqingData:
                beginTransaction.replace(R.id.fragment_celiang_fragment, XinqingFragment.getFragment(mid));
                break;
            case R.id.fragment_celiang_tiwenData:
                beginTransaction.replace(R.id.fragment_celiang_fragment,TiWenFragment.getFragment(mid));
                break;
            case R.id.fragment_celiang_yundongData:
                beginTransaction.replace(R.id.fragment_celiang_fragment,YunDongFragment.getFragment(mid));
                break;
            case R.id.fragment_celiang_shuimianData:
                beginTransaction.replace(R.id.fragment_celiang_fragment,ShuiMianFragment.getFragment(mid));
                break;
        }
        // Replacing the container's content removes whichever child was shown before.
        beginTransaction.commit();
    }
}
