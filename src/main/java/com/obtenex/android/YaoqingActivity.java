/*
 * Lets the user share either an invitation or an image by WeChat, SMS or QQ through the Umeng
 * social SDK. The is_erweima intent extra picks the mode. In that mode the text is fixed on first
 * focus and the image is a Bitmap passed in the intent. Otherwise title, content, link and picture
 * URL come from the getShare request. Clicks on the three buttons are ignored until either path
 * sets is_load. Each share method builds its platform's content, installs it on the shared
 * mController and calls directShare.
 */
package com.obtenex.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.obtenex.android.util.DataListener;

import java.util.HashMap;

import org.json.JSONObject;

public class YaoqingActivity extends BaseActivity {
	private String title, content, link, pic;
	/**
	 * Gate for the share buttons.
	 */
	private boolean is_load;
	private UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yaoqing_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		if (getIntent().getBooleanExtra("is_erweima", false)) {
			aQuery.id(R.id.title).text("分享二维码");
		} else {
			aQuery.id(R.id.title).text("邀请同行");
		}
		aQuery.id(R.id.weixin).clicked(this);
		aQuery.id(R.id.duanxin).clicked(this);
		aQuery.id(R.id.qq).clicked(this);
		// A single service is used by all three share methods, and the handlers below are
		// registered on it before any share can run.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 微信分享
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();
		// 添加QQ平台
		String qq_app_id = "YOUR_QQ_APP_ID";
		String qq_key = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, qq_app_id,
				qq_key);
		qqSsoHandler.addToSocialSDK();
		// 短信平台
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}

	private void shareByWeixin() {
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setShareContent(content);
		if (getIntent().getBooleanExtra("is_erweima", false)) {
			// In is_erweima mode no link or pic is set, so the image must come from the bitmap
			// extra.
			Bitmap bitmap = getIntent().getParcelableExtra("bitmap");
			UMImage image = new UMImage(this, bitmap);
			weixinContent.setShareImage(image);
		} else {
			weixinContent.setTargetUrl(link);
			weixinContent.setShareImage(new UMImage(this, pic));
		}
		mController.setShareMedia(weixinContent);
		mController.directShare(this, SHARE_MEDIA.WEIXIN, null);
	}

	private void qqShare() {
		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(title);
		if (getIntent().getBooleanExtra("is_erweima", false)) {
			Bitmap bitmap = getIntent().getParcelableExtra("bitmap");
			qqShareContent.setShareImage(new UMImage(this, bitmap));
		} else {
			qqShareContent.setShareImage(new UMImage(this, pic));
			qqShareContent.setTargetUrl(link);
		}
		mController.setShareMedia(qqShareContent);
		mController.directShare(this, SHARE_MEDIA.QQ, null);
	}

	private void smsShare() {
		SmsShareContent scontent = new SmsShareContent();
		// The text is the title, a comma, then content and link run together. In is_erweima mode
		// link is empty, so title "A" and content "B" give "A,B".
		scontent.setShareContent(title + "," + content + link);
		if (getIntent().getBooleanExtra("is_erweima", false)) {
			Bitmap bitmap = getIntent().getParcelableExtra("bitmap");
			scontent.setShareImage(new UMImage(this, bitmap));
		} else {
			scontent.setShareImage(new UMImage(this, pic));
		}
		mController.setShareMedia(scontent);
		mController.directShare(this, SHARE_MEDIA.SMS, null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && is_first) {
			is_first = false;
			if (getIntent().getBooleanExtra("is_erweima", false)) {
				// is_erweima mode needs no request, so sharing is enabled at once with fixed text
				// and an empty link.
				is_load = true;
				title = "直通良医二维码分享";
				content = "我的二维码";
				link = "";
			} else {
				getShare();
			}
		}
	}

	private void getShare() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getShare");
		// Only this request fills pic and link, so the share paths outside is_erweima mode depend
		// on it succeeding.
		params.put("show_loading", "");
		DataListener.getDataFromUrl(this, params, aQuery,
				new DataListener.OnDateRecieceListener() {

					@Override
					public void OnSuccess(Object json) {
						try {
							JSONObject jo = (JSONObject) json;
							title = jo.getString("title");
							content = jo.getString("content");
							link = jo.getString("link");
							pic = jo.getString("pic");
							// Set last, so a response missing any of the four fields throws first
							// and leaves sharing disabled.
							is_load = true;
						} catch (Exception e) {
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Until is_load is set, taps on the share buttons do nothing, though the base handler
		// still runs.
		if (is_load) {
			if (v.getId() == R.id.weixin) {
				shareByWeixin();
			} else if (v.getId() == R.id.duanxin) {
				smsShare();
			} else if (v.getId() == R.id.qq) {
				qqShare();
			}
		}
	}
};
