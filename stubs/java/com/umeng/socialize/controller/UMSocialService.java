/*
 * Stand-in for the Umeng social SDK's UMSocialService. There is no share service here:
 * directShare opens nothing, it records the content and the target it was asked to
 * share (getLastShareContent(), getLastSharePlatform()) and reports success to the
 * listener, if one is given.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	public interface ShareListener {
		void onComplete(SHARE_MEDIA platform, boolean success);
	}

	private static BaseShareContent lastShareContent;
	private static SHARE_MEDIA lastSharePlatform;

	private BaseShareContent shareMedia;

	UMSocialService() {
	}

	public void setShareMedia(BaseShareContent content) {
		this.shareMedia = content;
	}

	public void directShare(Activity activity, SHARE_MEDIA platform, ShareListener listener) {
		synchronized (UMSocialService.class) {
			lastShareContent = shareMedia;
			lastSharePlatform = platform;
		}
		if (listener != null) {
			listener.onComplete(platform, true);
		}
	}

	public static synchronized BaseShareContent getLastShareContent() {
		return lastShareContent;
	}

	public static synchronized SHARE_MEDIA getLastSharePlatform() {
		return lastSharePlatform;
	}
}
