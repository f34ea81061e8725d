/*
 * Drives the doctor-side request screens of com.tortaren and the app's own lists, then reads each
 * record back through the Doctormsg module with detail or ids. request builds the bundle a list
 * would pass; newRequest builds NewAddNumActivity and waits for its details, agreeScreen goes on
 * to the reply screen NewAddAgreeActivity, and background to SeeBsActivity. Each screen is built
 * from the intent its predecessor started, and results between screens built apart are handed over
 * with receiveResult. The token the app reads from the "setting" preferences is also what token()
 * sends, so a test that writes another token there changes the account for both.
 */
package com.obtenex.android;

import static com.obtenex.android.StandIn.scroll;
import static com.obtenex.android.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.tortaren.activity.AdjuseCheckActivity;
import com.tortaren.activity.AdjuseCheckChildActivity;
import com.tortaren.activity.NewAddAgreeActivity;
import com.tortaren.activity.NewAddNumActivity;
import com.tortaren.activity.OldAddnumActivity;
import com.tortaren.activity.SeeBsActivity;
import com.tortaren.bean.PatientBean;
import com.tortaren.view.MytimePickerHourMinute;
import com.tortaren.fragment.ConsultMessageFragment;
import com.obtenex.android.util.Constant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * New add-number requests, consultations and orders, the replies, the requester's background and the
 * doctor's handled orders (com.tortaren screens), against the server stand-in (module Doctormsg).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	/**
	 * StandIn.reset comes first so that every test logs in on the same data.
	 */
	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		// The returned token is not kept; helpers read it back through token().
		StandIn.login();
	}

	/**
	 * Answers new order 104 with a date and a start–end time, then checks the stored times and
	 * reply.
	 */
	@Test
	public void answerNewOrderWithDateAndTimeRange() throws Exception {
		NewAddAgreeActivity agree = agreeScreen(request("104", "myOrderMlogsDetails", "processOrder", "ORDER", "0"));
		assertEquals("预约回复", text(agree, R.id.activity_reply_typename));
		agree.findViewById(R.id.activity_reply_selectTime).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Next year keeps the chosen date in the future whenever the test runs.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		((NumberPicker) d.findViewById(R.id.date_year)).setValue(year);
		((NumberPicker) d.findViewById(R.id.date_month)).setValue(2);
		((NumberPicker) d.findViewById(R.id.date_day)).setValue(5);
		d.findViewById(R.id.queding).performClick();
		// The month picker counts from 0, so value 2 is March and shows as -03; day 5 shows as 05.
		assertEquals(year + "-03-05", text(agree, R.id.activity_reply_selectTime));
		agree.findViewById(R.id.activity_reply_selectendTime).performClick();
		d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.date_hour)).setValue(9);
		((NumberPicker) d.findViewById(R.id.date_minute)).setValue(0);
		((NumberPicker) d.findViewById(R.id.date2_hour)).setValue(10);
		((NumberPicker) d.findViewById(R.id.date2_minute)).setValue(15);
		d.findViewById(R.id.queding).performClick();
		// The two hour/minute pairs make one "start-end" text, each part zero-padded.
		assertEquals("09:00-10:15", text(agree, R.id.activity_reply_selectendTime));
		((EditText) agree.findViewById(R.id.activity_reply_replyText)).setText("请准时来电");
		agree.findViewById(R.id.activity_reply_sendbtn).performClick();
		StandIn.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// After success the reply screen goes back to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(agree).getNextStartedActivity().getComponent().getClassName());
		JSONObject o = detail("myOrderMlogsDetails", "104");
		assertEquals("已完成", o.getString("status_name"));
		// start_time joins the picked date with the range's start, end_time the same date with its
		// end.
		assertEquals(year + "-03-05 09:00", o.getString("start_time"));
		assertEquals(year + "-03-05 10:15", o.getString("end_time"));
		assertEquals("请准时来电", o.getString("recontent"));
	}

	/**
	 * The range dialog's start must move the picker's Calendar to that hour and minute on the same
	 * day, and a later change of hour keeps the minute.
	 */
	@Test
	public void timeRangeKeepsItsStartInThePickersCalendarAndOffersEveryMinute() throws Exception {
		NewAddAgreeActivity agree = agreeScreen(request("104", "myOrderMlogsDetails", "processOrder", "ORDER", "0"));
		agree.findViewById(R.id.activity_reply_selectendTime).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		MytimePickerHourMinute picker = (MytimePickerHourMinute) d.findViewById(R.id.datepicker_hourminute);
		// The day is read before any scroll, to show later that the scrolls changed only the time.
		String day = String.format("%tF", picker.getCalendar());
		scroll(d.findViewById(R.id.date_hour), 14);
		scroll(d.findViewById(R.id.date_minute), 30);
		scroll(d.findViewById(R.id.date2_hour), 16);
		scroll(d.findViewById(R.id.date2_minute), 45);
		// Only the start pair moves the Calendar; %<tR reuses the same argument, so the check is
		// "day 14:30" even after the end pair was set to 16:45.
		assertEquals(day + " 14:30", String.format("%tF %<tR", picker.getCalendar()));
		d.findViewById(R.id.queding).performClick();
		assertEquals("14:30-16:45", text(agree, R.id.activity_reply_selectendTime));
		agree.findViewById(R.id.activity_reply_selectendTime).performClick();
		scroll(d.findViewById(R.id.date_hour), 9);
		// Only the hour changes to 9; the minute 30 set before stays, giving 09:30.
		assertEquals(day + " 09:30", String.format("%tF %<tR", picker.getCalendar()));
	}

	/**
	 * Refusing add-number request 201 needs a reason, and then moves it from the new list to the
	 * handled one.
	 */
	@Test
	public void refuseNewRequestWithReason() throws Exception {
		NewAddNumActivity a = newRequest(request("201", "myAddnumDetails", "processAddnum", "ADDNUM", "-1"));
		a.findViewById(R.id.activity_newaddnum_jujuebtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_ok).performClick();
		// An empty reason is refused on the spot and the record stays 待处理.
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("待处理", detail("myAddnumDetails", "201").getString("status_name"));
		((EditText) d.findViewById(R.id.et_yuany)).setText("本周已约满");
		d.findViewById(R.id.btn_ok).performClick();
		StandIn.waitFor(a::isFinishing);
		// RESULT_OK tells the list that opened the screen that the request was handled.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("已拒绝", detail("myAddnumDetails", "201").getString("status_name"));
		// Status 1 lists new requests, so after 201 is refused only 202 remains there.
		assertEquals("[\"202\"]", ids("myAddnumMlogs", "1"));
		assertTrue(ids("myAddnumMlogs", "2").contains("\"201\""));
	}

	/**
	 * A consultation reply needs check items: picked in AdjuseCheckActivity and its child screen,
	 * then sent with the text.
	 */
	@Test
	public void replyToConsultationWithInspectionItems() throws Exception {
		NewAddAgreeActivity agree = agreeScreen(request("302", "getMsgInfo", "replyMsg", "MSG", "-1"));
		assertEquals("咨询回复", text(agree, R.id.activity_reply_typename));
		agree.findViewById(R.id.activity_reply_selectTime).performClick();
		// On a consultation reply, selectTime opens the check-item screen instead of a date
		// dialog.
		AdjuseCheckActivity check = Robolectric.buildActivity(AdjuseCheckActivity.class,
				shadowOf(agree).getNextStartedActivity()).setup().get();
		check.findViewById(R.id.activity_adjusecheck_sexboy).performClick();
		// The prostate item appears once the male option is tapped, so the wait shows the list was
		// reloaded for that sex.
		StandIn.waitFor(() -> names((GridView) check.findViewById(R.id.fragment_adjuscheck_main)).contains("前列腺"));
		GridView grid = (GridView) check.findViewById(R.id.fragment_adjuscheck_main);
		assertEquals("[血液检查, 心脏检查, 前列腺检查]", names(grid));
		// Position 1 in the grid is 心脏检查.
		grid.performItemClick(null, 1, 0);
		Intent[] started = new Intent[1];
		// Only a start of AdjuseCheckChildActivity is kept; other starts taken from the queue on
		// the way are dropped.
		StandIn.waitFor(() -> {
			Intent next = shadowOf(check).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(AdjuseCheckChildActivity.class.getName()))
				started[0] = next;
			return started[0] != null;
		});
		Intent childIntent = started[0];
		AdjuseCheckChildActivity child = Robolectric.buildActivity(AdjuseCheckChildActivity.class, childIntent).setup().get();
		ListView sub = (ListView) child.findViewById(R.id.activity_listview_adjusecheckchild);
		// The wait ends once the child list has its two sub-items; both are then tapped.
		StandIn.waitFor(() -> sub.getAdapter() != null && sub.getAdapter().getCount() == 2);
		assertEquals("心脏检查", text(child, R.id.activity_textview_adjusecheck));
		sub.performItemClick(null, 0, 0);
		sub.performItemClick(null, 1, 0);
		child.findViewById(R.id.left).performClick();
		// The two screens were built separately, so the child's result is passed to the check
		// screen by hand.
		shadowOf(check).receiveResult(childIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		check.findViewById(R.id.left).performClick();
		assertTrue(check.isFinishing());
		((EditText) agree.findViewById(R.id.activity_reply_replyText)).setText("建议做心脏检查");
		agree.findViewById(R.id.activity_reply_sendbtn).performClick();
		StandIn.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject o = detail("getMsgInfo", "302");
		assertEquals("已回复", o.getString("status_name"));
		assertEquals("建议做心脏检查", o.getString("recontent"));
		// Both sub-items were saved, the first being 心电图.
		assertEquals(2, o.getJSONArray("item_name").length());
		assertEquals("心电图", o.getJSONArray("item_name").getJSONObject(0).getString("name"));
		// Once replied, 302 leaves the new consultation list and 301 is left.
		assertEquals("[\"301\"]", ids("getMsgList", "1"));
	}

	/**
	 * Agrees to add-number request 202 on the day the screen offers, from 14:00 to 15:00.
	 */
	@Test
	public void agreeAddNumberRequestWithTime() throws Exception {
		NewAddAgreeActivity agree = agreeScreen(request("202", "myAddnumDetails", "processAddnum", "ADDNUM", "-1"));
		assertEquals("加号回复", text(agree, R.id.activity_reply_typename));
		// The day is filled in already; only the hours are set, so the minutes stay at 00.
		String day = text(agree, R.id.activity_reply_selectTime).trim();
		agree.findViewById(R.id.activity_reply_selectendTime).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.date_hour)).setValue(14);
		((NumberPicker) d.findViewById(R.id.date2_hour)).setValue(15);
		d.findViewById(R.id.queding).performClick();
		((EditText) agree.findViewById(R.id.activity_reply_replyText)).setText("下午两点来");
		agree.findViewById(R.id.activity_reply_sendbtn).performClick();
		StandIn.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject o = detail("myAddnumDetails", "202");
		assertEquals("已同意", o.getString("status_name"));
		assertEquals(day + " 14:00", o.getString("start_time"));
		assertEquals(day + " 15:00", o.getString("end_time"));
		// 202 leaves the new list, leaving 201.
		assertEquals("[\"201\"]", ids("myAddnumMlogs", "1"));
	}

	/**
	 * A started order (statusName "1") hides no_finfish and can be ended with finishevent.
	 */
	@Test
	public void finishCompletedOrderSession() throws Exception {
		NewAddNumActivity a = newRequest(request("106", "myOrderMlogsDetails", "processOrder", "ORDER", "1"));
		assertEquals(View.GONE, a.findViewById(R.id.no_finfish).getVisibility());
		a.findViewById(R.id.activity_newaddnum_finishevent).performClick();
		StandIn.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已结束", detail("myOrderMlogsDetails", "106").getString("status_name"));
		// Ended, 106 appears among the handled orders (status 2).
		assertTrue(ids("myOrderMlogs", "2").contains("\"106\""));
	}

	/**
	 * Walks the requester's tabs: personal details, health record, check results, and measurements
	 * as temperature chart, movement list and sleep list.
	 */
	@Test
	public void requesterBackgroundTabs() throws Exception {
		SeeBsActivity bs = background("301");
		assertEquals("留言咨询", text(bs, R.id.activity_bingshi_items));
		assertEquals("刘洋", text(bs, R.id.activity_bingshi_name));
		StandIn.waitFor(() -> text(bs, R.id.fragment_userinfo_phone).length() > 0);
		assertEquals("13900000011", text(bs, R.id.fragment_userinfo_phone));
		bs.findViewById(R.id.activity_bingshi_healthyData).performClick();
		StandIn.waitFor(() -> text(bs, R.id.fragment_health_forver).length() > 0);
		assertEquals("高血压5年", text(bs, R.id.fragment_health_forver));
		assertEquals("无", text(bs, R.id.fragment_health_status));
		assertEquals("无", text(bs, R.id.fragment_health_menses_days));
		assertEquals("无孕史", text(bs, R.id.fragment_health_yuncondition));
		bs.findViewById(R.id.activity_bingshi_checkData).performClick();
		StandIn.waitFor(() -> count(bs, R.id.jiancha_result_listview) == 2);
		bs.findViewById(R.id.activity_bingshi_measureData).performClick();
		StandIn.waitFor(() -> count(bs, android.R.id.list) == 2);
		assertEquals("心情", text(bs, R.id.fragment_celiang_xqsm));
		bs.findViewById(R.id.fragment_celiang_tiwenData).performClick();
		StandIn.waitFor(() -> ((LineChart) bs.findViewById(R.id.fragment_celiang_chart)).getData() != null);
		LineData data = ((LineChart) bs.findViewById(R.id.fragment_celiang_chart)).getData();
		Calendar now = Calendar.getInstance();
		// The temperature data for this month is read straight from the server to know how many
		// points the chart should have; the month is sent without padding, e.g. "2024-3".
		int month = StandIn.call("a=myPatientBodyT", "token=" + token() + "&mid=11&time=" + now.get(Calendar.YEAR)
				+ "-" + (now.get(Calendar.MONTH) + 1)).getJSONArray("data").length();
		assertTrue(month > 0);
		// One chart point per day that has a reading.
		assertEquals(month, data.getDataSets().get(0).getYVals().size());
		bs.findViewById(R.id.fragment_celiang_yundongData).performClick();
		// The movement tab has no chart view, so the wait also needs the chart to be gone.
		StandIn.waitFor(() -> count(bs, android.R.id.list) == 2 && bs.findViewById(R.id.fragment_celiang_chart) == null);
		bs.findViewById(R.id.fragment_celiang_shuimianData).performClick();
		// Sleep relabels the column to 睡眠时长 and shows its two rows.
		StandIn.waitFor(() -> "睡眠时长".equals(text(bs, R.id.fragment_celiang_xqsm)) && count(bs, android.R.id.list) == 2);
	}

	/**
	 * Lists handled requests by kind, opens a consultation and an order, and writes advice for the
	 * order.
	 */
	@Test
	public void handledOrdersByKindThenWriteAdvice() throws Exception {
		ConsultHuanZheListActivity mine = Robolectric.buildActivity(ConsultHuanZheListActivity.class).setup().get();
		assertEquals("我的订单", text(mine, R.id.title));
		// The list first shows one handled add-number request, then the consultation tab one
		// consultation.
		StandIn.waitFor(() -> titles(mine).equals("[刘洋]"));
		mine.findViewById(R.id.activity_had_consult).performClick();
		StandIn.waitFor(() -> titles(mine).equals("[孙伟]"));
		ListView list = (ListView) mine.findViewById(android.R.id.list);
		list.performItemClick(null, 1, 0);
		// The handled consultation shows the doctor's reply and its one check item.
		OldAddnumActivity msg = Robolectric.buildActivity(OldAddnumActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		StandIn.waitFor(() -> text(msg, R.id.activity_oldaddnum_return).length() > 0);
		assertEquals("建议复查心电图", text(msg, R.id.activity_oldaddnum_return));
		assertEquals(1, count(msg, R.id.activity_oldaddnum_checkitem));
		mine.findViewById(R.id.activity_had_order).performClick();
		// The order tab has three rows; the item click below opens the second 陈丽 order, mlog 107.
		StandIn.waitFor(() -> titles(mine).equals("[孙伟, 陈丽, 陈丽]"));
		((ListView) mine.findViewById(android.R.id.list)).performItemClick(null, 3, 0);
		OldAddnumActivity order = Robolectric.buildActivity(OldAddnumActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		StandIn.waitFor(() -> text(order, R.id.activity_oldaddnum_name).length() > 0);
		// An order shows its time section.
		assertEquals(View.VISIBLE, order.findViewById(R.id.activity_oldaddnum_isshowtime).getVisibility());
		order.findViewById(R.id.activity_oldaddnum_xieyzhu).performClick();
		Intent i = shadowOf(order).getNextStartedActivity();
		// The advice screen is told which order it is for through mlog_id.
		assertEquals("107", i.getStringExtra("mlog_id"));
		XieyizhuActivity write = Robolectric.buildActivity(XieyizhuActivity.class, i).setup().get();
		((EditText) write.findViewById(R.id.wenzhen)).setText("血糖控制不佳");
		((EditText) write.findViewById(R.id.jianyi)).setText("调整胰岛素用量");
		// The start and end time dialogs are confirmed with the values they open with.
		write.findViewById(R.id.ks).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		write.findViewById(R.id.js).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		write.findViewById(R.id.right).performClick();
		StandIn.waitFor(() -> "医嘱发表成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The first entry of the patient's diagnosis list must be the advice just written for mlog
		// 107.
		JSONObject g = StandIn.call("a=myPatientDiagnosisList", "token=" + token() + "&mid=12").getJSONObject("data")
				.getJSONArray("list").getJSONObject(0);
		assertEquals("107", g.getString("mlog_id"));
		assertEquals("调整胰岛素用量", g.getString("suggest_memo"));
	}

	/**
	 * Swiping the only handled row shows its delete button; confirming removes the row from the
	 * list and the server.
	 */
	@Test
	public void deleteHandledRecordBySwiping() throws Exception {
		ConsultHuanZheListActivity mine = Robolectric.buildActivity(ConsultHuanZheListActivity.class).setup().get();
		StandIn.waitFor(() -> titles(mine).equals("[刘洋]"));
		ListView list = (ListView) mine.findViewById(android.R.id.list);
		ViewGroup row = StandIn.swipe(list, 0);
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		StandIn.waitFor(() -> titles(mine).equals("[]"));
		// No handled add-number requests remain.
		assertEquals("[]", ids("myAddnumMlogs", "2"));
	}

	/**
	 * Saves the add-number and phone prices and checks the server kept them as typed.
	 */
	@Test
	public void setAddNumberAndPhonePrices() throws Exception {
		DingDanSheZhiActvity set = Robolectric.buildActivity(DingDanSheZhiActvity.class).setup().get();
		assertEquals("订单设置", text(set, R.id.title));
		((EditText) set.findViewById(R.id.jiahao_set)).setText("30");
		((EditText) set.findViewById(R.id.dianhua_set)).setText("80.5");
		set.findViewById(R.id.activity_dingdan_save).performClick();
		StandIn.waitFor(set::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		JSONObject me = StandIn.call("a=getuserinfo", "token=" + token()).getJSONObject("data");
		assertEquals("30", me.getString("num_price"));
		// The decimal price comes back as the same text "80.5".
		assertEquals("80.5", me.getString("phone_price"));
	}

	/**
	 * The patients tab's new-request lists open each row with the matching id, kind and status in
	 * the bundle.
	 */
	@Test
	public void newRequestListsOfThePatientsTabOpenEachRequest() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.huanzhe).performClick();
		// The sub-tabs exist only after the patients tab has been shown, so their views are waited
		// for.
		StandIn.waitFor(() -> main.findViewById(R.id.huanzhe_xin) != null);
		main.findViewById(R.id.huanzhe_xin).performClick();
		StandIn.waitFor(() -> titles(main).equals("[孙伟, 陈丽]"));
		// openRow counts data rows from 1, so row 1 is 孙伟, request 202.
		Intent i = openRow(main, 1);
		assertEquals(NewAddNumActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("202", i.getBundleExtra("bundle").getString("id"));
		assertEquals("ADDNUM", i.getBundleExtra("bundle").getString("typename"));
		main.findViewById(R.id.consult).performClick();
		StandIn.waitFor(() -> titles(main).equals("[刘洋, 陈丽]"));
		// Row 2 of the consultation list is 陈丽's consultation 302, answered with replyMsg.
		i = openRow(main, 2);
		assertEquals("302", i.getBundleExtra("bundle").getString("id"));
		assertEquals("replyMsg", i.getBundleExtra("bundle").getString("huifu"));
		main.findViewById(R.id.order).performClick();
		StandIn.waitFor(() -> titles(main).equals("[刘洋, 刘洋, 孙伟, 陈丽]"));
		// In the order list, row 3 is a started order (statusName "1") and row 1 a new one ("0").
		i = openRow(main, 3);
		assertEquals("106", i.getBundleExtra("bundle").getString("id"));
		assertEquals("1", i.getBundleExtra("bundle").getString("statusName"));
		i = openRow(main, 1);
		assertEquals("104", i.getBundleExtra("bundle").getString("id"));
		assertEquals("0", i.getBundleExtra("bundle").getString("statusName"));
		NewAddNumActivity order = newRequest(i);
		assertEquals("调整降压药", text(order, R.id.activity_newaddnum_huanzSource));
		// A new order (statusName "0") keeps no_finfish visible.
		assertEquals(View.VISIBLE, order.findViewById(R.id.no_finfish).getVisibility());
	}

	/**
	 * Both consultation lists show a badge of 5 after refreshing, hide it once the five messages
	 * have been opened, and end a refresh the server refuses.
	 */
	@Test
	public void consultationListsHideABadgeOfNoughtAndEndARefusedRefresh() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		StandIn.waitFor(() -> Constant.userInfo != null);
		main.findViewById(R.id.huanzhe).performClick();
		StandIn.waitFor(() -> main.findViewById(R.id.huanzhe_xin) != null);
		main.findViewById(R.id.huanzhe_xin).performClick();
		StandIn.waitFor(() -> main.findViewById(R.id.consult) != null);
		main.findViewById(R.id.consult).performClick();
		StandIn.waitFor(() -> titles(main).equals("[刘洋, 陈丽]"));
		ConsultHuanZheListActivity mine = Robolectric.buildActivity(ConsultHuanZheListActivity.class).setup().get();
		mine.findViewById(R.id.activity_had_consult).performClick();
		StandIn.waitFor(() -> titles(mine).equals("[孙伟]"));
		MessageFragment fresh = (MessageFragment) main.getSupportFragmentManager().findFragmentById(R.id.xinhuanzhe_fragment_main);
		ConsultMessageFragment done = (ConsultMessageFragment) mine.getSupportFragmentManager().findFragmentById(R.id.activity_had_xhzfragment);
		// index is the badge field of each fragment; the new list lives in main, the handled one
		// in the separately built list screen.
		TextView[] badges = { fresh.index, done.index };
		Fragment[] lists = { fresh, done };
		for (int i = 0; i < 2; i++) {
			TextView badge = badges[i];
			pull(lists[i]);
			// Each fragment's refresh must show "5" in a visible badge.
			StandIn.waitFor(() -> badge.getVisibility() == View.VISIBLE && "5".equals(badge.getText().toString()));
		}
		for (String id : new String[] { "401", "402", "403", "405", "406" }) {
			// getMsgInfo is called for each of the five ids, after which a refresh must hide each
			// badge rather than show 0.
			StandIn.callAction("getMsgInfo", "&id=" + id);
		}
		for (int i = 0; i < 2; i++) {
			TextView badge = badges[i];
			pull(lists[i]);
			StandIn.waitFor(() -> badge.getVisibility() == View.GONE);
		}
		// the session ended: the server refuses the list, and the refresh ends all the same
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("token", "gone").commit();
		for (Fragment f : lists) {
			TextView tips = (TextView) pull(f).findViewById(R.id.head_tipsTextView);
			// The header reads 正在刷新… while the refresh runs and must return to 下拉刷新 once the
			// refusal has arrived.
			assertEquals("正在刷新…", tips.getText().toString());
			StandIn.waitFor(() -> "下拉刷新".equals(tips.getText().toString()));
		}
	}

	/**
	 * Each request list with 11 entries shows a page of 10 and loads the 11th on scrolling, for
	 * new and handled lists alike.
	 */
	@Test
	public void theRequestListsLoadTheirNextPageAtTheEnd() throws Exception {
		// 周涛 has 11 new orders and 11 new add-number requests: a page of 10 and one more each
		String zhou = StandIn.call("a=login", "mobile=13800000006&password=123456").getJSONObject("data").getString("token");
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("token", zhou).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.huanzhe).performClick();
		StandIn.waitFor(() -> main.findViewById(R.id.huanzhe_xin) != null);
		main.findViewById(R.id.huanzhe_xin).performClick();
		nextPage(main);
		main.findViewById(R.id.order).performClick();
		nextPage(main);
		// The 22 ids are handled with do_val 2 and reason 改期, so the handled lists shown in mine
		// have 11 entries too.
		for (int id : new int[] { 601, 602, 603, 604, 605, 606, 607, 608, 609, 610, 611, 621, 622, 623, 624, 625, 626, 627, 628, 629, 630, 631 }) {
			StandIn.call("a=processOrder", "token=" + zhou + "&id=" + id + "&do_val=2&reason=改期");
		}
		ConsultHuanZheListActivity mine = Robolectric.buildActivity(ConsultHuanZheListActivity.class).setup().get();
		nextPage(mine);
		mine.findViewById(R.id.activity_had_order).performClick();
		nextPage(mine);
	}

	// ---- rules ----

	@Test
	public void aReplyNeedsTextAndAConsultationReplyNeedsItems() throws Exception {
		// Sending needs reply text and, for a consultation, chosen items; each missing part gives
		// its own toast and nothing is stored.
		NewAddAgreeActivity agree = agreeScreen(request("301", "getMsgInfo", "replyMsg", "MSG", "-1"));
		agree.findViewById(R.id.activity_reply_sendbtn).performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) agree.findViewById(R.id.activity_reply_replyText)).setText("多喝水");
		agree.findViewById(R.id.activity_reply_sendbtn).performClick();
		assertEquals("请先选择服务项目", ShadowToast.getTextOfLatestToast());
		// Both refusals leave consultation 301 unanswered.
		assertEquals("待回复", detail("getMsgInfo", "301").getString("status_name"));
	}

	/**
	 * A request another action has already handled is refused by the server; the screen shows the
	 * reason and stays open.
	 */
	@Test
	public void aRequestHandledMeanwhileIsRefusedAndTheScreenStays() throws Exception {
		NewAddNumActivity agreed = newRequest(request("203", "myAddnumDetails", "processAddnum", "ADDNUM", "-1"));
		agreed.findViewById(R.id.activity_newaddnum_jujuebtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_yuany)).setText("改期");
		d.findViewById(R.id.btn_ok).performClick();
		// 203 is already agreed, so refusing it gets 该请求已处理 and its status stays 已同意.
		StandIn.waitFor(() -> "该请求已处理".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(agreed.isFinishing());
		assertEquals("已同意", detail("myAddnumDetails", "203").getString("status_name"));
		NewAddNumActivity ended = newRequest(request("103", "myOrderMlogsDetails", "processOrder", "ORDER", "1"));
		ended.findViewById(R.id.activity_newaddnum_finishevent).performClick();
		// Ending order 103 is refused the same way with 该预约已完成.
		StandIn.waitFor(() -> "该预约已完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ended.isFinishing());
	}

	/**
	 * An unknown token sends the request screen to the login screen.
	 */
	@Test
	public void anUnknownLoginGoesToTheLoginScreen() throws Exception {
		// commit writes the unknown token before the screen reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("token", "gone").commit();
		NewAddNumActivity a = Robolectric.buildActivity(NewAddNumActivity.class,
				request("104", "myOrderMlogsDetails", "processOrder", "ORDER", "0")).setup().get();
		StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The temperature chart shows the current month from its first day, and choosing last month in
	 * the spinner reloads it with that month's points.
	 */
	@Test
	public void theTemperatureChartFollowsTheMonthSpinner() throws Exception {
		SeeBsActivity bs = background("301");
		bs.findViewById(R.id.activity_bingshi_measureData).performClick();
		StandIn.waitFor(() -> bs.findViewById(R.id.fragment_celiang_tiwenData) != null);
		bs.findViewById(R.id.fragment_celiang_tiwenData).performClick();
		StandIn.waitFor(() -> ((LineChart) bs.findViewById(R.id.fragment_celiang_chart)).getData() != null);
		Calendar now = Calendar.getInstance();
		LineData shown = ((LineChart) bs.findViewById(R.id.fragment_celiang_chart)).getData();
		// The x labels start at "M/1" for the month shown.
		assertEquals((now.get(Calendar.MONTH) + 1) + "/1", shown.getXVals().get(0));
		List<Entry> today = shown.getDataSets().get(0).getYVals();
		// Points are placed by day, day 1 at index 0, so today's reading sits at day − 1.
		assertEquals(now.get(Calendar.DAY_OF_MONTH) - 1, today.get(today.size() - 1).getXIndex());
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		int month = last.get(Calendar.MONTH) + 1;
		String time = Calendar.getInstance().get(Calendar.YEAR) + "-" + month;
		int n = StandIn.call("a=myPatientBodyT", "token=" + token() + "&mid=11&time=" + time).getJSONArray("data").length();
		((Spinner) bs.findViewById(R.id.fragment_celiang_selectmonths)).setSelection(12 - month);
		// The wait ends when the chart holds as many points as the server has for that month.
		StandIn.waitFor(() -> ((LineChart) bs.findViewById(R.id.fragment_celiang_chart)).getData().getDataSets().get(0).getYVals().size() == n);
		assertEquals(month + "/1", ((LineChart) bs.findViewById(R.id.fragment_celiang_chart)).getData().getXVals().get(0));
	}

	/**
	 * Consultation 302's requester is a woman: the health tab shows her regular cycle, her first
	 * pregnancy and how long she has been trying.
	 */
	@Test
	public void aWomansHealthRecordShowsHerPregnancyHistory() throws Exception {
		SeeBsActivity bs = background("302");
		bs.findViewById(R.id.activity_bingshi_healthyData).performClick();
		StandIn.waitFor(() -> text(bs, R.id.fragment_health_forver).length() > 0);
		assertEquals("规律", text(bs, R.id.fragment_health_status));
		assertTrue(text(bs, R.id.fragment_health_yuncondition).startsWith("第1胎"));
		assertEquals("半年", text(bs, R.id.fragment_health_beiyunTime));
	}

	/**
	 * An order reply without a chosen time range is refused locally and the order keeps its stored
	 * end time.
	 */
	@Test
	public void anOrderReplyWithoutAPickedTimeRangeIsNotSent() throws Exception {
		NewAddAgreeActivity agree = agreeScreen(request("104", "myOrderMlogsDetails", "processOrder", "ORDER", "0"));
		((EditText) agree.findViewById(R.id.activity_reply_replyText)).setText("好的");
		agree.findViewById(R.id.activity_reply_sendbtn).performClick();
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
		JSONObject o = detail("myOrderMlogsDetails", "104");
		assertEquals("待处理", o.getString("status_name"));
		// The stored end time still ends in 09:30, so the refused reply changed nothing.
		assertTrue(o.getString("end_time").endsWith(" 09:30"));
	}

	/**
	 * When the sub-item list fails because the login is unknown, going back finishes with no
	 * result intent, so the earlier choice stands.
	 */
	@Test
	public void backFromSubItemsThatDidNotLoadLeavesTheChoice() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("token", "gone").commit();
		AdjuseCheckChildActivity child = Robolectric.buildActivity(AdjuseCheckChildActivity.class, new Intent()
				.putExtra("fathername", "心脏检查").putExtra("sex", "").putExtra("iduse", "2")).setup().get();
		// The failed load sends the screen toward login; only then is back pressed.
		StandIn.waitFor(() -> shadowOf(child).peekNextStartedActivity() != null);
		child.findViewById(R.id.left).performClick();
		assertTrue(child.isFinishing());
		assertEquals(null, shadowOf(child).getResultIntent());
	}

	// ---- helpers ----

	/** The bundle the request lists pass to NewAddNumActivity / OldAddnumActivity. */
	private static Intent request(String id, String typego, String huifu, String typename, String statusName) {
		// typego names the detail action and huifu the reply action; status is always "1", and
		// statusName tells the cases apart: "-1" for add-number and consultation, "0" for a new
		// order, "1" for a started one.
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("status", "1");
		b.putString("typego", typego);
		b.putString("huifu", huifu);
		b.putString("typename", typename);
		b.putString("statusName", statusName);
		return new Intent().putExtra("bundle", b);
	}

	/**
	 * Waits for the requester's name, the sign that the details have loaded.
	 */
	private static NewAddNumActivity newRequest(Intent i) throws Exception {
		NewAddNumActivity a = Robolectric.buildActivity(NewAddNumActivity.class, i).setup().get();
		StandIn.waitFor(() -> text(a, R.id.activity_newaddnum_name).length() > 0);
		return a;
	}

	/**
	 * Opens the reply screen from a request screen and waits until the start-time field no longer
	 * shows its placeholder, i.e. the screen has filled its defaults.
	 */
	private static NewAddAgreeActivity agreeScreen(Intent i) throws Exception {
		NewAddNumActivity a = newRequest(i);
		a.findViewById(R.id.activity_newaddnum_agreebtn).performClick();
		NewAddAgreeActivity agree = Robolectric.buildActivity(NewAddAgreeActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		StandIn.waitFor(() -> !"选择开始时间".equals(text(agree, R.id.activity_reply_selectTime)));
		return agree;
	}

	/** A consultation's request screen, opening the requester's background. */
	private static SeeBsActivity background(String id) throws Exception {
		// Builds the request screen of a consultation first, since the background screen is opened
		// from it.
		NewAddNumActivity a = newRequest(request(id, "getMsgInfo", "replyMsg", "MSG", "-1"));
		a.findViewById(R.id.activity_newaddnum_seebs).performClick();
		return Robolectric.buildActivity(SeeBsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/**
	 * Reads one record of the Doctormsg module by its detail action, sending status 2 with the id.
	 */
	private static JSONObject detail(String action, String id) throws Exception {
		return StandIn.call("m=Doctormsg&a=" + action, "token=" + token() + "&status=2&id=" + id).getJSONObject("data");
	}

	/** Taps a row of the request list shown in a screen and returns the screen it starts. */
	private static Intent openRow(Activity a, int row) {
		// row counts from 1 among the data rows: with one header, row 2 is position 2.
		ListView list = (ListView) a.findViewById(android.R.id.list);
		list.performItemClick(null, list.getHeaderViewsCount() + row - 1, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits for the first page (10 rows) of the request list shown in a screen, then scrolls until the next row follows it. */
	private static void nextPage(Activity a) throws Exception {
		// Waits for a full first page, then scrolls half a screen at a time until the 11th row
		// arrives.
		StandIn.waitFor(() -> StandIn.rows((ListView) a.findViewById(android.R.id.list)) == 10);
		ListView list = (ListView) a.findViewById(android.R.id.list);
		StandIn.waitFor(() -> {
			list.scrollListBy(list.getHeight() / 2);
			return StandIn.rows(list) == 11;
		});
	}

	/** The ids of a Doctormsg request list (status 1 new, 2 handled). */
	private static String ids(String action, String status) throws Exception {
		// Collects only the ids, in the server's order, as a JSON array string such as ["202"].
		JSONArray list = StandIn.call("m=Doctormsg&a=" + action, "token=" + token() + "&status=" + status)
				.getJSONObject("data").getJSONArray("list");
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			out.put(list.getJSONObject(i).getString("id"));
		}
		return out.toString();
	}

	/**
	 * Grid items are PatientBean, and their names make the string, e.g. [血液检查, 心脏检查, 前列腺检查].
	 */
	private static String names(AdapterView<?> v) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			out.add(((PatientBean) v.getAdapter().getItem(i)).getName());
		}
		return out.toString();
	}

	private static int count(Activity a, int id) {
		return ((AdapterView<?>) a.findViewById(id)).getAdapter().getCount();
	}

	/** The patient names of the rows of the request list shown in a screen. */
	private static String titles(Activity a) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		List<String> out = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.title);
			// Rows use title or order_listview_title depending on the list's layout; the first one
			// found is read.
			out.add((title != null ? title : (TextView) row.findViewById(R.id.order_listview_title)).getText().toString());
		}
		return out.toString();
	}

	/** Pulls a fragment's list down as a user refreshes it, once its last refresh has ended; returns the list's header. */
	private static View pull(Fragment f) throws Exception {
		// Waits until the previous refresh has ended before pulling again; the view at position 0
		// is the header with the refresh tips.
		ListView list = (ListView) f.getView().findViewById(android.R.id.list);
		StandIn.waitFor(() -> !StandIn.busy(list));
		StandIn.pull(list);
		return StandIn.rowView(list, 0);
	}

	/**
	 * Read on every call, so after a test writes another token the helpers send the new one.
	 */
	private static String token() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).getString("token", "");
	}
}
