/*
 * Robolectric tests drive the login, register, password reset and profile completion screens by
 * typing into their views and clicking. Each test then checks two things: the activity the screen
 * started next, and what the server holds, read by calling StandIn directly through ok. The app's
 * "setting" preferences carry the token between StandIn, the screens and the checks. The pick,
 * row, topList and choose helpers run picker screens by hand and hand their results back to the
 * caller through receiveResult, since Robolectric starts no real activity.
 */
package com.obtenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtenex.android.util.Constant;
import com.obtenex.android.widget.CustomListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account jobs A3-A6: log in, register, reset the password, complete the profile; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Number the tests register as a new doctor; it is kept apart from StandIn.MOBILE, which
	 * already logs in with StandIn.PASSWORD.
	 */
	private static final String NEW_MOBILE = "13811112222";

	@Before
	public void setUp() throws Exception {
		// Constant.userInfo is static, so it is cleared here along with resetting StandIn;
		// otherwise a user from an earlier test would carry over.
		StandIn.reset();
		Constant.userInfo = null;
	}

	/**
	 * The "setting" preferences of the running application; the screens store the token here,
	 * registerDirectly writes one and the checks read it back.
	 */
	private SharedPreferences setting() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Intent next(Activity a) throws Exception {
		// A one-element array lets the lambda store the intent it saw, since a lambda cannot
		// assign a local variable.
		Intent[] i = new Intent[1];
		// The condition goes to StandIn.waitFor because the screen may start its next activity
		// only after the server reply.
		StandIn.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	private static String ok(String query, String body) throws Exception {
		JSONObject r = StandIn.call(query, body);
		// The whole reply is the failure message, so a refused call shows why it failed.
		assertEquals(r.toString(), "1", r.getString("status"));
		// optString gives the empty string when the reply has no data.
		return r.optString("data");
	}

	/** Registers a doctor on the stand-in as RegisterActivity does and stores the token; the profile is empty. */
	private String registerDirectly() throws Exception {
		// The code is requested before StandIn.smsCode is read for the reg call, the same order
		// the register screen uses.
		ok("a=getMobilecode", "a=getMobilecode&mobile=" + NEW_MOBILE);
		String token = ok("a=reg", "a=reg&mobile=" + NEW_MOBILE + "&sms_code=" + StandIn.smsCode(NEW_MOBILE)
				+ "&password=654321&licence_code=B1");
		// Token and is_first=false go in one commit to the file that setting() reads.
		setting().edit().putString("token", token).putBoolean("is_first", false).commit();
		return token;
	}

	/** Clicks the row showing the text in a list (header rows count in positions, as on a device). */
	private static void pick(AdapterView<?> list, String text) throws Exception {
		// The list may fill only after a reply, so the row is waited for before its position is
		// used.
		StandIn.waitFor(() -> row(list, text) >= 0);
		int p = row(list, text);
		// A freshly built row view, its position and its adapter id are passed as a device tap
		// would pass them.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
	}

	private static int row(AdapterView<?> list, String text) {
		// Builds each row view and matches the TextView with id item exactly; rows without that
		// view are skipped, and -1 means no row matched.
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			View v = list.getAdapter().getView(p, null, list);
			TextView t = (TextView) v.findViewById(R.id.item);
			if (t != null && text.equals(t.getText().toString())) {
				return p;
			}
		}
		return -1;
	}

	/** The list shown by the screen's top fragment in R.id.main. */
	private static AdapterView<?> topList(Activity a) {
		// The last fragment in the manager's list is taken as the one on top, for example the
		// child level after drilling into a parent row.
		List<Fragment> fs = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
		View v = fs.get(fs.size() - 1).getView();
		// The list is looked for under R.id.list first, then android.R.id.list.
		View l = v.findViewById(R.id.list) != null ? v.findViewById(R.id.list) : v.findViewById(android.R.id.list);
		// A CustomListView is unwrapped to its inner list so clicks reach the adapter rows.
		return l instanceof CustomListView ? ((CustomListView) l).getWrappedList() : (ListView) l;
	}

	/** Starts the screen the intent names, lets the user pick, and hands its result back to the caller. */
	private static void choose(Activity caller, Intent intent, Class<? extends Activity> screen, String... rows) throws Exception {
		// Checks that the caller started the expected picker, then builds the picker from that
		// very intent so the caller's extras reach it.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// the window gets focus once shown (SelectYYActivity loads then)
		Activity s = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
		for (String r : rows) {
			// SelectYYActivity keeps its list directly in the activity under android.R.id.list,
			// while the other pickers keep it in their top fragment.
			pick(screen == SelectYYActivity.class ? (AdapterView<?>) s.findViewById(android.R.id.list) : topList(s), r);
			// Idling the main looper runs queued work, such as a fragment change after a parent
			// row, before the next row is looked for.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The last pick must finish the picker. Its result code and intent are then delivered to
		// the caller's onActivityResult.
		assertTrue(s.isFinishing());
		shadowOf(caller).receiveResult(intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	@Test
	public void logInStoresTokenAndOpensMain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.mobile, StandIn.MOBILE);
		type(login, R.id.password, StandIn.PASSWORD);
		// Counts the pieces of the server log split on the HTTPS login entry, taken before the
		// click, so the later check can require exactly one more.
		int overTls = StandIn.serverLog().split("https: - login -> 1").length;
		login.findViewById(R.id.doctor_login).performClick();
		// next waits for the started activity, which only follows the login reply.
		Intent main = next(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("the login goes over HTTPS", overTls + 1, StandIn.serverLog().split("https: - login -> 1").length);
		assertTrue(login.isFinishing());
		// Constant.userInfo is filled from the login reply with the StandIn account's name and
		// hospital.
		assertEquals("张明", Constant.userInfo.getTruename());
		assertEquals("东城第一医院", Constant.userInfo.getCompany());
		String token = setting().getString("token", "");
		// The test fails if a password key is stored in "setting"; only the token should be kept
		// there.
		assertFalse("the password is not kept", setting().contains("password"));
		// The stored token must work on the server: getuserinfo with it returns this account's
		// mobile number.
		assertEquals("13800000000", new JSONObject(ok("a=getuserinfo", "a=getuserinfo&token=" + token)).getString("mobile"));
	}

	@Test
	public void registerWithSmsCodeOpensWanshan() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.mobile, NEW_MOBILE);
		reg.findViewById(R.id.get_msg_code).performClick();
		// The code is typed only after the send toast, so StandIn.smsCode is read after the
		// request went out.
		StandIn.waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.sms_code, StandIn.smsCode(NEW_MOBILE));
		type(reg, R.id.idcard, "B110100009999");
		type(reg, R.id.password, "654321");
		reg.findViewById(R.id.register).performClick();
		Intent next = next(reg);
		assertEquals(WanshanActivity.class.getName(), next.getComponent().getClassName());
		// The profile is read back with the token the screen stored, and its id must match the
		// user the app keeps in Constant.userInfo.
		JSONObject u = new JSONObject(ok("a=getuserinfo", "a=getuserinfo&token=" + setting().getString("token", "")));
		assertEquals(NEW_MOBILE, u.getString("mobile"));
		assertEquals("B110100009999", u.getString("licence_code"));
		assertEquals(u.getString("id"), Constant.userInfo.getId());
		// Logging in with the typed password must succeed, which shows the password reached the
		// server as typed.
		ok("a=login", "a=login&mobile=" + NEW_MOBILE + "&password=654321");
	}

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
		type(reset, R.id.mobile, StandIn.MOBILE);
		reset.findViewById(R.id.get_msg_code).performClick();
		StandIn.waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.sms_code, StandIn.smsCode(StandIn.MOBILE));
		type(reset, R.id.password, "newpass");
		reset.findViewById(R.id.register).performClick();
		// The screen finishes on success; the toast is read only after that.
		StandIn.waitFor(reset::isFinishing);
		assertEquals("重置密码成功！", ShadowToast.getTextOfLatestToast());
		ok("a=login", "a=login&mobile=" + StandIn.MOBILE + "&password=newpass");
		// The old password must now be refused with status 0.
		assertEquals("0", StandIn.call("a=login", "a=login&mobile=" + StandIn.MOBILE + "&password=" + StandIn.PASSWORD).getString("status"));
	}

	@Test
	public void completeProfileThenMain() throws Exception {
		// The doctor exists with an empty profile, so every field on WanshanActivity has to be
		// filled here.
		String token = registerDirectly();
		Activity w = Robolectric.buildActivity(WanshanActivity.class).setup().get();
		type(w, R.id.username, "钱医生");
		type(w, R.id.mobile, "010-88880000");
		// One click of xb must end with 男 on the server. A second click shows 女, as
		// wanshanChecksBeforeSending checks.
		w.findViewById(R.id.xb).performClick();
		w.findViewById(R.id.cs).performClick();
		// choose takes the intent that cs started and picks province, city and district in turn,
		// the city level also named 北京市.
		choose(w, shadowOf(w).getNextStartedActivity(), SelectDiquActivity.class, "北京市", "北京市", "海淀区");
		// The picked names are shown joined by spaces, while the server gets their ids, checked
		// below as 1,11,112.
		assertEquals("北京市 北京市 海淀区", ((TextView) w.findViewById(R.id.area_ids)).getText().toString());
		w.findViewById(R.id.yy).performClick();
		// The hospital and the job title both use SelectYYActivity, one tap each; the department
		// picker needs the parent row and then the child row.
		choose(w, shadowOf(w).getNextStartedActivity(), SelectYYActivity.class, "海淀中心医院");
		w.findViewById(R.id.ks).performClick();
		choose(w, shadowOf(w).getNextStartedActivity(), SelectKeshiActivity.class, "内科", "神经内科");
		w.findViewById(R.id.zc).performClick();
		choose(w, shadowOf(w).getNextStartedActivity(), SelectYYActivity.class, "主任医师");
		w.findViewById(R.id.tijiao).performClick();
		// Submitting a complete profile opens MainActivity. Every field is then checked on the
		// server under its own key.
		assertEquals(MainActivity.class.getName(), next(w).getComponent().getClassName());
		JSONObject u = new JSONObject(ok("a=getuserinfo", "a=getuserinfo&token=" + token));
		assertEquals("钱医生", u.getString("truename"));
		assertEquals("男", u.getString("sex"));
		assertEquals("010-88880000", u.getString("work_tel"));
		assertEquals("1,11,112", u.getString("area_ids"));
		assertEquals("海淀中心医院", u.getString("company"));
		assertEquals("神经内科", u.getString("department"));
		assertEquals("主任医师", u.getString("job_pos"));
	}

	@Test
	public void pickersReturnTheTappedRowAndItsParent() throws Exception {
		// the area picker without "select all" returns the tapped province
		Activity area = Robolectric.buildActivity(SelectDiquActivity.class).setup().get();
		// Without select-all, the tapped province ends the picker at once; its result carries the
		// name and the id, 2 for 广东省.
		pick(topList(area), "广东省");
		assertEquals("广东省", shadowOf(area).getResultIntent().getStringExtra("areaname"));
		assertEquals("2", shadowOf(area).getResultIntent().getStringExtra("id"));
		Activity dept = Robolectric.buildActivity(SelectKeshiActivity.class).setup().get();
		// The department picker first drills into the parent. After idling, the child row is in
		// the top list, and its result carries id 12 and the parent's pid 1.
		pick(topList(dept), "内科");
		shadowOf(Looper.getMainLooper()).idle();
		pick(topList(dept), "神经内科");
		assertEquals("12", shadowOf(dept).getResultIntent().getStringExtra("id"));
		assertEquals("1", shadowOf(dept).getResultIntent().getStringExtra("pid"));
	}

	@Test
	public void loginRefusalsAndIncompleteProfile() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.doctor_login).performClick();
		// The toast is checked right after the click with no wait, so an empty mobile field is
		// refused before any reply is involved.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.mobile, StandIn.MOBILE);
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.doctor_login).performClick();
		// A wrong password is refused by the server, so the toast is waited for. After it, no
		// screen has started, the login screen stays open and no token is stored.
		StandIn.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(!login.isFinishing() && setting().getString("token", "").isEmpty());
		// a doctor whose profile lacks city, hospital, department and title goes to complete it
		registerDirectly();
		// registerDirectly has already written a token; here the same login screen is reused with
		// the new doctor's details.
		type(login, R.id.mobile, NEW_MOBILE);
		type(login, R.id.password, "654321");
		login.findViewById(R.id.doctor_login).performClick();
		// The profile has no city, hospital, department or title, so the login goes to
		// WanshanActivity instead of MainActivity.
		assertEquals(WanshanActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.mobile, NEW_MOBILE);
		reg.findViewById(R.id.get_msg_code).performClick();
		// Waits for the code button to read 60s, taken here as the sign that the code request was
		// sent.
		StandIn.waitFor(() -> "60s".equals(((TextView) reg.findViewById(R.id.get_msg_code)).getText().toString()));
		type(reg, R.id.idcard, "B1");
		type(reg, R.id.password, "654321");
		reg.findViewById(R.id.register).performClick();
		// With no code typed, the screen refuses at once, before sending anything.
		assertEquals("短信验证码不能为空！", ShadowToast.getTextOfLatestToast());
		// Types a code certain to differ from the issued one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(reg, R.id.sms_code, "000000".equals(StandIn.smsCode(NEW_MOBILE)) ? "111111" : "000000");
		reg.findViewById(R.id.register).performClick();
		StandIn.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(reg).getNextStartedActivity());
		// A refused registration leaves no account, so logging in as the new number gets status 0.
		assertEquals("0", StandIn.call("a=login", "a=login&mobile=" + NEW_MOBILE + "&password=654321").getString("status"));

		ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
		type(reset, R.id.mobile, StandIn.MOBILE);
		reset.findViewById(R.id.get_msg_code).performClick();
		// Here the wait is for StandIn to hold a code for the number, not for a toast.
		StandIn.waitFor(() -> StandIn.smsCode(StandIn.MOBILE) != null);
		type(reset, R.id.sms_code, "000000".equals(StandIn.smsCode(StandIn.MOBILE)) ? "111111" : "000000");
		type(reset, R.id.password, "newpass");
		reset.findViewById(R.id.register).performClick();
		StandIn.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!reset.isFinishing());
		// After a refused reset, the old password still logs in.
		ok("a=login", "a=login&mobile=" + StandIn.MOBILE + "&password=" + StandIn.PASSWORD);
		reset.findViewById(R.id.login).performClick();
		// On the reset screen the login button just closes the screen.
		assertTrue(reset.isFinishing());
	}

	@Test
	public void wanshanChecksBeforeSending() throws Exception {
		registerDirectly();
		Activity w = Robolectric.buildActivity(WanshanActivity.class).setup().get();
		// Each submit reports the first missing field in order, first the name and then the city.
		w.findViewById(R.id.tijiao).performClick();
		assertEquals("请填写您的姓名！", ShadowToast.getTextOfLatestToast());
		type(w, R.id.username, "钱医生");
		w.findViewById(R.id.xb).performClick();
		w.findViewById(R.id.tijiao).performClick();
		assertEquals("请选择您所在的城市！", ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.yy).performClick();
		// Even before submitting, the hospital picker refuses until a city is chosen, and the
		// department picker refuses until a hospital is chosen.
		assertEquals("请先选择医院所在地", ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.ks).performClick();
		assertEquals("请先选择医院！", ShadowToast.getTextOfLatestToast());
		// None of the refused clicks started a picker or the main screen.
		assertNull(shadowOf(w).getNextStartedActivity());
		// the sex button toggles
		w.findViewById(R.id.xb).performClick();
		// This is the second click of xb in this test, so the shown sex flips to 女.
		assertEquals("女", ((TextView) w.findViewById(R.id.sex)).getText().toString());
	}
}
