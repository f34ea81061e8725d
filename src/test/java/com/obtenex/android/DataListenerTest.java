/*
 * Tests DataListener.getDataFromUrl on a bare Activity. An AQuery subclass records the parameters
 * of every request actually sent, and request() collects each OnSuccess JSON or OnFail status into
 * replies in arrival order. The tests cover the -99 status that sends the user to login, the
 * no-network failure and the show_loading flag.
 */
package com.obtenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** DataListener's rules: -99 leads to the login screen, no network fails at once, show_loading. */
@RunWith(RobolectricTestRunner.class)
public class DataListenerTest {
	private Activity activity;
	/** The parameters of each request DataListener hands to AQuery. */
	private final List<Map<String, ?>> sent = new ArrayList<Map<String, ?>>();
	private AQuery aQuery;
	/**
	 * Holds a JSONObject for each success and an Integer status for each failure.
	 */
	private final List<Object> replies = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		aQuery = new AQuery(activity) {
			@Override
			public <K> AQuery ajax(String url, Map<String, ?> params, Class<K> type, AjaxCallback<K> callback) {
				// Copies the map at send time, so the record shows exactly what went out.
				sent.add(new HashMap<String, Object>(params));
				return super.ajax(url, params, type, callback);
			}
		};
	}

	private void request(String... keyValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Arguments are taken as key, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		DataListener.getDataFromUrl(activity, params, aQuery, new DataListener.OnDateRecieceListener() {
			@Override
			public void OnSuccess(Object json) {
				replies.add(json);
			}

			@Override
			public void OnFail(int status) {
				replies.add(status);
			}
		});
	}

	@Test
	public void notLoggedInLeadsToLogin() throws Exception {
		activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
		request("a", "getuserinfo", "token", "expired");
		StandIn.waitFor(() -> !replies.isEmpty());
		// A -99 status shows a toast, starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and
		// removes the stored token.
		assertEquals(-99, replies.get(0));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(activity.getSharedPreferences("setting", Context.MODE_PRIVATE).contains("token"));
	}

	@Test
	public void noNetworkFailsWithoutRequest() throws Exception {
		StandIn.network(false);
		request("a", "getMobilecode", "mobile", "13811113333");
		// No wait is needed: without a network the failure -1 arrives during the call itself,
		// before any request or dialog.
		assertEquals(1, replies.size());
		assertEquals(-1, replies.get(0));
		assertEquals("没有网络！", ShadowToast.getTextOfLatestToast());
		assertTrue(sent.isEmpty());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void showLoadingHidesTheDialogAndIsNotSent() throws Exception {
		request("a", "getJobposList");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof MyProgressDialog && loading.isShowing());
		StandIn.waitFor(() -> replies.size() == 1);
		assertFalse(loading.isShowing());

		ShadowDialog.reset();
		// The value "0" suppresses the loading dialog, and the key is removed from what is sent.
		// sent.get(1) is the second request's parameters.
		request("a", "getJobposList", "show_loading", "0");
		assertNull(ShadowDialog.getLatestDialog());
		StandIn.waitFor(() -> replies.size() == 2);
		assertFalse(sent.get(1).containsKey("show_loading"));
		assertEquals("getJobposList", sent.get(1).get("a"));
		assertEquals("主任医师", ((JSONObject) replies.get(1)).getJSONArray("list").getString(0));
	}
}
