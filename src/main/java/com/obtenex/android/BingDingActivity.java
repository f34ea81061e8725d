/*
 * Adds or edits a bank card for the account. The form takes the holder's name, the issuing bank,
 * the card number and a phone number. When the "update" extra is true the form is prefilled from
 * the extras and the title changes to editing. The bank list is fetched on demand and shown in a
 * chooser that sets bank_id. On "wancheng" the fields are validated, then either addBankCard or
 * updateBankCard posts the form; on success it returns RESULT_OK to the caller and closes.
 */
package com.obtenex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BingDingActivity extends BaseActivity {
	private TextView type;
	private EditText name, num, tel;
	/**
	 * Filled by getBankList in the same order as the names shown in the chooser. The chooser's
	 * position is used as an index into this list.
	 */
	private ArrayList<Bank> banks;
	/**
	 * The selected bank's id. Validation requires it, and in update mode it comes from the extras,
	 * so a bank need not be chosen again.
	 */
	private String bank_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bangding_layout);
		aQuery.id(R.id.title).text("绑定银行卡");
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.sm1).clicked(this);
		aQuery.id(R.id.sm2).clicked(this);
		aQuery.id(R.id.type_select).clicked(this);
		aQuery.id(R.id.wancheng).clicked(this);
		type = aQuery.id(R.id.type).getTextView();
		name = aQuery.id(R.id.name).getEditText();
		num = aQuery.id(R.id.num).getEditText();
		tel = aQuery.id(R.id.tel).getEditText();

		banks = new ArrayList<Bank>();

		updateCheck();
	}

	private void updateCheck() {
		if (getIntent().getBooleanExtra("update", false)) {
			type.setText(getIntent().getStringExtra("bank_name"));
			name.setText(getIntent().getStringExtra("bank_username"));
			num.setText(getIntent().getStringExtra("bank_account"));
			tel.setText(getIntent().getStringExtra("bank_bind_mobile"));
			bank_id = getIntent().getStringExtra("bank_id");
			aQuery.id(R.id.title).text("修改银行卡");
		}
	}

	// 查询开卡银行
	private void getBankList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getBankList");
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object result) {
						try {
							// Results other than a JSONObject are ignored, and no chooser appears.
							if (result instanceof JSONObject) {
								final JSONObject object = (JSONObject) result;
								JSONArray array = object.getJSONArray("list");
								String[] items = new String[array.length()];
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									Bank b = new Bank();
									b.id = obj.getString("id");
									b.name = obj.getString("name");
									// Each bank's name goes into the chooser items at the same
									// index as the Bank added to banks.
									items[i] = obj.getString("name");
									banks.add(b);
								}
								createAlert(items);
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

	// 添加银行卡
	private void addBankCard() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("a", "addBankCard");
		parmas.put("token", token);
		// Sends bank_id, the chosen bank, plus the typed fields. The card type is always the fixed
		// value "储蓄卡".
		parmas.put("bank_id", bank_id);
		parmas.put("bank_account", num.getText().toString());
		parmas.put("bank_username", name.getText().toString());
		parmas.put("bank_bind_mobile", tel.getText().toString());
		parmas.put("bank_type", "储蓄卡");
		DataListener.getDataFromUrl(this, parmas, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object result) {
						Util.ShowToast(BingDingActivity.this, "绑定银行卡成功！");
						// The result intent carries no data, only RESULT_OK for the starting
						// activity.
						Intent data = new Intent();
						setResult(RESULT_OK, data);
						finish();
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}

	// 编辑银行卡
	private void updateBankCard() {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("a", "updateBankCard");
		parmas.put("token", token);
		parmas.put("bank_id", bank_id);
		// "id" from the extras names the card record being edited, separate from bank_id, which
		// names the bank.
		parmas.put("id", getIntent().getStringExtra("id"));
		parmas.put("bank_account", num.getText().toString());
		parmas.put("bank_username", name.getText().toString());
		parmas.put("bank_bind_mobile", tel.getText().toString());
		parmas.put("bank_type", "储蓄卡");
		DataListener.getDataFromUrl(this, parmas, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object result) {
						Util.ShowToast(BingDingActivity.this, "修改银行卡成功！");
						Intent data = new Intent();
						setResult(RESULT_OK, data);
						finish();
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}

	// 创建开卡银行选择窗口
	private void createAlert(String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择开卡银行");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				type.setText(banks.get(which).name);
				bank_id = banks.get(which).id;
			}
		});
		builder.create().show();
	}

	/**
	 * Colors the first five characters and enlarges them 1.2 times. In both callers these five
	 * characters are the heading before the first newline.
	 */
	private SpannableStringBuilder getString(String content) {
		SpannableStringBuilder string = new SpannableStringBuilder();
		string.append(content);
		ForegroundColorSpan span = new ForegroundColorSpan(getResources()
				.getColor(R.color.text_normal_color));
		RelativeSizeSpan span1 = new RelativeSizeSpan(1.2f);
		string.setSpan(span, 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		string.setSpan(span1, 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return string;
	}

	/**
	 * Overload of createAlert taking one string: it shows a text explanation dialog, while the
	 * array version is the bank chooser. Its width is the screen width minus the default margin on
	 * both sides.
	 */
	private void createAlert(String content) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.sm1_layout);
		dialog.findViewById(R.id.zd).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		TextView text = (TextView) dialog.findViewById(R.id.content);
		text.setText(getString(content));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dimension = getResources().getDimensionPixelSize(
				R.dimen.default_margin_padding);
		params.width = dm.widthPixels - dimension * 2;
		window.setAttributes(params);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.sm1) {
			createAlert("持卡人签名\n为了您的账户资金安全，只能绑定持卡人本人的银行卡。\n获取更多帮助，请致电：400-000-0000");
		} else if (v.getId() == R.id.sm2) {
			createAlert("手机号说明\n为了您的账户资金安全，只能绑定持卡人本人的银行卡。\n获取更多帮助，请致电：400-000-0000");
		} else if (v.getId() == R.id.type_select) {
			getBankList();
		} else if (v.getId() == R.id.wancheng) {
			// Checks run in order: name, bank, card number, phone. Only the first missing field is
			// reported.
			if (TextUtils.isEmpty(name.getText().toString())) {
				Util.ShowToast(this, "请填写持卡人真实姓名！");
			} else if (TextUtils.isEmpty(bank_id)) {
				Util.ShowToast(this, "请选择开卡银行！");
			} else if (TextUtils.isEmpty(num.getText().toString())) {
				Util.ShowToast(this, "请填写银行卡号！");
			} else if (TextUtils.isEmpty(tel.getText().toString())) {
				Util.ShowToast(this, "请填写银行卡预留手机号！");
			} else {
				// The same "update" extra that prefilled the form decides between editing and
				// adding.
				if (getIntent().getBooleanExtra("update", false)) {
					updateBankCard();
				} else {
					addBankCard();
				}
			}
		}
	}

	/**
	 * One entry from the getBankList response: the server id and display name.
	 */
	private class Bank {
		private String id;
		private String name;
	}
}
