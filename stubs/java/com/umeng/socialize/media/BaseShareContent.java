/*
 * Stand-in for the Umeng social SDK's share content: title, text and link of one
 * share, common to the WeiXin, QQ and SMS contents (the image is taken and dropped).
 * Its getters are called by tests alone, with UMSocialService's record of the last share.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent {
	private String title;
	private String shareContent;
	private String targetUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareImage(UMImage shareImage) {
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
