/*
 * Loads four reminder switches from the server, shows them on toggle buttons and sends the current
 * values back when the save button is pressed. On the first window focus, getUserTipswitch fetches
 * the stored values and sets each toggle. Only after that does initEvent attach the listeners that
 * record toggle changes. A save click shows the progress dialog and calls updateUserTipswitch,
 * which posts all four values and closes the screen on success.
 */
package com.tortaren.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.obtenex.android.BaseActivity;
import com.obtenex.android.R;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyProgressDialog;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;

import org.json.JSONObject;

public class MsgTiXingActivity extends BaseActivity {
	private ToggleButton addtb, ordertb, msgtb, systb;
	private MyProgressDialog mDialog;
	private Button txsave;
	/**
	 * Each switch is held as the string "1" for on or "0" for off, the same form the server
	 * returns and receives; all four stay "0" until a fetch succeeds.
	 */
	private String pop_sys="0",pop_preorder="0",pop_msg="0",pop_addnum="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_tixing);
		mDialog = new MyProgressDialog(this);
		
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("提醒设置");
		aQuery.id(R.id.activity_msgtx_save).clicked(this);
		
		addtb = (ToggleButton) findViewById(R.id.activity_msgtx_addtb);
		ordertb = (ToggleButton) findViewById(R.id.activity_msgtx_ordertb);
		msgtb = (ToggleButton) findViewById(R.id.activity_msgtx_msgtb);
		systb = (ToggleButton) findViewById(R.id.activity_msgtx_systb);

	}
	/**
	 * Keeps the four fields in step with the toggles, so a save sends what the user sees.
	 */
	private void initEvent() {
		systb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on,ToggleButton tg) {
            	// For example, switching this toggle on stores "1", and switching it off again
            	// stores "0".
            	pop_sys=on?"1":"0";
        		
        		Log.e("--系统1--", pop_sys);
            }
        });
        ordertb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on,ToggleButton tg) {
            	pop_preorder=on?"1":"0";
        		
        		Log.e("--预约1--", pop_preorder);
            }
        });
        msgtb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on,ToggleButton tg) {
            	pop_msg=on?"1":"0";
        		
        		Log.e("--咨询1--", pop_msg);
            }
        });
        addtb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on,ToggleButton tg) {
            	pop_addnum=on?"1":"0";
            	Log.e("--加号1--", pop_addnum);
            }
        });
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first makes the fetch run once, on the first time the window gains focus, rather than
		// on every focus change.
		if(hasFocus&&is_first){
			is_first = false;
			getUserTipswitch();
		}
	}
	/**
	 * 获取用户提醒开关列表,a=getMyPopset,pop_sys,pop_preorder,pop_msg,pop_addnum
	 */
	private void getUserTipswitch(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("a", "getMyPopset");
		params.put("token", token);
		params.put("show_loading", "");
		DataListener.getDataFromUrl(MsgTiXingActivity.this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				try {
					// Any other reply type leaves the toggles unset and adds no listeners.
					if (json instanceof JSONObject) {
						JSONObject obj = (JSONObject) json;
						Log.e("提醒内容", json+"");
						// getString throws if a key is absent, which jumps to the catch and skips
						// the remaining toggles and initEvent.
						pop_sys = obj.getString("pop_sys");
						pop_preorder = obj.getString("pop_preorder");
						pop_msg = obj.getString("pop_msg");
						pop_addnum = obj.getString("pop_addnum");
						
						// Any value other than exactly "1", such as "0" or "true", turns the
						// toggle off.
						if(pop_sys.equals("1")){
							systb.toggleOn();
						}else{
							systb.toggleOff();
						}
						
						
						if(pop_preorder.equals("1")){
							ordertb.toggleOn();
						}else{
							ordertb.toggleOff();
						}
						
						
						if(pop_msg.equals("1")){
							msgtb.toggleOn();
						}else{
							msgtb.toggleOff();
						}
						
						
						if(pop_addnum.equals("1")){
							addtb.toggleOn();
						}else{
							addtb.toggleOff();
						}
						
						
						// Listeners are attached after the toggles are set. If the fetch fails or
						// throws first, later toggle changes are not recorded, and a save sends
						// the fields as they stand.
						initEvent();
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
	 * 保存用户提醒开关列表,系统,预约,咨询,加号,a=updateMyPopset
	 */
	private void updateUserTipswitch(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("token", token);
		params.put("a", "updateMyPopset");
		params.put("pop_sys", pop_sys);
		params.put("pop_preorder", pop_preorder);
		params.put("pop_msg", pop_msg);
		params.put("pop_addnum", pop_addnum);
		params.put("show_loading", "");
		Log.e("--系统--", pop_sys);
		Log.e("--预约--", pop_preorder);
		Log.e("--咨询--", pop_msg);
		Log.e("--加号--", pop_addnum);
		// The dialog shown in onClick is dismissed here on both success and failure; on failure
		// the screen stays open so the user can retry.
		DataListener.getDataFromUrl(MsgTiXingActivity.this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				mDialog.dismiss();
				finish();
				Util.ShowToast(MsgTiXingActivity.this, "设置成功！");
			}
			
			@Override
			public void OnFail(int status) {
				mDialog.dismiss();
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The left view also registers this activity as its click listener, but only the save id
		// is handled here; super.onClick gets every click first.
		case R.id.activity_msgtx_save:
			mDialog.show();
			updateUserTipswitch();
			
			break;

		default:
			break;
		}
	}

}
