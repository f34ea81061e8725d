/*
 * Robolectric tests that drive the doctor app's patient screens: the patient list, patient
 * requests, groups, the patient page, the record tabs, the measurement histories, record pictures
 * and the older order screens. Each test builds real activities with the start helper, clicks
 * their views, and passes intents along by reading them from the activity shadows. StandIn.waitFor
 * polls until the asynchronous loads have filled the views. Results are checked on screen and
 * again through StandIn.call, which returns the server's JSON for an API action. The token is
 * refreshed before every test, so each test reads the data as the logged-in doctor.
 */
package com.obtenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtenex.android.fragment.CeliangFragment;
import com.obtenex.android.fragment.JianKangDanganFragment;
import com.obtenex.android.fragment.JianchaFragment;
import com.obtenex.android.fragment.SearchItemList;
import com.obtenex.android.fragment.YiZuFragment;
import com.obtenex.android.fragment.YongyaoFragment;
import com.obtenex.android.fragment.YuyueFragment;
import com.obtenex.android.voip.CallOutActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Patients: P1-P7 and P9, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PatientTest {
	/**
	 * Set anew by setUp before each test. Passed as the token parameter of StandIn.call, so every
	 * read-back sees the same doctor's data as the screens do.
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		// The reset comes before the login so each test starts from the same data. Requests
		// accepted, groups filed and pictures uploaded by one test would otherwise change the
		// totals asserted in another, such as 3 versus 4 patients.
		StandIn.reset();
		token = StandIn.login();
	}

	@Test
	public void patientsTabListsMyPatients() throws Exception {
		// setup() runs the activity through create, start and resume, so the tab bar is clickable
		// at once.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.huanzhe).performClick();
		// getInstance is null until the list fragment exists. row returns -1 while the adapter is
		// null, so the condition stays false until the rows have loaded.
		StandIn.waitFor(() -> SearchItemList.getInstance() != null && row(SearchItemList.getInstance().getListView(), "孙伟") > 0);
		ListView list = SearchItemList.getInstance().getListView();
		// the list is shown once: no second copy of its layout in the frame
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.frame)).getChildCount());
		// Rows are found by a label and then checked for the count text the same row shows.
		assertTrue(text(list, row(list, "查看分组")).contains("[共2个分组]"));
		assertTrue(text(list, row(list, "患者请求")).contains("[有2个患者请求]"));
		assertTrue(text(list, row(list, "刘洋 男 45")).contains("[已预约2次]"));
		// Before any request is accepted the server reports 3 patients. The request test expects 4
		// after accepting one.
		assertEquals(3, StandIn.call("a=myPatients", "token=" + token).getJSONObject("data").getInt("total"));
		click(list, "刘洋");
		// The details screen receives the whole patient record as a JSON string in the "json"
		// extra.
		Intent details = waitStarted(main, HuanzheDetailsActivity.class);
		assertEquals("刘洋", new JSONObject(details.getStringExtra("json")).getString("truename"));
	}

	@Test
	public void acceptRequestIntoGroupThenRefuseAnother() throws Exception {
		HuanzheListActivity reqs = start(HuanzheListActivity.class, new Intent());
		ListView list = (ListView) reqs.findViewById(android.R.id.list);
		StandIn.waitFor(() -> row(list, "周婷") > 0);
		click(list, "周婷");
		// getNextStartedActivity consumes the intent, so each started screen can be read only
		// once. start then sets the component class on it.
		QingqiuDetailsActivity req = start(QingqiuDetailsActivity.class, shadowOf(reqs).getNextStartedActivity());
		StandIn.waitFor(() -> shown(req, R.id.name).equals("周婷"));
		assertTrue(shown(req, R.id.liuyan).contains("最近常常心慌"));
		// Agreeing to the request opens the memo screen; waitStarted polls because the server
		// answer arrives later.
		req.findViewById(R.id.ty).performClick();
		TianjiaChenggongActivity memo = start(TianjiaChenggongActivity.class, waitStarted(req, TianjiaChenggongActivity.class));
		// Fills the memo name and memo info, then picks the first group. Its label must come back
		// into the memo screen's group field.
		fileInGroup(memo, "心悸待查", R.id.zhuyuan);
		assertEquals("住院患者", shown(memo, R.id.fenzu));
		memo.findViewById(R.id.right).performClick();
		waitStarted(memo, MainActivity.class);
		assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
		// Querying group=1 returns the accepted patient with the memo name typed on the screen.
		JSONObject p = find(StandIn.call("a=myPatients", "token=" + token + "&group=1").getJSONObject("data").getJSONArray("list"), "周婷");
		assertEquals("周小姐", p.getString("memo_name"));

		// The second request is opened directly by its req_id extra, without going through the
		// list.
		QingqiuDetailsActivity other = start(QingqiuDetailsActivity.class, new Intent().putExtra("req_id", "62"));
		StandIn.waitFor(() -> shown(other, R.id.name).equals("吴刚"));
		other.findViewById(R.id.jujue).performClick();
		waitStarted(other, MainActivity.class);
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		// With both pending requests handled, the request list is empty. Only the accepted one
		// adds to the patient total: 3 + 1 = 4.
		assertEquals(0, StandIn.call("a=myPatientReqs", "token=" + token).getJSONObject("data").getJSONArray("list").length());
		assertEquals(4, StandIn.call("a=myPatients", "token=" + token).getJSONObject("data").getInt("total"));
	}

	@Test
	public void groupPatientsAndDetails() throws Exception {
		FenzuActivity groups = start(FenzuActivity.class, new Intent());
		groups.findViewById(R.id.zhuyuan).performClick();
		// The group button's started intent opens the group list, which carries whatever the group
		// button put in it.
		GroupItemListActivity group = start(GroupItemListActivity.class, shadowOf(groups).getNextStartedActivity());
		ListView list = (ListView) group.findViewById(android.R.id.list);
		StandIn.waitFor(() -> row(list, "孙伟") > 0);
		assertTrue(row(list, "刘洋") > 0);
		// row gives -1 for a patient who is not filed in this group.
		assertEquals(-1, row(list, "陈丽"));
		click(list, "孙伟");
		HuanzheDetailsActivity details = start(HuanzheDetailsActivity.class, waitStarted(group, HuanzheDetailsActivity.class));
		assertEquals("孙伟", shown(details, R.id.truename));
		assertEquals("冠心病 男 60", shown(details, R.id.desc));
		// The count shown matches the list row's "[已预约2次]" text for the same patient in the
		// patient-list test.
		assertEquals("已预约2次", shown(details, R.id.num));
	}

	@Test
	public void recordTabs() throws Exception {
		// details fetches the patient record through myPatientInfo and opens the patient page with
		// it.
		HuanzheDetailsActivity details = details("13");
		details.findViewById(R.id.dangan).performClick();
		HuanzheJiluActivity jilu = start(HuanzheJiluActivity.class, shadowOf(details).getNextStartedActivity());
		assertEquals("孙伟", shown(jilu, R.id.title));
		// Tab 0 is a form with a mobile field rather than a list, so it is checked by text before
		// the loop.
		StandIn.waitFor(() -> shown(tab(jilu, 0), R.id.mobile).equals("电话：13900000013"));
		// Indexed by pager position. The null entries are skipped: position 0 is checked above,
		// and position 2 holds the measurement buttons rather than a list.
		String[] expect = { null, "ST段压低", null, "阿司匹林肠溶片", "低盐低脂饮食", "术后复诊" };
		for (int i = 1; i < expect.length; i++) {
			if (expect[i] == null) {
				continue;
			}
			((ViewPager) jilu.findViewById(R.id.pager)).setCurrentItem(i, false);
			// Final copies are needed because the lambda below reads them.
			final View tab = tab(jilu, i);
			final String want = expect[i];
			StandIn.waitFor(() -> row((ListView) tab.findViewById(android.R.id.list), want) > 0);
		}
	}

	@Test
	public void measurementHistoriesPaged() throws Exception {
		// The position extra opens the pager straight on the measurement tab (index 2).
		HuanzheJiluActivity jilu = start(HuanzheJiluActivity.class,
				new Intent().putExtra("id", "11").putExtra("truename", "刘洋").putExtra("position", 2));
		View celiang = tab(jilu, 2);
		int[] buttons = { R.id.tizhong, R.id.xinqing, R.id.shuimian, R.id.yundong, R.id.xuetang, R.id.xueya, R.id.xuezhi };
		// Paired with buttons by index. For example, the fourth button (yundong) must open
		// XuetangHistoryActivity and the fifth (xuetang) YundongHistoryActivity, as the class-name
		// check below requires.
		Class<?>[] screens = { HistoryActivity.class, XinqingHistoryActivity.class, ShuimianHistoryActivity.class,
				XuetangHistoryActivity.class, YundongHistoryActivity.class, XueyaHistoryActivity.class, XuezhiHistoryActivity.class };
		String[] firstRow = { "75.0KG", "开心", "23:00/6:30", "散步", "5.6/7.8", "145mmHg", "5.9" };
		for (int i = 0; i < buttons.length; i++) {
			celiang.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(jilu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("11", next.getStringExtra("id"));
			// asSubclass is needed because start only accepts FragmentActivity classes. It throws
			// ClassCastException for any other class.
			Activity history = start(screens[i].asSubclass(FragmentActivity.class), next);
			ListView list = (ListView) history.findViewById(android.R.id.list);
			final String want = firstRow[i];
			StandIn.waitFor(() -> row(list, want) > 0);
			// Only the first screen checks paging: 5 records on the first page, and a footer click
			// loads 2 more, for 7.
			if (i == 0) {
				assertEquals(5, rows(list, "KG"));
				footer(list).performClick();
				StandIn.waitFor(() -> rows(list, "KG") == 7);
				assertTrue(row(list, "76.3KG") > 0);
			}
		}
	}

	@Test
	public void recordTabsKeepThePatientWhenTheScreenIsRecreated() throws Exception {
		// setup then recreate rebuilds the activity as on a configuration change. The fragments
		// must come back from saved state still bound to patient 13.
		ActivityController<HuanzheJiluActivity> c = Robolectric.buildActivity(HuanzheJiluActivity.class,
				new Intent().putExtra("id", "13").putExtra("truename", "孙伟").putExtra("position", 4)).setup();
		HuanzheJiluActivity jilu = c.recreate().get();
		// After recreation the tabs are looked up by class in the fragment manager rather than by
		// pager position, so the restored fragments are the ones checked.
		StandIn.waitFor(() -> row((ListView) tab(jilu, YiZuFragment.class).findViewById(android.R.id.list), "低盐低脂饮食") > 0);
		((ViewPager) jilu.findViewById(R.id.pager)).setCurrentItem(0, false);
		StandIn.waitFor(() -> shown(tab(jilu, JianKangDanganFragment.class), R.id.mobile).equals("电话：13900000013"));
		tab(jilu, CeliangFragment.class).findViewById(R.id.tizhong).performClick();
		// The restored measurement tab still passes the patient id on to the history screen.
		assertEquals("13", shadowOf(jilu).getNextStartedActivity().getStringExtra("id"));
		// the list tabs that load when the screen opens on them
		String[] want = { null, "ST段压低", null, "阿司匹林肠溶片", null, "术后复诊" };
		Class<?>[] tabs = { null, JianchaFragment.class, null, YongyaoFragment.class, null, YuyueFragment.class };
		// Each list tab is opened fresh at its own position, without a truename extra, and then
		// recreated. The enhanced-for variable is effectively final, so the lambda can use it.
		for (int i : new int[] { 1, 3, 5 }) {
			HuanzheJiluActivity again = Robolectric.buildActivity(HuanzheJiluActivity.class,
					new Intent().putExtra("id", "13").putExtra("position", i)).setup().recreate().get();
			StandIn.waitFor(() -> row((ListView) tab(again, tabs[i]).findViewById(android.R.id.list), want[i]) > 0);
		}
	}

	@Test
	public void onePastAdviceInFull() throws Exception {
		HuanzheJiluActivity jilu = start(HuanzheJiluActivity.class,
				new Intent().putExtra("id", "13").putExtra("truename", "孙伟").putExtra("position", 4));
		// Position 4 is the advice list, the same tab found by YiZuFragment in the recreation
		// test.
		ListView list = (ListView) tab(jilu, 4).findViewById(android.R.id.list);
		StandIn.waitFor(() -> row(list, "低盐低脂饮食") > 0);
		click(list, "低盐低脂饮食");
		YizhuDetailsActivity advice = start(YizhuDetailsActivity.class, waitStarted(jilu, YizhuDetailsActivity.class));
		assertEquals("胸闷气短，心电图ST段改变", shown(advice, R.id.tel_memo));
		assertEquals("低盐低脂饮食，按时服药，一月后复查", shown(advice, R.id.suggest_memo));
		assertTrue(shown(advice, R.id.desc).contains("医生：张明"));
		// The drug line joins name, route, frequency, timing, dose and time with single spaces.
		assertEquals("阿司匹林肠溶片 口服 每日1次 饭后 100mg 8:00", shown(advice, R.id.drugs));
	}

	@Test
	public void recordPicturesAndUpload() throws Exception {
		// Window focus is sent after setup, as start does, so that the screen's focus-driven work
		// runs.
		ActivityController<BinglisActivity> c = Robolectric.buildActivity(BinglisActivity.class,
				new Intent().putExtra("id", "11")).setup().windowFocusChanged(true);
		BinglisActivity records = c.get();
		ListView list = (ListView) records.findViewById(android.R.id.list);
		// 4 entries before the upload and 5 after it.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 4);
		records.findViewById(R.id.right).performClick();
		Intent up = shadowOf(records).getNextStartedActivity();
		// The records screen marks its upload with flag=true. Here the upload returns to
		// BinglisActivity; the upload started from the patient page finishes without starting
		// anything.
		assertTrue(up.getBooleanExtra("flag", false));
		UploadActivity upload = start(UploadActivity.class, up);
		pickPicture(upload);
		upload.findViewById(R.id.tijiao).performClick();
		Intent back = waitStarted(upload, BinglisActivity.class);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(upload.isFinishing());
		// Delivers the returned intent to the same BinglisActivity, as onNewIntent. The list found
		// above must then reload to 5 entries.
		c.newIntent(back);
		StandIn.waitFor(() -> list.getAdapter().getCount() == 5);
		JSONArray stored = StandIn.call("a=getPatienDoctorLogpics", "token=" + token + "&mid=11").getJSONObject("data").getJSONArray("list");
		// The stored picture records for patient 11 grow to 3. The first entry's first picture
		// must carry the uploaded-picture address prefix asserted below.
		assertEquals(3, stored.length());
		assertTrue(stored.getJSONObject(0).getJSONArray("pics").getString(0).startsWith("http://app.example/pics/up"));
	}

	@Test
	public void followUpCallRecommendAndUploadFromPatientPage() throws Exception {
		HuanzheDetailsActivity details = details("11");
		details.findViewById(R.id.right).performClick();
		// The right button opens a dialog. Its huifang choice starts the call screen with the
		// patient's phone number.
		ShadowDialog.getLatestDialog().findViewById(R.id.huifang).performClick();
		CallOutActivity call = start(CallOutActivity.class, shadowOf(details).getNextStartedActivity());
		assertEquals("13900000011", shown(call, R.id.layout_callin_number));
		// Rejecting the call finishes the call screen.
		call.findViewById(R.id.layout_call_reject).performClick();
		assertTrue(call.isFinishing());

		details.findViewById(R.id.right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tuijian).performClick();
		TuijianActivity tuijian = start(TuijianActivity.class, shadowOf(details).getNextStartedActivity());
		ListView friends = (ListView) tuijian.findViewById(android.R.id.list);
		StandIn.waitFor(() -> row(friends, "李华") > 0);
		// Checking the row marks that doctor as chosen; the right button then sends the
		// recommendation.
		friends.setItemChecked(row(friends, "李华"), true);
		tuijian.findViewById(R.id.right).performClick();
		StandIn.waitFor(() -> tuijian.isFinishing());
		assertEquals("推荐发送成功！", ShadowToast.getTextOfLatestToast());
		// Logs in as the second doctor to read the message the recommendation created in that
		// doctor's list.
		String lee = StandIn.call("a=login", "mobile=13800000002&password=123456").getJSONObject("data").getString("token");
		JSONObject note = StandIn.call("a=getMsgList", "token=" + lee).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("患者推荐", note.getString("title"));
		assertTrue(note.getString("content").contains("刘洋"));

		details.findViewById(R.id.right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bingli).performClick();
		UploadActivity upload = start(UploadActivity.class, shadowOf(details).getNextStartedActivity());
		pickPicture(upload);
		upload.findViewById(R.id.tijiao).performClick();
		StandIn.waitFor(() -> upload.isFinishing());
		// Unlike the upload from the records screen, this one finishes without starting another
		// screen.
		assertEquals(null, shadowOf(upload).getNextStartedActivity());
		// One more picture record for patient 11: 2 before, 3 after.
		assertEquals(3, StandIn.call("a=getPatienDoctorLogpics", "token=" + token + "&mid=11").getJSONObject("data").getInt("total"));
	}

	// ---------- rules ----------

	@Test
	public void aFailedRefreshOrNextPageEndsAndTheNextTryLoads() throws Exception {
		// Each of these screens must come out of a failed pull-to-refresh not busy.
		Class<?>[] screens = { XuetangHistoryActivity.class, YundongHistoryActivity.class, XuezhiHistoryActivity.class,
				ShuimianHistoryActivity.class, BinglisActivity.class };
		for (Class<?> screen : screens) {
			ListView list = (ListView) start(screen.asSubclass(FragmentActivity.class), new Intent().putExtra("id", "11"))
					.findViewById(android.R.id.list);
			// StandIn.rows is StandIn's own count, not the local rows helper that counts rows
			// matching a text.
			StandIn.waitFor(() -> StandIn.rows(list) > 0);
			failToRefresh(list);
		}
		// blood pressure: 6 records, 5 a page; after a failed refresh no next page loads before the first
		ListView list = (ListView) start(XueyaHistoryActivity.class, new Intent().putExtra("id", "11")).findViewById(android.R.id.list);
		StandIn.waitFor(() -> StandIn.rows(list) == 5);
		failToRefresh(list);
		// With the refresh failed, the footer must not load page two; the row count stays at 5.
		footer(list).performClick();
		StandIn.waitFor(() -> !StandIn.busy(list));
		assertEquals(5, StandIn.rows(list));
		// A successful refresh first, then a failed next-page load must also leave the list not
		// busy.
		StandIn.pull(list);
		StandIn.waitFor(() -> !StandIn.busy(list));
		StandIn.network(false);
		footer(list).performClick();
		assertFalse(StandIn.busy(list));
		StandIn.network(true);
		footer(list).performClick();
		// With the network back, the same footer loads the sixth record.
		StandIn.waitFor(() -> StandIn.rows(list) == 6);

		// The record tabs at positions 1, 3 and 5 get the same failed-refresh check.
		HuanzheJiluActivity jilu = start(HuanzheJiluActivity.class, new Intent().putExtra("id", "13").putExtra("position", 1));
		for (int i : new int[] { 1, 3, 5 }) {
			((ViewPager) jilu.findViewById(R.id.pager)).setCurrentItem(i, false);
			ListView tab = (ListView) tab(jilu, i).findViewById(android.R.id.list);
			StandIn.waitFor(() -> StandIn.rows(tab) > 0);
			failToRefresh(tab);
		}
	}

	/** Pulls a list to refresh it with the network off: the list must not stay refreshing. */
	private static void failToRefresh(ListView list) {
		// The network is switched back on at the end so that the next screen in the caller's loop
		// can load.
		StandIn.network(false);
		StandIn.pull(list);
		assertFalse(StandIn.busy(list));
		StandIn.network(true);
	}

	@Test
	public void aBloodSugarRowShowsOnlyItsOwnMeals() throws Exception {
		// This screen shows the blood-sugar rows, whose lc, zc and wc fields hold values such as
		// "5.9/8.1".
		ListView list = (ListView) start(YundongHistoryActivity.class, new Intent().putExtra("id", "11")).findViewById(android.R.id.list);
		StandIn.waitFor(() -> StandIn.rows(list) == 3);
		// A null convertView makes the adapter build a fresh row for position 1.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("5.9/8.1", shown(row, R.id.lc));
		// the row scrolled away is reused for the record with breakfast only
		list.getAdapter().getView(3, row, list);
		assertEquals("6.1/8.3", shown(row, R.id.zc));
		assertEquals("", shown(row, R.id.lc) + shown(row, R.id.wc));
	}

	@Test
	public void memoNeedsNameInfoAndGroup() throws Exception {
		// Accepts request 61 through the API first, so the memo screen has an accepted patient to
		// file.
		StandIn.call("a=myPatientReqProcess", "token=" + token + "&req_id=61&process=1");
		TianjiaChenggongActivity memo = start(TianjiaChenggongActivity.class, new Intent().putExtra("req_id", "61"));
		// Each click reports only the first missing field, in the order memo name, memo info,
		// group.
		memo.findViewById(R.id.right).performClick();
		assertEquals("请填写备注名！", ShadowToast.getTextOfLatestToast());
		((TextView) memo.findViewById(R.id.memo_name)).setText("周小姐");
		memo.findViewById(R.id.right).performClick();
		assertEquals("请输入备注信息！", ShadowToast.getTextOfLatestToast());
		((TextView) memo.findViewById(R.id.memo_info)).setText("心悸待查");
		memo.findViewById(R.id.right).performClick();
		assertEquals("请选择分组！", ShadowToast.getTextOfLatestToast());
		// None of the three attempts leaves the screen.
		assertEquals(null, shadowOf(memo).getNextStartedActivity());
		// The server still has no group for the patient.
		assertEquals("", find(StandIn.call("a=myPatients", "token=" + token).getJSONObject("data").getJSONArray("list"), "周婷").getString("group_code"));
	}

	@Test
	public void anotherDoctorFilesAPatientInTheSameTwoGroups() throws Exception {
		// Switches the token stored under "setting" so the screens act as the second doctor.
		// commit writes it synchronously before the activity starts.
		String lee = StandIn.call("a=login", "mobile=13800000002&password=123456").getJSONObject("data").getString("token");
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("token", lee).commit();
		StandIn.call("a=myPatientReqProcess", "token=" + lee + "&req_id=63&process=1");
		TianjiaChenggongActivity memo = start(TianjiaChenggongActivity.class, new Intent().putExtra("req_id", "63"));
		fileInGroup(memo, "复查", R.id.chuyuan);
		memo.findViewById(R.id.right).performClick();
		waitStarted(memo, MainActivity.class);
		assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
		JSONObject p = find(StandIn.call("a=myPatients", "token=" + lee + "&group=2").getJSONObject("data").getJSONArray("list"), "周婷");
		// Querying group=2 returns the patient with that group's name for the second doctor too.
		assertEquals("出院患者", p.getString("group_name"));
	}

	@Test
	public void patientPageButtons() throws Exception {
		HuanzheDetailsActivity details = details("11");
		// Order matters: the button at index i must pass position i to the record tabs.
		int[] buttons = { R.id.dangan, R.id.jiancha, R.id.celiang, R.id.yongyao, R.id.yizhu, R.id.yuyue };
		for (int i = 0; i < buttons.length; i++) {
			details.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(details).getNextStartedActivity();
			assertEquals(HuanzheJiluActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(i, next.getIntExtra("position", -1));
			assertEquals("11", next.getStringExtra("id"));
		}
		details.findViewById(R.id.chakanbingli).performClick();
		assertEquals(BinglisActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		details.findViewById(R.id.xieyizhu).performClick();
		Intent write = shadowOf(details).getNextStartedActivity();
		assertEquals(XieyizhuActivity.class.getName(), write.getComponent().getClassName());
		// The write-advice intent carries the patient's appointment order id; the older-screen
		// tests read the same "104" through order.
		assertEquals("104", write.getStringExtra("mlog_id"));
		assertTrue(write.getBooleanExtra("flag", false));
		// a patient without any appointment has no advice to write
		HuanzheDetailsActivity fresh = details("14");
		fresh.findViewById(R.id.xieyizhu).performClick();
		assertEquals("您还没有患者预约订单！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(fresh).getNextStartedActivity());
	}

	@Test
	public void refusedAndEmptyChoices() throws Exception {
		// a request handled meanwhile is refused by the server and the screen stays
		StandIn.call("a=myPatientReqProcess", "token=" + token + "&req_id=62&process=-1");
		QingqiuDetailsActivity req = start(QingqiuDetailsActivity.class, new Intent().putExtra("req_id", "62"));
		StandIn.waitFor(() -> shown(req, R.id.name).equals("吴刚"));
		req.findViewById(R.id.ty).performClick();
		StandIn.waitFor(() -> "该请求已处理".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(req).getNextStartedActivity());
		// no doctor picked
		TuijianActivity tuijian = start(TuijianActivity.class, new Intent().putExtra("id", "11"));
		StandIn.waitFor(() -> row((ListView) tuijian.findViewById(android.R.id.list), "王芳") > 0);
		tuijian.findViewById(R.id.right).performClick();
		assertEquals("请选择推送医生！", ShadowToast.getTextOfLatestToast());
		assertFalse(tuijian.isFinishing());
		// no picture picked
		UploadActivity upload = start(UploadActivity.class, new Intent().putExtra("id", "11"));
		upload.findViewById(R.id.tijiao).performClick();
		assertEquals("请选择病例图片！", ShadowToast.getTextOfLatestToast());
		assertFalse(upload.isFinishing());
		// a patient without record pictures
		BinglisActivity records = start(BinglisActivity.class, new Intent().putExtra("id", "13"));
		ListView list = (ListView) records.findViewById(android.R.id.list);
		// The empty view is set once the load finds no pictures for patient 13.
		StandIn.waitFor(() -> list.getEmptyView() != null);
		assertEquals(R.id.empty, list.getEmptyView().getId());
		// Patient 11's picture records are untouched by this test: still 2.
		assertEquals(2, StandIn.call("a=getPatienDoctorLogpics", "token=" + token + "&mid=11").getJSONObject("data").getInt("total"));
	}

	@Test
	public void olderPatientScreensStart() throws Exception {
		// The older screen reads everything from one Bundle under the "bundle" extra. Here type
		// and typename are ADDNUM, unlike the ORDER bundles built by the zixun helper.
		Bundle b = new Bundle();
		b.putString("id", "201");
		b.putString("status", "1");
		b.putString("type", "ADDNUM");
		b.putString("typego", "myAddnumDetails");
		b.putString("huifu", "processAddnum");
		b.putString("statusName", "0");
		b.putString("typename", "ADDNUM");
		HuanzheZixunActvitiy zixun = start(HuanzheZixunActvitiy.class, new Intent().putExtra("bundle", b));
		StandIn.waitFor(() -> shown(zixun, R.id.activity_huanzhezx_name).equals("陈丽"));
		assertEquals("本周挂不上号，想加一个号。", shown(zixun, R.id.activity_huanzhezx_huanzSource));
		// Gathers the text of the whole window, as the text helper flattens it.
		assertTrue(text(start(HuanZheActivity.class, new Intent()).getWindow().getDecorView()).contains("患者咨询"));
		assertEquals("通讯录同行", shown(start(ContactDoctorActivity.class, new Intent()), R.id.title));
	}

	@Test
	public void olderPatientScreenAgreesOnlyToAPickedTimeRange() throws Exception {
		// statusName "0" opens order 104 in its pending state.
		HuanzheZixunActvitiy zixun = start(HuanzheZixunActvitiy.class, zixun("104", "0"));
		StandIn.waitFor(() -> shown(zixun, R.id.activity_huanzhezx_name).equals("刘洋"));
		((TextView) zixun.findViewById(R.id.activity_huanzhezx_edittextWsay)).setText("好的");
		zixun.findViewById(R.id.activity_huanzhezx_btnSend).performClick();
		// Sending a reply without a picked time is refused locally, and the server status stays
		// unchanged.
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
		assertEquals("待处理", order("104").getString("status_name"));
		// The refuse button finishes the screen. The order's end time then ends in 09:30.
		zixun.findViewById(R.id.activity_huanzhezx_jjuebtnSend).performClick();
		StandIn.waitFor(zixun::isFinishing);
		JSONObject o = order("104");
		assertEquals("已拒绝", o.getString("status_name"));
		assertTrue(o.getString("end_time").endsWith(" 09:30"));
	}

	@Test
	public void olderPatientScreenWithoutItsRecordStays() throws Exception {
		// Order 999 has no record, so the load fails with a toast.
		HuanzheZixunActvitiy zixun = start(HuanzheZixunActvitiy.class, zixun("999", "1"));
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Neither button may start a screen or finish this one when no record was loaded.
		zixun.findViewById(R.id.activity_huanzhezx_jjuebtnSend).performClick();
		zixun.findViewById(R.id.activity_huanzhezx_btnSend).performClick();
		assertEquals(null, shadowOf(zixun).getNextStartedActivity());
		assertFalse(zixun.isFinishing());
	}

	// ---------- helpers ----------

	/** The bundle of an order for HuanzheZixunActvitiy (statusName "1": accepted, the visit can be finished). */
	private static Intent zixun(String id, String statusName) {
		// Every order bundle uses the same keys with ORDER values; only id and statusName vary.
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("status", "1");
		b.putString("type", "2");
		b.putString("typego", "myOrderMlogsDetails");
		b.putString("huifu", "processOrder");
		b.putString("statusName", statusName);
		b.putString("typename", "ORDER");
		return new Intent().putExtra("bundle", b);
	}

	private JSONObject order(String id) throws Exception {
		// Reads an order through the Doctormsg module with status=2.
		return StandIn.call("m=Doctormsg&a=myOrderMlogsDetails", "token=" + token + "&status=2&id=" + id).getJSONObject("data");
	}

	private <T extends FragmentActivity> T start(Class<T> cls, Intent intent) {
		// setClass fills in the component, both on a bare new Intent and on one taken from a
		// shadow. windowFocusChanged(true) follows setup so that focus-driven loads also run.
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls))
				.setup().windowFocusChanged(true).get();
	}

	private HuanzheDetailsActivity details(String mid) throws Exception {
		// Fetches the patient record as the logged-in doctor and hands it over as the page's
		// "json" extra.
		JSONObject json = StandIn.call("a=myPatientInfo", "token=" + token + "&mid=" + mid).getJSONObject("data");
		return start(HuanzheDetailsActivity.class, new Intent().putExtra("json", json.toString()));
	}

	/** Fills the memo screen of an accepted patient and picks a group on the group screen it starts. */
	private void fileInGroup(TianjiaChenggongActivity memo, String info, int group) {
		((TextView) memo.findViewById(R.id.memo_name)).setText("周小姐");
		((TextView) memo.findViewById(R.id.memo_info)).setText(info);
		// The group field starts the group picker for a result.
		memo.findViewById(R.id.fenzu).performClick();
		Intent pick = shadowOf(memo).getNextStartedActivity();
		FenzuleiActivity groups = start(FenzuleiActivity.class, pick);
		groups.findViewById(group).performClick();
		// The same pick intent is passed back so the shadow can match it to the request code the
		// memo screen used. The picker's result code and data then reach the memo screen's
		// onActivityResult.
		shadowOf(memo).receiveResult(pick, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
	}

	private static Intent waitStarted(Activity from, Class<?> cls) throws Exception {
		// A one-element array holds the intent because the lambda cannot assign a local variable.
		final Intent[] got = new Intent[1];
		// Each poll consumes a started intent, so the first one started after the call is the one
		// checked.
		StandIn.waitFor(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Fails when the next screen started is of a different class.
		assertEquals(cls.getName(), got[0].getComponent().getClassName());
		return got[0];
	}

	private static View tab(HuanzheJiluActivity jilu, int i) throws Exception {
		ViewPager pager = (ViewPager) jilu.findViewById(R.id.pager);
		// Takes the fragment the pager's adapter returns for position i and waits until it has a
		// view.
		final Fragment f = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
		StandIn.waitFor(() -> f.getView() != null);
		return f.getView();
	}

	/** The view of the screen's tab of that class, as the fragment manager holds it (restored ones too). */
	private static View tab(FragmentActivity a, Class<?> c) {
		// Returns the view of the first fragment of that class, or null when the manager holds
		// none.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return f.getView();
			}
		}
		return null;
	}

	/**
	 * Searches the whole window, so views outside the content layout are found as well.
	 */
	private static String shown(Activity a, int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	private static String shown(View root, int id) {
		// Throws ClassCastException when the id is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(View v) {
		// A TextView gives its own text. A ViewGroup other than a ListView gives each child's text
		// followed by a space, so a row with "a" and "b" reads "a b ". Every other view, ListView
		// included, gives "".
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup && !(v instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(text(((ViewGroup) v).getChildAt(i))).append(' ');
			}
		}
		return b.toString();
	}

	private static String text(ListView list, int pos) {
		// A null convertView builds a fresh row, so reading text never disturbs the rows on
		// screen.
		return text(list.getAdapter().getView(pos, null, list));
	}

	/** The list position of the first row showing the text, or -1. */
	private static int row(ListView list, String s) {
		ListAdapter a = list.getAdapter();
		// A null adapter means nothing has loaded yet, giving -1. The match is by substring, so a
		// name matches a row that also shows sex and age.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (text(list, i).contains(s)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts every row whose text contains s. Unlike row, this needs the adapter to be set.
	 */
	private static int rows(ListView list, String s) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			n += text(list, i).contains(s) ? 1 : 0;
		}
		return n;
	}

	private static View footer(ListView list) {
		// The last adapter position is taken as the footer, the view clicked to load the next
		// page.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static void click(ListView list, String s) {
		int pos = row(list, s);
		// Fails with the searched text as the message when no row shows it.
		assertTrue(s, pos >= 0);
		// Passes the row view, its position and its id, as a real tap on that row would.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	private static JSONObject find(JSONArray list, String truename) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			// The match is exact on truename, unlike the substring match of row.
			if (list.getJSONObject(i).getString("truename").equals(truename)) {
				return list.getJSONObject(i);
			}
		}
		// A missing patient fails the test instead of returning null.
		throw new AssertionError(truename + " not in the list");
	}

	/** Picks a picture from the gallery, as the "本地" choice of the picture dialog does. */
	private static void pickPicture(UploadActivity upload) throws Exception {
		upload.findViewById(R.id.pic).performClick();
		// The picture button opens a dialog; its bendi choice starts the picker intent.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.bendi).performClick();
		Intent pick = shadowOf(upload).getNextStartedActivity();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a 40×30 ARGB bitmap as PNG, giving the screen a real image to decode.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		// Registers the bytes for the content URI, so the screen can open the picked picture
		// through its ContentResolver.
		shadowOf(upload.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		// Returns the URI as the picker's RESULT_OK data, as the gallery would.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}
}
