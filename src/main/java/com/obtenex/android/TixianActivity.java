/*
 * Lets the user withdraw part of a balance to one of their bank cards. The balance arrives as the
 * "total" extra and caps the amount. The card list is fetched once, on the first window focus,
 * into items, and its first card is preselected. Choosing a card from the list dialog updates
 * d_bank_id; confirming parses the amount, checks it and posts it with that card id. If no cards
 * are on file, an alert that cannot be cancelled closes the page.
 */
package com.obtenex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.umeng.socialize.utils.Log;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现页面
 */
public class TixianActivity extends BaseActivity {
	private TextView bank_type, desc, getmoneytime;
	private EditText cashe;
	/**
	 * Filled only by myBankCardList and empty until that reply arrives, so the card dialog is
	 * skipped before then.
	 */
	private ArrayList<Item> items;
	/**
	 * "#.00" always writes two decimals and no leading zero: 12.5 becomes "12.50", and 0.5 becomes
	 * ".50".
	 */
	private DecimalFormat format;
	private double cash;
	private String d_bank_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("提现");
		aQuery.id(R.id.bank_select).clicked(this);
		aQuery.id(R.id.queding).clicked(this);

		bank_type = aQuery.id(R.id.bank_type).getTextView();
		desc = aQuery.id(R.id.desc).getTextView();
		cashe = aQuery.id(R.id.cash).getEditText();
		getmoneytime = aQuery.id(R.id.getmoney_time).getTextView();

		// The extra must be a numeric string, or Double.valueOf throws here.
		cashe.setHint("本次可提现" + getIntent().getStringExtra("total") + "元");
		cash = Double.valueOf(getIntent().getStringExtra("total"));
		items = new ArrayList<TixianActivity.Item>();
		format = new DecimalFormat("#.00");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bank_select) {// 选择银行卡
			if (items.size() > 0) {
				createSelect();
			}
		} else if (v.getId() == R.id.queding) {// 确定提现
			double c = 0;
			try {
				// Empty or non-numeric input throws here, and the method stops after showing a
				// toast.
				c = Double.parseDouble(cashe.getText().toString());
			} catch (Exception e) {
				Util.ShowToast(this, "请输入正确的提现金额！");
				return;
			}
			// An amount equal to the total passes: with a total of 100, 100 is sent as "100.00",
			// while 100.01 is refused.
			if (c > cash) {
				Util.ShowToast(this, "提现金额不能大于总金额！");
			} else {
				applyCash(format.format(c));
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Clearing is_first makes the load happen on the first focus only, not each time the
		// window regains focus.
		if (hasFocus && is_first) {
			is_first = false;
			myBankCardList();
		}
	}

	/**
	 * 创建select
	 */
	private void createSelect() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择提现银行卡");
		String[] data = new String[items.size()];
		// Labels are built in list order, so the dialog's which index maps straight back into
		// items.
		for (int i = 0; i < data.length; i++) {
			Item item = items.get(i);
			data[i] = item.bank_name + " " + item.bank_info;
		}
		builder.setItems(data, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Item item = items.get(which);
				bank_type.setText(item.bank_type);
				desc.setText(item.bank_name + " " + item.bank_info);
				d_bank_id = item.bank_id;
			}
		});
		builder.create().show();
	}

	/**
	 * 申请提现
	 */
	private void applyCash(String f) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "applyCash");
		// The card id is the one preselected from the first card, or the one picked later in the
		// dialog.
		params.put("d_bank_id", d_bank_id);
		params.put("cash", f);
		params.put("token", token);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						Log.e("申请结果", json + "");
						Util.ShowToast(TixianActivity.this, "申请提现成功");
						finish();
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}

	/**
	 * 创建弹窗
	 */
	private void createAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("您还没有绑定银行卡，请先绑定银行卡！");
		// The alert cannot be cancelled, so the only way out is the button, which finishes the
		// page.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * 获取银行卡信息
	 */
	private void myBankCardList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "myBankCardList");
		params.put("token", token);
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							if (json instanceof JSONObject) {
								JSONObject obj = (JSONObject) json;
								JSONArray arr = obj.getJSONArray("list");
								if (arr.length() > 0) {
									for (int i = 0; i < arr.length(); i++) {
										JSONObject jo = arr.getJSONObject(i);
										Item item = new Item();
										item.bank_info = jo
												.getString("bank_info");
										item.bank_name = jo
												.getString("bank_name");
										item.bank_id = jo.getString("id");
										item.bank_type = jo
												.getString("bank_type");
										items.add(item);

										// The first card is shown and selected by default.
										if (i == 0) {
											bank_type.setText(item.bank_type);
											desc.setText(item.bank_name + " "
													+ item.bank_info);
											d_bank_id = item.bank_id;
										}
									}
								} else {
									// An empty list means no card is bound, so the page is closed
									// through the alert.
									createAlert();
								}
							}
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}

	/**
	 * Holds one card row from the list reply, kept to fill the chooser and to send its id.
	 */
	private class Item {
		private String bank_info;
		private String bank_name;
		private String bank_id;
		private String bank_type;
	}
}
