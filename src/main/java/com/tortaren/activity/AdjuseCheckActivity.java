/*
 * Shows a suggested-checks screen whose body is an AdjuseCheckFragment placed in the
 * activity_adjusecheck_fragment container. The fragment is created with "女" at startup. Whenever
 * the matching radio button is clicked, it is replaced with a new one built from "女" or "男". The
 * left button closes the screen.
 */
package com.tortaren.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortaren.fragment.AdjuseCheckFragment;
import com.obtenex.android.BaseActivity;
import com.obtenex.android.R;

public class AdjuseCheckActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton left;
	private TextView title;
	private RadioButton sexboy, sexgirl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adjusecheck);
		initView();
		left.setOnClickListener(this);
		sexgirl.setOnClickListener(this);
		sexboy.setOnClickListener(this);

	}

	private void initView() {
		left = (ImageButton) findViewById(R.id.left);
		left.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("建议检查项目");
		sexboy = (RadioButton) findViewById(R.id.activity_adjusecheck_sexboy);
		sexgirl = (RadioButton) findViewById(R.id.activity_adjusecheck_sexgirl);
		// The first fragment uses the same argument as the sexgirl button, so the screen opens in
		// that state before any click.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.activity_adjusecheck_fragment,
				AdjuseCheckFragment.getFragment("女"));
		fragmentTransaction.commit();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A transaction is begun for every click, but only the two radio cases add a replace; for
		// the left button and any other view it is committed with no operations.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.activity_adjusecheck_sexgirl:
			fragmentTransaction.replace(R.id.activity_adjusecheck_fragment,
					AdjuseCheckFragment.getFragment("女"));
			break;
		case R.id.activity_adjusecheck_sexboy:
			fragmentTransaction.replace(R.id.activity_adjusecheck_fragment,
					AdjuseCheckFragment.getFragment("男"));
			break;
		default:
			break;
		}
		fragmentTransaction.commit();

	}

}
