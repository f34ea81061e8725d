/*
 * Hosts three radio buttons that each swap a different fragment into the fragment_had_xhzfragment
 * container. onCreateView puts the plus-sign fragment there first and registers this class as the
 * click listener for all three buttons. onClick then builds the fragment for the tapped button and
 * replaces the container's content in one transaction. Both methods use the activity's fragment
 * manager, not this fragment's child manager.
 */
package com.obtenex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.tortaren.fragment.AddNewPatientPlusSignFragment;
import com.tortaren.fragment.ConsultMessageFragment;
import com.tortaren.fragment.OrdNewPatientOrderFragment;
import com.obtenex.android.R;

/**
 * 旧患者
 */
public class JiuHuanZheFragment extends Fragment implements View.OnClickListener{

    // preorder 预约 consult 问诊
    private RadioButton plusSign, consult, order;

    /**
     * The public no-argument constructor lets the framework recreate the fragment.
     */
    public JiuHuanZheFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yzd_huanzhe, container,
                false);
        plusSign = (RadioButton) view.findViewById(R.id.fragment_had_plusSign);
        consult = (RadioButton) view.findViewById(R.id.fragment_had_consult);
        order = (RadioButton) view.findViewById(R.id.fragment_had_order);
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // The plus-sign screen is the content shown before any button is tapped.
        AddNewPatientPlusSignFragment orgFragment = new AddNewPatientPlusSignFragment();
        fragmentTransaction.replace(R.id.fragment_had_xhzfragment,
                orgFragment);
        fragmentTransaction.commit();
        plusSign.setOnClickListener(this);
        consult.setOnClickListener(this);
        order.setOnClickListener(this);

        return view;
    }
    /**
     * 监听器
     */
    @Override
    public void onClick(View v) {
        // Every click creates a new fragment instance, so tapping a tab again discards the state
        // of the one it replaces. A click on an unmatched id commits an empty transaction.
        FragmentManager fManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        switch (v.getId()) {
            case R.id.fragment_had_plusSign:
                AddNewPatientPlusSignFragment plusSignFragment = new AddNewPatientPlusSignFragment();
                fTransaction
                        .replace(R.id.fragment_had_xhzfragment, plusSignFragment);
                break;
            case R.id.fragment_had_consult:
                ConsultMessageFragment consultFragment = new ConsultMessageFragment();
                fTransaction.replace(R.id.fragment_had_xhzfragment,
                        consultFragment);
                break;
            case R.id.fragment_had_order:
                OrdNewPatientOrderFragment orderFragment = new OrdNewPatientOrderFragment();
                fTransaction.replace(R.id.fragment_had_xhzfragment,
                        orderFragment);
                break;
        }
        fTransaction.commit();
    }
}
