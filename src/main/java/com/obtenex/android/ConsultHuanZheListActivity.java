/*
 * Hosts one of three order-list fragments in a single container, switched by three radio buttons,
 * with the add-number fragment shown first. Every click builds a new fragment transaction and
 * commits it at the end of onClick, so each switch swaps in a new fragment instance. The back
 * button finishes the activity.
 */
package com.obtenex.android;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortaren.fragment.AddNewPatientPlusSignFragment;
import com.tortaren.fragment.ConsultMessageFragment;
import com.tortaren.fragment.OrdNewPatientOrderFragment;

public class ConsultHuanZheListActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton left;
	private TextView title;
	private RadioButton consult;
	private RadioButton plusSign;
	private RadioButton order;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderlist);

		left = (ImageButton) findViewById(R.id.left);
		title = (TextView) findViewById(R.id.title);

		plusSign = (RadioButton) findViewById(R.id.activity_had_plusSign);
		consult = (RadioButton) findViewById(R.id.activity_had_consult);
		order = (RadioButton) findViewById(R.id.activity_had_order);
		
		left.setVisibility(View.VISIBLE);
		title.setText("我的订单");
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// replace keeps at most one fragment in the container, and onClick reuses the same
		// container id for all three tabs.
		ft.replace(R.id.activity_had_xhzfragment, new AddNewPatientPlusSignFragment());
		ft.commit();
		
		left.setOnClickListener(this);
		plusSign.setOnClickListener(this);
		consult.setOnClickListener(this);
		order.setOnClickListener(this);

	}
	/**
	 * The transaction is opened before the switch and committed after it, so the back-button case
	 * commits an empty transaction just before the activity finishes.
	 */
	@Override
	public void onClick(View v) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.activity_had_plusSign:
			ft.replace(R.id.activity_had_xhzfragment, new AddNewPatientPlusSignFragment());
			break;
		case R.id.activity_had_consult:
			ft.replace(R.id.activity_had_xhzfragment, new ConsultMessageFragment());
			break;
		case R.id.activity_had_order:
			ft.replace(R.id.activity_had_xhzfragment, new OrdNewPatientOrderFragment());
			break;
		}
		ft.commit();
	}

}
