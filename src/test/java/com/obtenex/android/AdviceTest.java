/*
 * Robolectric tests drive the visit-finish, medical advice and drug screens against StandIn, which
 * is reset and logged into before each test. Each test checks both the views and what the server
 * then holds, read back through call with the saved token. Screens are opened with show or follow.
 * A child screen's result is delivered to its parent by hand through receiveResult, as in addDrug,
 * where the drug detail screen reports to the drug list and the list reports to the advice screen.
 * The helpers confirm date dialogs with their preset values, add one drug, and find the list
 * footer.
 */
package com.obtenex.android;

import static com.obtenex.android.StandIn.swipe;
import static com.obtenex.android.StandIn.follow;
import static com.obtenex.android.StandIn.rowView;
import static com.obtenex.android.StandIn.rows;
import static com.obtenex.android.StandIn.scroll;
import static com.obtenex.android.StandIn.show;
import static com.obtenex.android.StandIn.text;
import static com.obtenex.android.StandIn.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.android.picker.FuturePicker;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The visit's end and the medical advice: O3 finish a visit, O4 write the advice, O5 its drugs; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class AdviceTest {
	/**
	 * Token from StandIn.login; call puts it in front of every body it sends.
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		// Reset comes before login so that the token belongs to the fresh StandIn state.
		token = StandIn.login();
	}

	@Test
	public void finishAVisitThenTheAdviceScreen() throws Exception {
		JSONObject o = call("a=myOrderMlogsDetails", "id=106");
		// Order 106 is loaded from the server and passed to the screen as the json and oid extras.
		Intent i = new Intent().putExtra("json", o.toString()).putExtra("oid", o.getString("oid"));
		YuyueXiaoxi2Activity confirmed = show(YuyueXiaoxi2Activity.class, i);
		confirmed.findViewById(R.id.wc).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ChuzhenWanchengActivity finished = follow(confirmed, ChuzhenWanchengActivity.class);
		// After confirming, order 106 must read status 2 on the server.
		assertEquals("2", call("a=myOrderMlogsDetails", "id=106").getString("status"));
		finished.findViewById(R.id.ty).performClick();
		Intent advice = shadowOf(finished).getNextStartedActivity();
		assertEquals(XieyizhuActivity.class.getName(), advice.getComponent().getClassName());
		// The advice screen receives the order's mlog_id, 106 here.
		assertEquals("106", advice.getStringExtra("mlog_id"));
	}

	@Test
	public void writeTheAdviceOfAnOrder() throws Exception {
		XieyizhuActivity write = show(XieyizhuActivity.class, new Intent().putExtra("mlog_id", "107"));
		((EditText) write.findViewById(R.id.wenzhen)).setText("空腹血糖偏高");
		((EditText) write.findViewById(R.id.jianyi)).setText("控制饮食，每周复查");
		// Both dialogs are confirmed with their preset dates, so the start and the end come out
		// equal, as checked below.
		pickDates(write);
		String start = text(write, R.id.start_time);
		write.findViewById(R.id.right).performClick();
		waitToast("医嘱发表成功！");
		assertTrue(write.isFinishing());
		// The advice is read back as the first entry of the diagnosis list for mid=12. The two
		// texts are stored as tel_memo and suggest_memo.
		JSONObject g = call("a=myPatientDiagnosisList", "mid=12").getJSONArray("list").getJSONObject(0);
		assertEquals("107", g.getString("mlog_id"));
		assertEquals("空腹血糖偏高", g.getString("tel_memo"));
		assertEquals("控制饮食，每周复查", g.getString("suggest_memo"));
		assertEquals(start, g.getString("start_time"));
		assertEquals(start, g.getString("end_time"));
	}

	@Test
	public void adviceDatesKeepTheirDayInTheMonthShownAndNoPastDay() throws Exception {
		XieyizhuActivity write = show(XieyizhuActivity.class, new Intent().putExtra("mlog_id", "107"));
		write.findViewById(R.id.ks).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		FuturePicker picker = (FuturePicker) d.findViewById(R.id.datepicker);
		View year = d.findViewById(R.id.date_year), month = d.findViewById(R.id.date_month), day = d.findViewById(R.id.date_day);
		LocalDate today = LocalDate.now();
		// The next multiple of four after this year. For a year y with y % 4 = 1 this gives y + 3,
		// and for a year already divisible by four it gives y + 4.
		int leap = today.getYear() + 4 - today.getYear() % 4;
		// After StandIn.pickPastMonthEnds turns the year, month and day wheels, confirming must
		// give April 30 of the year after, a day that month can hold.
		StandIn.pickPastMonthEnds(year, month, day, leap, picker::getDate);
		d.findViewById(R.id.queding).performClick();
		assertEquals((leap + 1) + "-04-30", text(write, R.id.start_time));
		// Confirming the end dialog unchanged gives the same date as the start.
		write.findViewById(R.id.js).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		assertEquals((leap + 1) + "-04-30", text(write, R.id.end_time));
		write.findViewById(R.id.ks).performClick();
		// Scrolling to month 0, day 1 and the current year aims at a day in the past. The picker
		// must stay on today, both in getDate and in its Calendar formatted by %tF as yyyy-MM-dd.
		scroll(month, 0);
		scroll(day, 1);
		scroll(year, today.getYear());
		assertEquals(today.toString(), picker.getDate());
		assertEquals(today.toString(), String.format("%tF", picker.getCalendar()));
	}

	@Test
	public void addTwoDrugsAndRemoveOne() throws Exception {
		XieyizhuActivity write = show(XieyizhuActivity.class, new Intent().putExtra("mlog_id", "107"));
		write.findViewById(R.id.tj).performClick();
		TianjiaYaowuActivity drugs = follow(write, TianjiaYaowuActivity.class);
		ListView list = (ListView) drugs.findViewById(android.R.id.list);
		// The empty marker in the footer shows once the first load is done, and only then are
		// drugs added.
		StandIn.waitFor(() -> footer(list).findViewById(R.id.yaowu_empty).getVisibility() == View.VISIBLE);
		// One drug is chosen from the list and one is typed; both must then appear as rows.
		addDrug(drugs, null);
		addDrug(drugs, "自备胰岛素");
		StandIn.waitFor(() -> rows(list) == 2);
		// The first data row comes after any header views; the drug chosen from the list is
		// 阿司匹林肠溶片.
		assertEquals("阿司匹林肠溶片", ((TextView) rowView(list, list.getHeaderViewsCount()).findViewById(R.id.name)).getText().toString());

		// swipe opens row 0, and the view clicked inside it leads to a confirm dialog whose
		// positive button deletes the drug.
		ViewGroup row = swipe(list, 0);
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("删除成功！");
		StandIn.waitFor(() -> rows(list) == 1);
		// Only the typed drug is left on the server, and it is also the first row shown.
		JSONArray left = call("a=getDiagnosisDrugs", "mlog_id=107").getJSONArray("list");
		assertEquals(1, left.length());
		assertEquals("自备胰岛素", left.getJSONObject(0).getString("drug_name"));
		assertEquals("自备胰岛素", ((TextView) rowView(list, list.getHeaderViewsCount()).findViewById(R.id.name)).getText().toString());

		drugs.onBackPressed();
		// Leaving the drug list by back must report RESULT_OK. Delivering that result to the
		// advice screen makes its tianjia view read 已添加.
		assertEquals(Activity.RESULT_OK, shadowOf(drugs).getResultCode());
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals("已添加", text(write, R.id.tianjia));
	}

	// ---------- rules ----------

	@Test
	public void theAdviceNeedsEveryFieldAndAStartBeforeTheEnd() throws Exception {
		// Each done click reports the first missing item in order: the inquiry text, the advice
		// text, the start and then the end.
		XieyizhuActivity write = show(XieyizhuActivity.class, new Intent().putExtra("mlog_id", "107"));
		View done = write.findViewById(R.id.right);
		done.performClick();
		assertEquals("写一些问诊情况吧！", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.wenzhen)).setText("头晕");
		done.performClick();
		assertEquals("写一些建议吧！", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.jianyi)).setText("多休息");
		done.performClick();
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		// The end dialog refuses to open before a start date is chosen.
		write.findViewById(R.id.js).performClick();
		assertEquals("请先选择开始时间！", ShadowToast.getTextOfLatestToast());
		write.findViewById(R.id.ks).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		done.performClick();
		assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
		// Every click was refused, so nothing was posted and the list for mid=12 stays empty.
		assertEquals(0, call("a=myPatientDiagnosisList", "mid=12").getJSONArray("list").length());
	}

	@Test
	public void aDrugNeedsEveryChoiceAndTheDrugListSearches() throws Exception {
		YaowuDetailsActivity drug = show(YaowuDetailsActivity.class, new Intent().putExtra("mlog_id", "107"));
		String[] refusals = { "请选择药物名称！", "请选择用药方式！", "请选择服用次数！", "请选择服用时间！", "请选择服药剂量！" };
		int[] pickers = { R.id.fyfs, R.id.fycs, R.id.fysj, R.id.jl };
		View done = drug.findViewById(R.id.right);
		((EditText) drug.findViewById(R.id.drug_name)).setText(" ");
		done.performClick();
		assertEquals(refusals[0], ShadowToast.getTextOfLatestToast());
		((EditText) drug.findViewById(R.id.drug_name)).setText("阿司匹林肠溶片");
		// Each pass checks the refusal for the next unset picker and then sets that picker with
		// the dialog's preset. The last refusal is for the dose, which is set afterwards but never
		// submitted, so the server holds no drug.
		for (int k = 0; k < pickers.length; k++) {
			done.performClick();
			assertEquals(refusals[k + 1], ShadowToast.getTextOfLatestToast());
			drug.findViewById(pickers[k]).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		}
		assertEquals(0, call("a=getDiagnosisDrugs", "mlog_id=107").getJSONArray("list").length());

		drug.findViewById(R.id.yaowu).performClick();
		AddYaowuActivity choose = follow(drug, AddYaowuActivity.class);
		ListView list = ((ListFragment) choose.getSupportFragmentManager().findFragmentByTag("yaowu")).getListView();
		// The drug list first shows 8 rows. Typing 地平 in search narrows it to 2, and the first of
		// those is 硝苯地平缓释片.
		StandIn.waitFor(() -> rows(list) == 8);
		((EditText) choose.findViewById(R.id.search)).setText("地平");
		StandIn.waitFor(() -> rows(list) == 2);
		assertEquals("硝苯地平缓释片", ((TextView) rowView(list, list.getHeaderViewsCount()).findViewById(R.id.item)).getText().toString());
	}

	// ---------- helpers ----------

	/** From the drug list: the add button, a drug chosen from getDrugList (or typed), the four pickers and the times, done. */
	private void addDrug(TianjiaYaowuActivity drugs, String typed) throws Exception {
		// The add button is in the list footer, the adapter's last position.
		footer((ListView) drugs.findViewById(android.R.id.list)).findViewById(R.id.add).performClick();
		YaowuDetailsActivity drug = follow(drugs, YaowuDetailsActivity.class);
		// A null name means the first data row of the drug list is chosen and its result is
		// delivered to the detail screen; otherwise the name is typed.
		if (typed == null) {
			drug.findViewById(R.id.yaowu).performClick();
			AddYaowuActivity choose = follow(drug, AddYaowuActivity.class);
			ListView list = ((ListFragment) choose.getSupportFragmentManager().findFragmentByTag("yaowu")).getListView();
			StandIn.waitFor(() -> rows(list) > 0);
			int p = list.getHeaderViewsCount();
			list.performItemClick(rowView(list, p), p, p);
			assertTrue(choose.isFinishing());
			shadowOf(drug).receiveResult(shadowOf(drug).getNextStartedActivityForResult().intent,
					shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		} else {
			((EditText) drug.findViewById(R.id.drug_name)).setText(typed);
		}
		// All five pickers are confirmed with their presets, including the times picker yysjd,
		// which the rules test never sets.
		for (int id : new int[] { R.id.fyfs, R.id.fycs, R.id.fysj, R.id.jl, R.id.yysjd }) {
			drug.findViewById(id).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		}
		drug.findViewById(R.id.right).performClick();
		StandIn.waitFor(drug::isFinishing);
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		// Once the detail screen finishes, its result code and intent are handed back to the drug
		// list that started it.
		shadowOf(drugs).receiveResult(shadowOf(drugs).getNextStartedActivityForResult().intent,
				shadowOf(drug).getResultCode(), shadowOf(drug).getResultIntent());
	}

	/**
	 * The start dialog is confirmed before the end dialog, because the end dialog refuses to open
	 * without a start.
	 */
	private void pickDates(XieyizhuActivity write) {
		write.findViewById(R.id.ks).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		write.findViewById(R.id.js).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
	}

	private JSONObject call(String query, String body) throws Exception {
		// Puts the token in front of the body and returns only the data object of the reply.
		return StandIn.call(query, "token=" + token + "&" + body).getJSONObject("data");
	}

	private static View footer(ListView list) {
		// ListView places footers after the data rows, so the last adapter position holds the
		// footer.
		return rowView(list, list.getAdapter().getCount() - 1);
	}
}
