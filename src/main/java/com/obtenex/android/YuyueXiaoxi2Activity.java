/*
 * Shows the details of one appointment order, passed in as a "json" Intent extra, and fills the
 * views once on the first window focus. Parsing also stores the patient's mobile, the record id
 * and the pictures array in fields, which the buttons depend on. The ty button places a call,
 * bingli opens the pictures, sjd opens the day's time slots, and wc asks for confirmation before
 * ending the order. Ending the order goes through endOrder and, on success, replaces this screen
 * with the completion screen.
 */
package com.obtenex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.androidquery.util.AQUtility;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.voip.CallOutActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class YuyueXiaoxi2Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_xiaoxi2_layout);

		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.jujue).clicked(this);
		aQuery.id(R.id.ty).clicked(this);
		aQuery.id(R.id.wc).clicked(this);
		aQuery.id(R.id.sjd).clicked(this);
		aQuery.id(R.id.bingli).clicked(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs once, on the first focus, using the flag inherited from the base class.
		if (hasFocus && is_first) {
			is_first = false;
			myOrderMlogsDetails();
		}
	}

	private String mobile;
	private String mlog_id;
	private JSONArray pics;

	/**
	 * Keys are read in order, so a missing key throws, is logged, and leaves every field after it
	 * unset. mobile is read last, so in that case the call button does nothing.
	 */
	private void myOrderMlogsDetails() {
		try {
			String json = getIntent().getStringExtra("json");
			JSONObject obj = new JSONObject(json);

			String m_pic = obj.getString("m_pic");
			if (TextUtils.isEmpty(m_pic)) {
				aQuery.id(R.id.head)
						.image(R.drawable.icon_empty_head);
			} else {
				aQuery.id(R.id.head).image(m_pic, true, true);
			}
			aQuery.id(R.id.m_name).text(obj.getString("m_name"));

			mlog_id = obj.getString("id");
			pics = obj.getJSONArray("pics");

			aQuery.id(R.id.title).text(obj.getString("m_name"));
			aQuery.id(R.id.desc).text(new StringBuilder().append(
					obj.getString("sick")).append(" ").append(
					obj.getString("sex")).append(" ").append(
					obj.getString("age"))
					.toString());

			aQuery.id(R.id.status).text(obj
					.getString("status_name"));

			aQuery.id(R.id.price).text("实付："
					+ obj.getString("price") + "元");

			aQuery.id(R.id.addtime).text(obj
					.getString("start_time"));

			aQuery.id(R.id.memo).text(getString("患者咨询信息：\n"
					+ obj.getString("memo")));

			aQuery.id(R.id.preorder_num).text("已预约"
					+ obj.getString("preorder_num") + "次");

			mobile = obj.getString("mobile");
		} catch (Exception e) {
			AQUtility.debug(e);
		}
	}

	/**
	 * Styles the memo. Both spans start at index 7, the closing newline of the fixed prefix that
	 * myOrderMlogsDetails passes in, so only the memo text after it is shrunk to 0.9 size and
	 * recolored. Callers must pass at least 7 characters, or setSpan throws.
	 */
	private SpannableStringBuilder getString(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(text);

		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.9f);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.rb_text_p_color));

		// SPAN_EXCLUSIVE_INCLUSIVE lets text appended at the end take the same style.
		builder.setSpan(sizeSpan, 7, text.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(colorSpan, 7, text.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}

	/**
	 * Asks the server to end the order whose oid came in the Intent. On success with a known
	 * mlog_id, it opens the completion screen for that record and finishes, so pressing back does
	 * not return here. A failure leaves the screen as it is.
	 */
	private void endOrder() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "endOrder");
		params.put("token", token);
		params.put("oid", getIntent().getStringExtra("oid"));

		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						if (!TextUtils.isEmpty(mlog_id)) {
							Intent intent = new Intent();
							intent.putExtra("mlog_id", mlog_id);
							intent.setClass(YuyueXiaoxi2Activity.this,
									ChuzhenWanchengActivity.class);
							startActivity(intent);

							finish();
						}
					}

					@Override
					public void OnFail(int status) {
					}
				});
	}

	private void createAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定完成？").setMessage("您确定完成出诊了吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						endOrder();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.ty) {
			// Calling needs the mobile parsed from the json; it is passed to the call screen as
			// VoIPInput in direct_talk mode.
			if (!TextUtils.isEmpty(mobile)) {
				Intent intent = new Intent();
				intent.setClass(this, CallOutActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("VoIPInput", mobile);
				bundle.putString("mode", "direct_talk");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.wc) {
			createAlert();
		} else if (v.getId() == R.id.sjd) {
			Intent intent = new Intent();
			intent.putExtra("date", getIntent().getStringExtra("date"));
			intent.setClass(this, ShijianDuanActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.bingli) {
			// pics stays null until parsing reaches it; it is passed on as a JSON string.
			if (pics != null) {
				Intent intent = new Intent();
				intent.putExtra("pics", pics.toString());
				intent.setClass(this, HistoryZiliaoActivity.class);
				startActivity(intent);
			}
		}
	}
}
