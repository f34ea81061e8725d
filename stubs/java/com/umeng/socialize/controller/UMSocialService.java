/*
 * Stand-in for the Umeng social SDK's UMSocialService. There is no share service here:
 * directShare opens nothing, it records the content and the target it was asked to
 * share (getLastShareContent(), getLastSharePlatform()). The app passes no listener.
 * Those two getters are called by tests alone: what the app shares reaches no view and no server.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	public interface ShareListener {
	}

	private static BaseShareContent lastShareContent;
	private static SHARE_MEDIA lastSharePlatform;

	private BaseShareContent shareMedia;

	public void setShareMedia(BaseShareContent content) {
		this.shareMedia = content;
	}

	public void directShare(Activity activity, SHARE_MEDIA platform, ShareListener listener) {
		lastShareContent = shareMedia;
		lastSharePlatform = platform;
	}

	public static BaseShareContent getLastShareContent() {
		return lastShareContent;
	}

	public static SHARE_MEDIA getLastSharePlatform() {
		return lastSharePlatform;
	}
}
