/*
 * Stand-in for the Umeng social SDK's platform handlers: addToSocialSDK() has
 * no platform to register with here and does nothing.
 */
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}
}
