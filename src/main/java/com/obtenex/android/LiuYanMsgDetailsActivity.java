/*
 * Shows a single message fetched from the server and lets the user send a reply to it. The message
 * is loaded on the first window focus or when a new intent arrives, and that load copies the id
 * and member_id extras into fields. Sending a reply reads those fields, so it depends on a load
 * having run first. Going back either returns the list position to the caller or relaunches the
 * main screen.
 */
package com.obtenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obtenex.android.adapter.ChattingAdapter;
import com.obtenex.android.entity.ChatMessage;
import com.obtenex.android.util.RequestMethodUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class LiuYanMsgDetailsActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Rebuilt as a one-item list on every load, so repeated loads never stack messages in the
	 * adapter.
	 */
	private ArrayList<ChatMessage> arr;
	private TextView title;
	private TextView content;
	private Button btn;
	/**
	 * Set by getMsgInfo from the intent extras; null until the first load runs.
	 */
	private String id;
	private String member_id;
	private EditText mEt_message_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_liuyaninfo_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("消息详情");
		title = aQuery.id(R.id.titles).getTextView();
		btn = aQuery.id(R.id.btn).getButton();
		aQuery.id(R.id.right).visibility(View.GONE);
		initViews();
	}

	private void initViews() {
		aQuery.id(R.id.bt_send).clicked(this);
		mEt_message_content = (EditText)findViewById(R.id.et_message_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_send:
			String mEt_message_contentStr = mEt_message_content.getText().toString();
			// Trimming before the emptiness check makes whitespace-only input count as empty, e.g.
			// "   " becomes "" and shows the empty-message toast instead of sending.
			mEt_message_contentStr = mEt_message_contentStr.trim();
			if(mEt_message_contentStr!=null && !mEt_message_contentStr.equals("")){
				System.out.println("mEt_message_contentStr::" + mEt_message_contentStr);
				// The reply goes to the stored member_id and message id with the inherited token;
				// on success the screen closes, while on failure nothing happens and the typed
				// text stays.
				RequestMethodUtils.getDoctorReplyMsg(member_id, mEt_message_contentStr, id, token, new RequestMethodUtils.CallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						Toast.makeText(LiuYanMsgDetailsActivity.this, "消息已经成功发送!", Toast.LENGTH_LONG).show();
						finish();
					}

					@Override
					public void onFailure() {

					}
				});
			}else{
				Toast.makeText(this, "发送的消息不能为空", Toast.LENGTH_LONG).show();
			}
			
			break;
		}


		// Runs after the switch for every clicked view, so the base class also handles the left
		// button registered in onCreate.
		super.onClick(v);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes getMsgInfo read the new extras rather than those of the
		// launching intent.
		setIntent(intent);
		getMsgInfo();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Clearing is_first before loading stops later focus gains from loading again while the
		// flag stays false.
		if (hasFocus && is_first) {
			is_first = false;
			getMsgInfo();
		}
	}

	@Override
	public void onBackPressed() {
		if (MainActivity.getInstance() != null) {
			Intent data = new Intent();
			// The position extra falls back to -1 when the caller did not supply one.
			data.putExtra("position", getIntent().getIntExtra("position", -1));
			setResult(RESULT_OK, data);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	private void getMsgInfo() {
		member_id =  (String) getIntent().getExtras().get("member_id");
		id = getIntent().getExtras().getString("id");


		RequestMethodUtils.geDoctortMsgInfo(id, token, new RequestMethodUtils.CallBack() {

			@Override
			public void onSuccess(JSONObject response) {


				System.out.println(response.toString());

				// optString yields "" when the content key is absent.
				String content = response.optJSONObject("data").optString("content");


				ChatMessage cm = new ChatMessage(1,content);
				arr = new ArrayList<ChatMessage>();
				arr.add(cm);
				aQuery.id(R.id.message_lv).adapter(new ChattingAdapter(LiuYanMsgDetailsActivity.this, arr));



			}

			@Override
			public void onFailure() {

			}
		});
	}

}
