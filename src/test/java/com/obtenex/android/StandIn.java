package com.obtenex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Test helpers: the server stand-in (stubs/server) and waiting for its replies on the main looper. */
public class StandIn {
	public static final String MOBILE = "13800000000";
	public static final String PASSWORD = "123456";
	private static String token;

	/** Restores the stand-in's seed state. */
	public static void reset() throws Exception {
		post("__reset", "");
	}

	/** Calls an action directly, as the app would: returns the whole reply. */
	public static JSONObject call(String query, String body) throws Exception {
		return new JSONObject(post("dapi.php?" + query, body));
	}

	/** Calls an action as the doctor that login() logged in: returns the whole reply ("more" starts with "&"). */
	public static JSONObject callAction(String action, String more) throws Exception {
		return call("a=" + action, "a=" + action + "&token=" + token + more);
	}

	static String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return s;
	}

	/** The stand-in's log: a line per request (time, scheme, module, action, status). */
	public static String serverLog() throws Exception {
		return new String(Files.readAllBytes(new File(System.getProperty("stub.dir"), "server.log").toPath()), StandardCharsets.UTF_8);
	}

	/** Logs the seed doctor in on the stand-in and stores the token as LoginActivity does. */
	public static String login() throws Exception {
		JSONObject r = call("a=login", "a=login&mobile=" + MOBILE + "&password=" + PASSWORD);
		token = r.getJSONObject("data").getString("token");
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("token", token).putBoolean("is_first", false).commit();
		return token;
	}

	/** The last SMS code the stand-in sent to a mobile (its outbox file). */
	public static String smsCode(String mobile) throws Exception {
		List<String> lines = Files.readAllLines(new File(System.getProperty("stub.dir"), "outbox.txt").toPath());
		for (int i = lines.size() - 1; i >= 0; i--) {
			String[] p = lines.get(i).trim().split(" ");
			if (p[0].equals(mobile)) {
				return p[1];
			}
		}
		return null;
	}

	/** Runs the main looper, its clock going on as time passes, until the condition holds (replies come from worker threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}

	/** A screen as the user reaches it: started with the caller's intent, shown, given the focus. */
	public static <T extends Activity> T show(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().windowFocusChanged(true).get();
	}

	/** Waits for the screen that one starts, checks which it is and shows it. */
	public static <T extends Activity> T follow(Activity from, Class<T> c) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return show(c, next);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The rows of a list between its header and footer rows. */
	public static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static View rowView(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Swipes a row of a swipe-menu list to the left with the finger, as a user opens its menu. */
	public static ViewGroup swipe(ListView list, int row) {
		View v = list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		float y = v.getTop() + v.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 300, y, 0));
		return (ViewGroup) v;
	}

	/** Turns a picker to a value as a finger would: the value changes and its listener hears of it. */
	public static void scroll(View picker, int value) {
		ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "setValueInternal",
				ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
	}

	/** Picks 29 February of a leap year, then the next year, then 31 January, then April: the date shows each month's last day. */
	public static void pickPastMonthEnds(View year, View month, View day, int leap, Callable<String> date) throws Exception {
		scroll(year, leap);
		scroll(month, 1);
		scroll(day, 29);
		scroll(year, leap + 1);
		assertEquals((leap + 1) + "-02-28", date.call());
		scroll(month, 0);
		scroll(day, 31);
		scroll(month, 3);
		assertEquals((leap + 1) + "-04-30", date.call());
	}

	/** Turns the network off (requests then fail at once) or back on. */
	public static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
	}

	/** Pulls a pull-to-refresh list down from its top and lets go, as a user refreshes it. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 800, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 800, 0));
	}

	/** Whether a pull-to-refresh list shows it is refreshing (its header row) or loading more (its footer row). */
	public static boolean busy(ListView list) {
		View head = rowView(list, 0), foot = rowView(list, list.getAdapter().getCount() - list.getFooterViewsCount());
		String refreshing = list.getContext().getString(R.string.p2refresh_doing_head_refresh);
		return refreshing.equals(((TextView) head.findViewById(R.id.head_tipsTextView)).getText().toString())
				|| list.getContext().getString(R.string.p2refresh_doing_end_refresh)
						.equals(((TextView) foot.findViewById(R.id.load_more)).getText().toString());
	}

	/** Whether a swiped row shows its menu of buttons (the row's first child). */
	public static boolean menuShown(ViewGroup row) {
		return row.getChildAt(0).getVisibility() == View.VISIBLE;
	}
}
