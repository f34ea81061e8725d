/*
 * Shows the details of one message, fetched from the server by the "id" extra of the launching
 * Intent. The fetch starts the first time the window gains focus and again each time onNewIntent
 * delivers a new Intent. The success callback uses the message "type" to choose the header image
 * and to decide whether the action button is shown, what it says and where it leads. Then it fills
 * in the title and the content. On back, the activity either returns the list "position" to an
 * existing MainActivity or starts a new one.
 */
package com.obtenex.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.tortaren.activity.NewAddNumActivity;
import com.umeng.socialize.utils.Log;
import com.obtenex.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONObject;

public class MsgDetailsActivity extends BaseActivity {
	private TextView title;
	private TextView content;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_info_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("消息详情");
		// R.id.titles is the message title; R.id.title, set above, is the header bar text.
		title = aQuery.id(R.id.titles).getTextView();
		content = aQuery.id(R.id.content).getTextView();
		btn = aQuery.id(R.id.btn).getButton();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getMsgInfo reads "id" through getIntent(), so the new Intent must replace the old one
		// first or the previous message would be fetched again.
		setIntent(intent);
		// Types such as SYS and ADDDOCTOR never touch the button, so without this a button left
		// from the previous message would stay visible.
		btn.setVisibility(View.GONE);
		getMsgInfo();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first makes the first fetch run only once, after the window is first shown. Later
		// refreshes come only through onNewIntent.
		if (hasFocus && is_first) {
			is_first = false;
			getMsgInfo();
		}
	}

	@Override
	public void onBackPressed() {
		if (MainActivity.getInstance() != null) {
			Intent data = new Intent();
			// The caller gets back the "position" extra it passed in, or -1 when none was given.
			data.putExtra("position",
					getIntent().getIntExtra("position", -1));
			setResult(RESULT_OK, data);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			// With no MainActivity instance alive, one is started instead of returning a result;
			// CLEAR_TOP drops any activities stacked above an existing MainActivity in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	private void getMsgInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getMsgInfo");
		params.put("token", token);
		// The message id comes only from the current Intent's "id" extra; token and aQuery belong
		// to BaseActivity.
		params.put("id", getIntent().getStringExtra("id"));

		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object json) {
				try { 
					if (json instanceof JSONObject) {
						final JSONObject obj = (JSONObject) json;
						Log.e("消息详情", json+"");
						// getString throws when "type" is missing. The catch below then skips the
						// rest, so the title and content are never set.
						String type = obj.getString("type"); //默认不显示按钮 MSG留言  RECOMMEND推荐   ON_ORDER 会诊通知
						switch (type) {
						case "MSG":
							aQuery.id(R.id.head).image(R.drawable.liuyanzixun);
							btn.setVisibility(View.VISIBLE);
							btn.setText("查看咨询");
							btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									// "rel_id" is read from the response here, while ADDNUM and
									// ORDER read it from the launching Intent.
									bundle.putString("id", obj.optString("rel_id"));
									bundle.putString("status", "1");
									bundle.putString("type", "1");
									bundle.putString("typego", "getMsgInfo");
									bundle.putString("huifu", "replyMsg");
									bundle.putString("typename", "MSG");
									bundle.putString("statusName", "-1");
									intent.putExtra("bundle", bundle);
									intent.setClass(MsgDetailsActivity.this, NewAddNumActivity.class);
								 startActivity(intent);
								}
							});
							break;
						case "RECOMMEND":
							aQuery.id(R.id.head).image(R.drawable.xiaoxi_02);
							btn.setVisibility(View.VISIBLE);
							btn.setText("查看推荐");
							btn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									
									Intent intent = new Intent();
									intent.setClass(MsgDetailsActivity.this, TqingqiuDetailsActivity.class);
									intent.putExtra("id", obj.optString("rel_id"));
									 startActivity(intent);
								}
							});
							break;
						case "ON_ORDER":
							aQuery.id(R.id.head).image(R.drawable.xiaoxi_01);
							btn.setVisibility(View.VISIBLE);
							btn.setText("查看医嘱");
							btn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
								}
							});
							break;
						// No button change here, so it keeps whatever visibility it had before
						// this response.
						case "ADDDOCTOR":
							aQuery.id(R.id.head).image(R.drawable.xitongtixing);
							break;
						case "ADDNUM":
							
							aQuery.id(R.id.head).image(R.drawable.jiahaozixun);
							btn.setVisibility(View.VISIBLE);
							btn.setText("查看加号");
							btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("id", getIntent().getStringExtra("rel_id"));
									bundle.putString("status", "1");
									bundle.putString("type", "2");
									bundle.putString("typego", "myAddnumDetails");
									bundle.putString("huifu", "processAddnum");
									bundle.putString("typename", "ADDNUM");
									bundle.putString("statusName", "-1");
									intent.putExtra("bundle", bundle);
									intent.setClass(MsgDetailsActivity.this, NewAddNumActivity.class);
									 startActivity(intent);
								}
							});
							break;
						case "SYS":
							aQuery.id(R.id.head).image(R.drawable.xitongtixing);
							break;
						case "ORDER":
							aQuery.id(R.id.head).image(R.drawable.dianhuazixun);
							btn.setVisibility(View.VISIBLE);
							btn.setText("查看预约");
							btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("id", getIntent().getStringExtra("rel_id"));
									bundle.putString("status", "1");
									bundle.putString("type", "2");
									bundle.putString("huifu", "processOrder");
									bundle.putString("typename", "ORDER");
									bundle.putString("typego", "myOrderMlogsDetails");
									bundle.putString("statusName", "0");
									intent.putExtra("bundle", bundle);
									intent.setClass(MsgDetailsActivity.this, NewAddNumActivity.class);
									 startActivity(intent);
								}
							});
							break;
						case "SOS": //拨打电话
							aQuery.id(R.id.head).image(R.drawable.xiaoxi_01);
							btn.setVisibility(View.VISIBLE);
							btn.setText("马上致电");
							btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
					                // ACTION_DIAL only opens the dialer with "rel_mobile" filled
					                // in; the user still places the call.
					                intent.setAction(Intent.ACTION_DIAL);
					                intent.setData(Uri.parse("tel:" + obj.optString("rel_mobile")));
					                startActivity(intent);
								}
							});
							break;
						default:
							break;
						}
					// This runs after the switch for every type, including ones no case matches.
					title.setText(obj.getString("title"));
					content.setText(obj.getString("content"));
					}
				} catch (Exception e) {
					// Any failure, such as a missing field or bad JSON, is only logged, and the
					// screen keeps its earlier content.
					AQUtility.debug(e);
				}
			}

			@Override
			public void OnFail(int status) {

			}
		});

	}

}
