/*
 * Stand-in for the Umeng social SDK's SHARE_MEDIA: the share targets the app uses.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, QQ, SMS
}
