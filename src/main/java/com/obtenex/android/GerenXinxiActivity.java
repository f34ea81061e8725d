/*
 * Shows the signed-in user's profile from the shared Constant.userInfo and lets the user edit two
 * text fields, the jianjie and shanchang pairs, by toggling the right title button. The button's
 * label is the mode flag: "编辑" means the read-only labels show, and "保存" means the EditTexts show
 * and a press sends updateUserinfo. A successful update calls getuserinfo, which rebuilds
 * Constant.userInfo from the reply and closes the screen. While in edit mode, back asks for
 * confirmation before dropping the draft.
 */
package com.obtenex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obtenex.android.entity.UserInfo;
import com.obtenex.android.util.Constant;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONObject;

public class GerenXinxiActivity extends BaseActivity{

	private TextView tv_user_name,tv_user_money;
	private CircleImageView iv_user_head;
	/**
	 * Each *1 TextView shows the saved value in view mode, and its *2 EditText holds the editable
	 * copy; onClick swaps which pair is visible.
	 */
	private TextView jianjie1,shanchang1;
	private EditText jianjie2,shanchang2;
	private Button right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gerenxinxi_layout);
		
		aQuery.id(R.id.title).text("我的信息");
		aQuery.id(R.id.left).visible().clicked(this);
		
		jianjie1=aQuery.id(R.id.jianjie1).getTextView();
		shanchang1=aQuery.id(R.id.shanchang1).getTextView();
		jianjie2=aQuery.id(R.id.jianjie2).getEditText();
		shanchang2=aQuery.id(R.id.shanchang2).getEditText();
		// The label must start as "编辑", because onClick and onBackPressed read the mode only from
		// this text.
		right=aQuery.id(R.id.right).visible().clicked(this).getButton();
		right.setText("编辑");
		// Must run after the jianjie and shanchang views are looked up, since setData writes into
		// them.
		setData();
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The first press only switches to edit mode with no request; any later press sends the
		// edited text.
		if(v.getId()==R.id.right){
			if(right.getText().toString().equals("编辑")){
				right.setText("保存");
				jianjie1.setVisibility(View.GONE);
				shanchang1.setVisibility(View.GONE);
				jianjie2.setVisibility(View.VISIBLE);
				shanchang2.setVisibility(View.VISIBLE);
			}
			else{
				right.setText("保存");
				updateUserinfo();
			}
		}
	}
	@Override
	public void onBackPressed() {
		// "保存" means the editors are open, so leaving now would lose unsent edits.
		if(right.getText().equals("保存")){
			createAlert();
		}
		else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Reads only Constant.userInfo, which must be non-null by the time this screen opens.
	 */
	private void setData(){
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_money = (TextView) findViewById(R.id.tv_user_money);
		iv_user_head = (CircleImageView) findViewById(R.id.iv_user_head);
		
		if(!TextUtils.isEmpty(Constant.userInfo.getPic())){
			aQuery.id(iv_user_head).image(Constant.userInfo.getPic(), true, true);
		}else{
			aQuery.id(iv_user_head).image(R.drawable.icon_empty_head);
		}
		// When the value is empty, the label keeps its layout text and gravity; it is moved to the
		// top only when real text is set.
		if(!TextUtils.isEmpty(Constant.userInfo.getDesc())){
		 	jianjie1.setText(Constant.userInfo.getDesc());
			jianjie1.setGravity(Gravity.TOP);
		}
		if(!TextUtils.isEmpty(Constant.userInfo.getGoodat())){
			shanchang1.setText(Constant.userInfo.getGoodat());
			shanchang1.setGravity(Gravity.TOP);
		}
		// The EditTexts always get the current values, even empty ones, so editing starts from the
		// saved text.
		jianjie2.setText(Constant.userInfo.getDesc());
		shanchang2.setText(Constant.userInfo.getGoodat());
		if(!TextUtils.isEmpty(Constant.userInfo.getTruename())){
			tv_user_name.setText(Constant.userInfo.getTruename());
		}else{
			tv_user_name.setText("未设置用户名！");
		}
		
		// Both amounts must be non-empty, otherwise both show as 0; for example, total "12.5" with
		// an empty account shows the zero line.
		if(!TextUtils.isEmpty(Constant.userInfo.getTotal_accunt())&&!TextUtils.isEmpty(Constant.userInfo.getAccount())){
			tv_user_money.setText("你共收益:"+Constant.userInfo.getTotal_accunt()+"元"+",钱包余额:"+Constant.userInfo.getAccount()+"元");
		}else{
			tv_user_money.setText("你共收益:0元"+",钱包余额:0元");
		}
	}
	
	private void createAlert(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this, R.style.apk_loading_dialog);
		builder.setTitle("提示");
		builder.setMessage("直接退出后，您的草稿信息将不会保存，是否退出？");
		builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// A null listener just dismisses the dialog, so the user stays in edit mode with the draft
		// intact.
		builder.setNegativeButton("否",null);
		builder.create().show();
	}
	
	/**
	 * Sends whatever the EditTexts hold. On success a fresh profile is fetched instead of patching
	 * Constant.userInfo locally, and a failure does nothing, leaving the screen in edit mode.
	 */
	private void updateUserinfo() {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("a", "updateUserinfo");
		params.put("token", token);
		params.put("desc", jianjie2.getText().toString());
		params.put("goodat", shanchang2.getText().toString());
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				getuserinfo();
			}
			
			@Override
			public void OnFail(int errType) {
				
			}

		});
	}
	private void getuserinfo() {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("a", "getuserinfo");
		params.put("token", token);
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				try {
					if(json instanceof JSONObject){
						JSONObject obj=(JSONObject)json;
						// Replaces the shared object rather than updating it, so every reader of
						// Constant.userInfo sees only server values; optString gives "" for any
						// missing key.
						Constant.userInfo=new UserInfo();
						Constant.userInfo.setBirthday(obj.optString("birthday"));
						Constant.userInfo.setPic(obj.optString("pic"));
						Constant.userInfo.setTruename(obj.optString("truename"));
						Constant.userInfo.setSex(obj.optString("sex"));
						Constant.userInfo.setArea_ids(obj.optString("area_ids"));
						Constant.userInfo.setId(obj.optString("id"));
						Constant.userInfo.setArea_names(obj.optString("area_names"));
						Constant.userInfo.setReq_num(obj.optString("req_num"));
						Constant.userInfo.setDesc(obj.optString("desc"));
						Constant.userInfo.setGoodat(obj.optString("goodat"));
						Constant.userInfo.setNew_msg_num(obj.optString("new_msg_num"));
						Constant.userInfo.setCompany(obj.optString("company"));
						Constant.userInfo.setDepartment(obj.optString("department"));
						Constant.userInfo.setInvite_code(obj.optString("invite_code"));
						Constant.userInfo.setInvite_from(obj.optString("invite_from"));
						Constant.userInfo.setJob_pos(obj.optString("job_pos"));
						Constant.userInfo.setLicence_code(obj.optString("licence_code"));
						Constant.userInfo.setStreet(obj.optString("street"));
						Constant.userInfo.setWork_tel(obj.optString("work_tel"));
						Util.ShowToast(GerenXinxiActivity.this, "保存成功！");
						// Closes only inside the JSONObject branch; any other reply type leaves
						// the screen open.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void OnFail(int errType) {
				
			}
		});
	}
}
