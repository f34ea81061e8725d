/*
 * Robolectric tests that drive the appointment screens and check each outcome against the backend.
 * The list screen YuyueActivity holds three tab fragments tagged quanbu, daiwancheng and
 * yiwancheng. A row opens YuyueXiaoxiActivity when the order is pending, or YuyueXiaoxi2Activity
 * when it is confirmed, and the confirmed screen leads on to CallOutActivity. setUp resets StandIn
 * and logs in before each test, and order() uses the token it returns to read an order back
 * through the myOrderMlogsDetails action. Rows are found by their start_time text rather than by a
 * fixed position, so rowAt, rowText and clickRow do not depend on list order.
 */
package com.obtenex.android;

import static com.obtenex.android.StandIn.follow;
import static com.obtenex.android.StandIn.rowView;
import static com.obtenex.android.StandIn.rows;
import static com.obtenex.android.StandIn.show;
import static com.obtenex.android.StandIn.text;
import static com.obtenex.android.StandIn.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtenex.android.fragment.ShouyeFragment;
import com.obtenex.android.voip.CallOutActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Appointments: O1 agree/refuse, O2 call, O6 pictures, my appointments; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {
	/**
	 * Filled by setUp for each test and sent with every order() request.
	 */
	private String token;

	/**
	 * The reset comes before login, so each test starts from the same data and holds a token
	 * issued for that fresh state.
	 */
	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		token = StandIn.login();
	}

	// ---------- jobs ----------

	@Test
	public void agreeOnePendingAppointmentAndRefuseAnotherWithAReason() throws Exception {
		// The flow agrees to order 101 and then refuses order 104. The agree path ends with the
		// detail screen starting YuyueActivity and finishing itself.
		YuyueActivity mine = show(YuyueActivity.class, new Intent());
		ListView all = listOf(mine, "quanbu");
		clickRow(all, time("101"));
		YuyueXiaoxiActivity pending = follow(mine, YuyueXiaoxiActivity.class);
		assertEquals("待确认", text(pending, R.id.status));
		pending.findViewById(R.id.ty).performClick();
		waitToast("操作成功！");
		assertEquals(YuyueActivity.class.getName(), shadowOf(pending).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pending.isFinishing());

		// The first click on ty with the reason box still empty must only raise the "write a
		// reason" toast. The refusal succeeds only after text has been typed.
		clickRow(all, time("104"));
		YuyueXiaoxiActivity other = follow(mine, YuyueXiaoxiActivity.class);
		other.findViewById(R.id.jujue).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		reason.findViewById(R.id.ty).performClick();
		assertEquals("写点拒绝原因吧！", ShadowToast.getTextOfLatestToast());
		((EditText) reason.findViewById(R.id.content)).setText("当天停诊");
		reason.findViewById(R.id.ty).performClick();
		waitToast("操作成功！");

		// Agreeing stores status "1". Refusing stores status "-1" and keeps the typed reason text.
		assertEquals("1", order("101").getString("status"));
		JSONObject refused = order("104");
		assertEquals("-1", refused.getString("status"));
		assertEquals("当天停诊", refused.getString("reason"));
		// onNewIntent makes the list load again. The status text updates asynchronously, so the
		// test waits for the 104 row to show the refused text before it checks row 101.
		mine.onNewIntent(new Intent());
		StandIn.waitFor(() -> rowText(all, time("104"), R.id.status).equals("已拒绝"));
		assertEquals("已确认", rowText(all, time("101"), R.id.status));
	}

	@Test
	public void anAddNumberRowOfTheHomeAgendaIsAgreedThere() throws Exception {
		MainActivity main = show(MainActivity.class, new Intent());
		// The agenda rows in infos fill asynchronously after MainActivity starts, which is why the
		// test waits for at least one child.
		ViewGroup infos = (ViewGroup) ShouyeFragment.getInstance().getView().findViewById(R.id.infos);
		StandIn.waitFor(() -> infos.getChildCount() > 0);
		// Each agenda row whose desc is the add-number text is clicked. If none matches, nothing
		// starts and follow on the next line has nothing to find.
		for (int i = 0; i < infos.getChildCount(); i++) {
			if (((TextView) infos.getChildAt(i).findViewById(R.id.desc)).getText().toString().equals("孙伟 加号")) {
				infos.getChildAt(i).findViewById(R.id.item).performClick();
			}
		}
		YuyueXiaoxiActivity request = follow(main, YuyueXiaoxiActivity.class);
		request.findViewById(R.id.ty).performClick();
		waitToast("操作成功！");
		assertEquals("1", order("202").getString("status"));
	}

	@Test
	public void callThePatientOfAConfirmedAppointment() throws Exception {
		// The screen is opened directly with the json, oid and date extras that confirmedIntent
		// builds from the backend order.
		YuyueXiaoxi2Activity confirmed = show(YuyueXiaoxi2Activity.class, confirmedIntent("102"));
		confirmed.findViewById(R.id.ty).performClick();
		CallOutActivity call = follow(confirmed, CallOutActivity.class);
		assertEquals("13900000012", text(call, R.id.layout_callin_number));
		call.findViewById(R.id.layout_call_reject).performClick();
		assertTrue(call.isFinishing());
	}

	@Test
	public void thePatientsPicturesOpenFullScreenAndPage() throws Exception {
		// Only the "id" extra is passed here. The test waits for the loaded name before clicking
		// bingli, so that the pictures screen opens for a fully loaded order.
		Intent i = new Intent().putExtra("id", "101");
		YuyueXiaoxiActivity pending = show(YuyueXiaoxiActivity.class, i);
		StandIn.waitFor(() -> text(pending, R.id.m_name).equals("刘洋"));
		pending.findViewById(R.id.bingli).performClick();
		HistoryZiliaoActivity pictures = follow(pending, HistoryZiliaoActivity.class);
		ListView list = (ListView) pictures.findViewById(android.R.id.list);
		StandIn.waitFor(() -> list.getAdapter().getCount() > 0);
		// ListView positions count header views, so the first data row sits at
		// getHeaderViewsCount(), not at 0.
		GridView grid = (GridView) rowView(list, list.getHeaderViewsCount()).findViewById(R.id.pics);
		assertEquals(2, grid.getAdapter().getCount());
		// Clicking picture index 1 shows the full-screen dialog. Idling the main looper lets that
		// fragment commit before it is looked up by its "dialog" tag.
		grid.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment full = (DialogFragment) pictures.getSupportFragmentManager().findFragmentByTag("dialog");
		ViewPager pager = (ViewPager) full.getView().findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// The pager opens on the picture that was clicked, index 1. Passing false to
		// setCurrentItem skips smooth scrolling, so the new index can be read at once.
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0, false);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void myAppointmentsListAllToDoAndDoneAndOpenTheRightScreen() throws Exception {
		YuyueActivity mine = show(YuyueActivity.class, new Intent());
		ListView all = listOf(mine, "quanbu");
		// The counts 7, 4 and 2 for the three tabs come from the data that StandIn.reset loads.
		assertEquals(7, rows(all));
		clickRow(all, time("105"));   // refused: no screen
		// The looper is idled so that any start triggered by the click would already be recorded
		// when the next line asserts there is none.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(mine).getNextStartedActivity());

		// Clicking a tab button shows that tab's fragment. listOf then waits until the fragment
		// has a view and at least one row.
		mine.findViewById(R.id.daiwancheng).performClick();
		ListView todo = listOf(mine, "daiwancheng");
		assertEquals(4, rows(todo));
		clickRow(todo, time("106"));
		YuyueXiaoxi2Activity confirmed = follow(mine, YuyueXiaoxi2Activity.class);
		assertEquals("实付：50元", text(confirmed, R.id.price));

		mine.findViewById(R.id.yiwancheng).performClick();
		ListView done = listOf(mine, "yiwancheng");
		assertEquals(2, rows(done));
		clickRow(done, time("107"));
		// The done row starts XieyizhuActivity asynchronously. peekNextStartedActivity is polled
		// because it leaves the intent in place, and the following getNextStartedActivity then
		// takes it. mlog_id carries the order id.
		StandIn.waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
		Intent advice = shadowOf(mine).getNextStartedActivity();
		assertEquals(XieyizhuActivity.class.getName(), advice.getComponent().getClassName());
		assertEquals("107", advice.getStringExtra("mlog_id"));
	}

	@Test
	public void aFailedRefreshOfMyAppointmentsEnds() throws Exception {
		YuyueActivity mine = show(YuyueActivity.class, new Intent());
		// tabs and tags are parallel arrays: the tab button at index i shows the fragment tagged
		// tags[i].
		int[] tabs = { R.id.quanbu, R.id.daiwancheng, R.id.yiwancheng };
		String[] tags = { "quanbu", "daiwancheng", "yiwancheng" };
		for (int i = 0; i < tabs.length; i++) {
			mine.findViewById(tabs[i]).performClick();
			ListView list = listOf(mine, tags[i]);
			// The network is off only for the pull on each tab. It is switched back on before the
			// next tab, whose listOf still needs rows to load. busy being false means the refresh
			// indicator stopped even though the request failed.
			StandIn.network(false);
			StandIn.pull(list);
			assertFalse(tags[i], StandIn.busy(list));
			StandIn.network(true);
		}
	}

	// ---------- rules ----------

	@Test
	public void aProcessedOrderIsNotProcessedAgainAndAVisitEndsOnce() throws Exception {
		// Order 105 is already refused. Pressing agree again only shows the already-processed
		// toast, leaves the status at "-1" and keeps the screen open.
		Intent i = new Intent().putExtra("id", "105").putExtra("flag", "list");
		YuyueXiaoxiActivity refused = show(YuyueXiaoxiActivity.class, i);
		StandIn.waitFor(() -> text(refused, R.id.status).equals("已拒绝"));
		refused.findViewById(R.id.ty).performClick();
		waitToast("该请求已处理");
		assertEquals("-1", order("105").getString("status"));
		assertFalse(refused.isFinishing());

		// Order 103 is already finished. Confirming the finish dialog's positive button only shows
		// the already-completed toast and starts no screen.
		YuyueXiaoxi2Activity done = show(YuyueXiaoxi2Activity.class, confirmedIntent("103"));
		done.findViewById(R.id.wc).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("该预约已完成");
		assertNull(shadowOf(done).getNextStartedActivity());
	}

	@Test
	public void withoutLoginTheListsSayNotLoggedInAndOpenLogin() throws Exception {
		// The token key is removed from the "setting" preferences before the list starts. The
		// quanbu tab's empty view is then expected to show the not_login string, and LoginActivity
		// is expected to start.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().remove("token").commit();
		YuyueActivity mine = show(YuyueActivity.class, new Intent());
		ListFragment f = (ListFragment) mine.getSupportFragmentManager().findFragmentByTag("quanbu");
		TextView empty = (TextView) f.getView().findViewById(R.id.empty);
		StandIn.waitFor(() -> empty.getText().toString().equals(mine.getString(R.string.not_login)));
		assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDayListShowsThatDaysOpenAppointments() throws Exception {
		// The date part of order 101's start_time, the text before the first space, picks the day
		// whose list must show exactly two rows in the order checked.
		String today = order("101").getString("start_time").split(" ")[0];
		YuyueListActivity day = show(YuyueListActivity.class, new Intent().putExtra("date", today));
		ListView list = (ListView) day.findViewById(android.R.id.list);
		StandIn.waitFor(() -> rows(list) == 2);
		// Each row's desc reads name, sex and age joined by commas.
		assertEquals("孙伟,男,60", ((TextView) rowView(list, list.getHeaderViewsCount()).findViewById(R.id.desc)).getText().toString());
		assertEquals("刘洋,男,45", ((TextView) rowView(list, list.getHeaderViewsCount() + 1).findViewById(R.id.desc)).getText().toString());
	}

	// ---------- helpers ----------

	private JSONObject order(String id) throws Exception {
		// The action and the parameters go as separate arguments, and only the "data" object of
		// the reply is returned. A missing "data" key throws instead of returning null.
		return StandIn.call("a=myOrderMlogsDetails", "token=" + token + "&id=" + id).getJSONObject("data");
	}

	/**
	 * The row lookups match this backend string exactly against each row's R.id.time text.
	 */
	private String time(String id) throws Exception {
		return order(id).getString("start_time");
	}

	/**
	 * Rebuilds the extras the confirmed screen is opened with: the whole order as JSON, its oid,
	 * and the day part of start_time.
	 */
	private Intent confirmedIntent(String id) throws Exception {
		JSONObject o = order(id);
		return new Intent().putExtra("json", o.toString()).putExtra("oid", o.getString("oid"))
				.putExtra("date", o.getString("start_time").split(" ")[0]);
	}

	/**
	 * The wait is split in two: first until the tagged fragment has a view, then until its list
	 * has at least one row. A tab that stays empty would keep the second wait from ever
	 * succeeding.
	 */
	private static ListView listOf(YuyueActivity a, String tag) throws Exception {
		StandIn.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		ListView list = ((ListFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
		StandIn.waitFor(() -> rows(list) > 0);
		return list;
	}

	/**
	 * The scan runs over ListView positions from the first data row through the last, header views
	 * included in the numbering. A missing row throws an AssertionError that names the time, so
	 * the test fails with that message.
	 */
	private static int rowAt(ListView list, String time) {
		for (int p = list.getHeaderViewsCount(); p < list.getHeaderViewsCount() + rows(list); p++) {
			if (((TextView) rowView(list, p).findViewById(R.id.time)).getText().toString().equals(time)) {
				return p;
			}
		}
		throw new AssertionError("no row at " + time);
	}

	private static String rowText(ListView list, String time, int id) {
		return ((TextView) rowView(list, rowAt(list, time)).findViewById(id)).getText().toString();
	}

	/**
	 * The position p found by rowAt is passed as both the position and the id of the simulated
	 * click.
	 */
	private static void clickRow(ListView list, String time) {
		int p = rowAt(list, time);
		list.performItemClick(rowView(list, p), p, p);
	}
}
