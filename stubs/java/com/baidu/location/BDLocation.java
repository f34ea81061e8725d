/*
 * Stand-in for the Baidu location SDK's BDLocation: a position with its address text.
 * The stand-in LocationClient never reports one (there is no location service here).
 */
package com.baidu.location;

public class BDLocation {

	public String getAddrStr() {
		return null;
	}
}
