/*
 * Robolectric tests for the home calendar in ShouyeFragment, the day details screen, events and
 * appointment slot set-up, each checked against the backend. setUp resets StandIn, logs in and
 * clears the static Constant.userInfo; main() then waits until MainActivity has loaded it again.
 * call() reads backend data with the login token, and each test compares that data with what the
 * screens show. Grid positions come from cell() for month grids, and from an offset of 4 for slot
 * grids through slotText.
 */
package com.obtenex.android;

import static com.obtenex.android.StandIn.scroll;
import static com.obtenex.android.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ai.android.picker.MytimePicker;
import com.obtenex.android.fragment.ShouyeFragment;
import com.obtenex.android.util.Constant;

import java.time.LocalDate;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** C1-C4 (home calendar, day details, events) and S1-S3 (appointment slots), then their rules. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	/**
	 * Set by setUp and sent by call() with every backend action.
	 */
	private String token;

	/**
	 * Constant.userInfo is static and survives between tests in one JVM. Clearing it makes main()
	 * wait for a fresh load rather than for a value left by an earlier test.
	 */
	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		token = StandIn.login();
		Constant.userInfo = null;
	}

	@Test
	public void monthShowsDotsAndTodaysAgendaAndPages() throws Exception {
		// The home agenda must list today's meeting line (title and times) and the appointment
		// line. After that, each day's dot is compared with the month data from the backend.
		MainActivity main = main();
		View home = ShouyeFragment.getInstance().getView();
		ViewGroup infos = (ViewGroup) home.findViewById(R.id.infos);
		StandIn.waitFor(() -> infos.getChildCount() > 0);
		assertTrue(texts(infos).contains("科室例会(讨论本周病例)\n08:00--09:00"));
		assertTrue(texts(infos).contains("刘洋 预约"));
		assertDotsMatch(home, LocalDate.now());
		// R.id.add pages one month forward. The header is the year, "年", the month number without
		// a leading zero, and "月". Month 3, for example, gives "3月" after the year.
		home.findViewById(R.id.add).performClick();
		LocalDate next = LocalDate.now().plusMonths(1);
		assertEquals(next.getYear() + "年" + next.getMonthValue() + "月", ((TextView) home.findViewById(R.id.date)).getText().toString());
		StandIn.waitFor(() -> infos.getChildCount() > 0);
		assertDotsMatch(home, next);
	}

	@Test
	public void dayWithDataOpensItsDetails() throws Exception {
		MainActivity main = main();
		GridView grid = (GridView) ShouyeFragment.getInstance().getView().findViewById(R.id.grid_list);
		LocalDate today = LocalDate.now();
		// Today's cell is clicked with id 0. The intent carries the ISO date and after_day "1", so
		// today counts as a day that is not past.
		grid.performItemClick(null, cell(today), 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(CalendarDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(today.toString(), open.getStringExtra("date"));
		assertEquals("1", open.getStringExtra("after_day"));
		CalendarDetailsActivity details = details(open);
		// Today already has slots, so the button reads "查看预约设置" rather than "预约设置". The two yuyue
		// rows put the appointment first.
		assertEquals("查看预约设置", ((TextView) details.findViewById(R.id.shezhi)).getText().toString());
		ViewGroup yuyue = (ViewGroup) details.findViewById(R.id.yuyue);
		assertEquals(2, yuyue.getChildCount());
		assertEquals("刘洋 预约", texts(yuyue).get(0));
		assertTrue(texts((ViewGroup) details.findViewById(R.id.shijian)).contains("科室例会\n讨论本周病例"));
		assertEquals(View.GONE, details.findViewById(R.id.empty).getVisibility());
		yuyue.getChildAt(0).findViewById(R.id.item).performClick();
		// The order screen starts asynchronously, so waitStarted polls until a start is recorded.
		// Order 101 comes through the "id" extra.
		Intent order = waitStarted(details);
		assertEquals(YuyueXiaoxiActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("101", order.getStringExtra("id"));
	}

	@Test
	public void addEventAppearsOnItsDay() throws Exception {
		// The start dialog is confirmed with its defaults, and the start_time text is read back as
		// date. That text must be a plain ISO day, because later lines pass it to LocalDate.parse.
		TianjiashijianActivity add = Robolectric.buildActivity(TianjiashijianActivity.class,
				new Intent().putExtra("date", LocalDate.now().plusDays(2).toString())).setup().get();
		add.findViewById(R.id.start).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		String date = ((TextView) add.findViewById(R.id.start_time)).getText().toString();
		add.findViewById(R.id.end).performClick();
		Dialog end = ShadowDialog.getLatestDialog();
		// Scrolling the end dialog's hour picker to 10 is what later makes the backend store end_t
		// "10:00".
		scroll(end.findViewById(R.id.hour), 10);
		end.findViewById(R.id.queding).performClick();
		add.findViewById(R.id.repeats).performClick();
		Dialog repeat = ShadowDialog.getLatestDialog();
		// The repeat dialog reuses the date_year picker id. Index 2 gives the weekly choice, "每周".
		scroll(repeat.findViewById(R.id.date_year), 2);
		repeat.findViewById(R.id.queding).performClick();
		assertEquals("每周", ((TextView) add.findViewById(R.id.repeat)).getText().toString());
		((EditText) add.findViewById(R.id.info)).setText("病例讨论");
		((EditText) add.findViewById(R.id.location)).setText("二层会议室");
		// The first save without a title fails with the title toast. The title is set only after
		// that check.
		add.findViewById(R.id.right).performClick();
		assertEquals("请填写标题！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.title_)).setText("科室会诊");
		add.findViewById(R.id.right).performClick();
		Intent back = waitStarted(add);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		// The event is checked on its start day: end time, location through getEventInfo, and,
		// because it repeats weekly, a copy 7 days later.
		JSONObject e = find(call("getDayEventLists", "date=" + date).getJSONArray("events"), "title", "科室会诊");
		assertEquals("10:00", e.getString("end_t"));
		assertEquals("二层会议室", call("getEventInfo", "id=" + e.getString("id")).getString("location"));
		String week = LocalDate.parse(date).plusDays(7).toString();
		assertTrue(find(call("getDayEventLists", "date=" + week).getJSONArray("events"), "title", "科室会诊") != null);
	}

	@Test
	public void viewEventAndDeleteIt() throws Exception {
		String today = LocalDate.now().toString();
		// after_day and has_meet are passed as the strings "1" and "0", not as booleans.
		CalendarDetailsActivity details = details(dayIntent(today, "1", "1"));
		ViewGroup events = (ViewGroup) details.findViewById(R.id.shijian);
		// Clicking the desc of the first event row opens ShijianDetailsActivity for event 801.
		events.getChildAt(0).findViewById(R.id.desc).performClick();
		Intent open = waitStarted(details);
		assertEquals("801", open.getStringExtra("id"));
		ShijianDetailsActivity view = Robolectric.buildActivity(ShijianDetailsActivity.class, open).setup().get();
		assertEquals("科室例会", ((TextView) view.findViewById(R.id.name)).getText().toString());
		assertEquals("门诊楼三层会议室", ((TextView) view.findViewById(R.id.location)).getText().toString());
		view.findViewById(R.id.right).performClick();
		// After the positive button confirms, the screen returns to MainActivity with the delete
		// toast, and event 801 is gone from today's list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent back = waitStarted(view);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("事件删除成功！", ShadowToast.getTextOfLatestToast());
		assertNull(find(call("getDayEventLists", "date=" + today).getJSONArray("events"), "id", "801"));
	}

	@Test
	public void openBookableSlotsOnAFutureDayWithAnEvent() throws Exception {
		LocalDate day = LocalDate.now().plusDays(5);
		String date = day.toString();
		// The event is added straight through the backend, so the day has data before the home
		// screen loads.
		call("addDayEvent", "title=查房&start_time=" + date + " 08:00&end_time=" + date + " 09:00");
		MainActivity main = main();
		View home = ShouyeFragment.getInstance().getView();
		// A day five ahead can fall in the next month. The grid then has to be paged forward
		// first, because cell() counts positions within the month that day belongs to.
		if (day.getMonthValue() != LocalDate.now().getMonthValue()) {
			home.findViewById(R.id.add).performClick();
		}
		Intent[] open = new Intent[1];
		// The grid may not hold the right month's data yet, so the click is repeated inside the
		// wait until an activity start is recorded.
		StandIn.waitFor(() -> {
			((GridView) home.findViewById(R.id.grid_list)).performItemClick(null, cell(day), 0);
			return (open[0] = shadowOf(main).getNextStartedActivity()) != null;
		});
		CalendarDetailsActivity details = details(open[0]);
		// No slots exist yet for this day, so the button reads "预约设置".
		assertEquals("预约设置", ((TextView) details.findViewById(R.id.shezhi)).getText().toString());
		details.findViewById(R.id.shezhi).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(AddYuyueActivity.class.getName(), next.getComponent().getClassName());
		AddYuyueActivity add = Robolectric.buildActivity(AddYuyueActivity.class, next).setup().get();
		// The slots run 9:00 to 11:00, and length choice 2 reads "30分钟". Two hours cut into
		// 30-minute slots gives 4 slots, starting 9:00, 9:30, 10:00 and 10:30, which the last
		// lines check.
		pickHour(add, R.id.ks, 9);
		pickHour(add, R.id.js, 11);
		add.findViewById(R.id.sc).performClick();
		Dialog length = ShadowDialog.getLatestDialog();
		scroll(length.findViewById(R.id.date_year), 2);
		length.findViewById(R.id.queding).performClick();
		assertEquals("30分钟", ((TextView) add.findViewById(R.id.duration)).getText().toString());
		((EditText) add.findViewById(R.id.fee)).setText("80");
		add.findViewById(R.id.right).performClick();
		Intent grid = waitStarted(add);
		assertEquals(ShijianDuanActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals(date, grid.getStringExtra("date"));
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		JSONArray slots = call("getDayOrderList", "date=" + date).getJSONArray("list");
		assertEquals(4, slots.length());
		assertEquals("10:30", slots.getJSONObject(3).getString("start_t"));
	}

	@Test
	public void slotGridShowsOpenExpiredAndBookedSlots() throws Exception {
		// Tomorrow's slot 0 is open ("待约") and slot 1 is booked, so it shows the patient's name.
		ShijianDuanActivity day = slots(LocalDate.now().plusDays(1).toString(), null);
		GridView grid = (GridView) day.findViewById(R.id.list);
		assertEquals("待约", slotText(grid, 0));
		assertEquals("陈丽", slotText(grid, 1));
		// Slot grid positions start at 4, so 4 + 1 is slot 1, the booked slot that opens order
		// 3102.
		grid.performItemClick(null, 4 + 1, 0);
		Intent order = waitStarted(day);
		assertEquals(YuyueXiaoxi2Activity.class.getName(), order.getComponent().getClassName());
		assertEquals("3102", order.getStringExtra("oid"));
		// Three days back, a booked slot keeps its name, and an unbooked slot reads "已过期" instead
		// of open.
		GridView past = (GridView) slots(LocalDate.now().minusDays(3).toString(), null).findViewById(R.id.list);
		assertEquals("孙伟", slotText(past, 0));
		assertEquals("已过期", slotText(past, 1));
	}

	@Test
	public void removeADaysSlotSetupNobodyBooked() throws Exception {
		String date = LocalDate.now().plusDays(4).toString();
		ShijianDuanActivity day = slots(date, null);
		// Nobody has booked this day, so the right button offers deletion ("删除"). Confirming it
		// leaves the day with no slots on the backend.
		assertEquals("删除", day.right.getText().toString());
		day.right.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent back = waitStarted(day);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("预约删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, call("getDayOrderList", "date=" + date).getJSONArray("list").length());
	}

	// ---------- rules ----------

	@Test
	public void pastDaysAreDisabledAndOnlyViewed() throws Exception {
		MainActivity main = main();
		View home = ShouyeFragment.getInstance().getView();
		GridView grid = (GridView) home.findViewById(R.id.grid_list);
		LocalDate today = LocalDate.now();
		assertTrue(enabled(grid, cell(today)));
		// Yesterday is checked only from the 2nd of the month on. On the 1st it lies in the
		// previous month, and cell() would give a position in that month's layout, not the one
		// shown.
		if (today.getDayOfMonth() > 1) {
			assertFalse(enabled(grid, cell(today.minusDays(1))));
		}
		// R.id.minus pages back one month. Once the agenda refills, every day of that month must
		// be disabled.
		home.findViewById(R.id.minus).performClick();
		LocalDate last = today.minusMonths(1);
		StandIn.waitFor(() -> ((ViewGroup) home.findViewById(R.id.infos)).getChildCount() > 0);
		for (int d = 1; d <= last.lengthOfMonth(); d++) {
			assertFalse(enabled(grid, cell(last.withDayOfMonth(d))));
		}
		// A past day, after_day "0", hides the bottom bar and still lists its one appointment.
		CalendarDetailsActivity past = details(dayIntent(today.minusDays(3).toString(), "0", "1"));
		assertEquals(View.GONE, past.findViewById(R.id.bottom).getVisibility());
		assertEquals(1, ((ViewGroup) past.findViewById(R.id.yuyue)).getChildCount());
		// A future day with has_meet "0" shows the empty view and the plain "预约设置" label.
		CalendarDetailsActivity empty = details(dayIntent(today.plusDays(5).toString(), "1", "0"));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());
		assertEquals("预约设置", ((TextView) empty.findViewById(R.id.shezhi)).getText().toString());
		// A day that has slots opens ShijianDuanActivity from shezhi. Its add button opens the
		// event form with that day's date.
		CalendarDetailsActivity set = details(dayIntent(today.plusDays(1).toString(), "1", "1"));
		assertEquals("查看预约设置", ((TextView) set.findViewById(R.id.shezhi)).getText().toString());
		set.findViewById(R.id.shezhi).performClick();
		assertEquals(ShijianDuanActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		set.findViewById(R.id.add).performClick();
		Intent add = shadowOf(set).getNextStartedActivity();
		assertEquals(TianjiashijianActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(today.plusDays(1).toString(), add.getStringExtra("date"));
	}

	@Test
	public void eventFormRefusesMissingFieldsAndEndBeforeStart() throws Exception {
		// No intent extras are given. Choosing an end before a start only raises the "choose a
		// start time first" toast.
		TianjiashijianActivity add = Robolectric.buildActivity(TianjiashijianActivity.class).setup().get();
		add.findViewById(R.id.end).performClick();
		assertEquals("请先选择开始时间！", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.start).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		add.findViewById(R.id.end).performClick();
		NumberPicker hour = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.hour);
		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR_OF_DAY, 2);
		// After the default start is confirmed, the end dialog's lowest hour equals the hour two
		// hours from now. At 14:xx, for example, it is 16.
		assertEquals(start.get(Calendar.HOUR_OF_DAY), hour.getMinValue());
		ShadowDialog.getLatestDialog().dismiss();
		// Location starts empty. Saving with only a title is refused for the missing description,
		// then for the missing location, and nothing starts.
		assertEquals("", ((EditText) add.findViewById(R.id.location)).getText().toString());
		((EditText) add.findViewById(R.id.title_)).setText("查房");
		add.findViewById(R.id.right).performClick();
		assertEquals("请填写事件描述！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.info)).setText("五层");
		add.findViewById(R.id.right).performClick();
		assertEquals("请填写地址！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void eventDatesKeepTheirDayInTheMonthShownAndNoPastDay() throws Exception {
		LocalDate today = LocalDate.now();
		TianjiashijianActivity add = Robolectric.buildActivity(TianjiashijianActivity.class,
				new Intent().putExtra("date", today.toString())).setup().get();
		add.findViewById(R.id.start).performClick();
		Dialog start = ShadowDialog.getLatestDialog();
		NumberPicker year = (NumberPicker) start.findViewById(R.id.date_year), month = (NumberPicker) start.findViewById(R.id.date_month),
				day = (NumberPicker) start.findViewById(R.id.date_day);
		// The next year after the current one that divides by 4. A year that already divides by 4
		// gives year + 4, and one with remainder 1 gives year + 3.
		int leap = today.getYear() + 4 - today.getYear() % 4;
		StandIn.pickPastMonthEnds(year, month, day, leap, ((MytimePicker) start.findViewById(R.id.datepicker))::getDate);
		start.findViewById(R.id.queding).performClick();
		// After the pickers are confirmed, the start is April 30 of the year after leap.
		assertEquals((leap + 1) + "-04-30", text(add, R.id.start_time));
		add.findViewById(R.id.end).performClick();
		Dialog end = ShadowDialog.getLatestDialog();
		// The start is on a later day, so the end hour may go down to 0. The default end is 01:00
		// on the same day.
		assertEquals(0, ((NumberPicker) end.findViewById(R.id.hour)).getMinValue());
		end.findViewById(R.id.queding).performClick();
		assertEquals((leap + 1) + "-04-30 01:00", text(add, R.id.end_time));
		// The pickers fetched from the first opening are reused here, so this relies on the same
		// dialog instance being shown again.
		add.findViewById(R.id.start).performClick();
		scroll(month, 0);
		scroll(day, 1);
		scroll(year, today.getYear());
		// Back in the current year, the month picker's minimum is today's month as a 0-based
		// index, hence the -1, and the day picker's minimum is today. The scrolled-down values are
		// raised to those minimums, so confirming gives today.
		assertEquals(today.getMonthValue() - 1, month.getMinValue());
		assertEquals(today.getDayOfMonth(), day.getMinValue());
		start.findViewById(R.id.queding).performClick();
		assertEquals(today.toString(), text(add, R.id.start_time));
	}

	@Test
	public void slotFormRefusesMissingFeeAndEndBeforeStart() throws Exception {
		String date = LocalDate.now().plusDays(5).toString();
		AddYuyueActivity add = Robolectric.buildActivity(AddYuyueActivity.class, new Intent().putExtra("date", date)).setup().get();
		// The start hour shows without a leading zero, as "0:00".
		assertEquals("0:00", ((TextView) add.findViewById(R.id.start)).getText().toString());
		add.findViewById(R.id.right).performClick();
		assertEquals("请填写费用！", ShadowToast.getTextOfLatestToast());
		pickHour(add, R.id.ks, 10);
		((EditText) add.findViewById(R.id.fee)).setText("50");
		add.findViewById(R.id.right).performClick();
		// A start of 10 with the end left at its default is refused, and the toast arrives
		// asynchronously, hence the wait. The backend still has no slots for that day.
		StandIn.waitFor(() -> "结束时间必须晚于开始时间".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals(0, call("getDayOrderList", "date=" + date).getJSONArray("list").length());
	}

	@Test
	public void bookedDayKeepsItsSetupAndBackGoesHome() throws Exception {
		String date = LocalDate.now().plusDays(1).toString();
		ShijianDuanActivity day = slots(date, null);
		// This day is booked, so the right button reads "确定" instead of offering deletion.
		// Pressing it returns home and leaves all 4 slots in place.
		assertEquals("确定", day.right.getText().toString());
		day.right.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(day).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, call("getDayOrderList", "date=" + date).getJSONArray("list").length());
		// With no flag, back goes to MainActivity. With flag "shezhi", from the slot month screen,
		// back only finishes the screen and starts nothing.
		ShijianDuanActivity fromHome = slots(date, null);
		fromHome.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(fromHome).getNextStartedActivity().getComponent().getClassName());
		ShijianDuanActivity fromSetup = slots(date, "shezhi");
		fromSetup.onBackPressed();
		assertNull(shadowOf(fromSetup).getNextStartedActivity());
		assertTrue(fromSetup.isFinishing());
	}

	@Test
	public void homeAgendaEventOpensItsDetailsForDeleting() throws Exception {
		MainActivity main = main();
		ViewGroup infos = (ViewGroup) ShouyeFragment.getInstance().getView().findViewById(R.id.infos);
		StandIn.waitFor(() -> infos.getChildCount() > 0);
		View event = null;
		// The desc view itself is clicked, not the row's item view. If several rows start with the
		// meeting title, the last one is kept.
		for (int i = 0; i < infos.getChildCount(); i++) {
			TextView desc = (TextView) infos.getChildAt(i).findViewById(R.id.desc);
			if (desc.getText().toString().startsWith("科室例会")) {
				event = desc;
			}
		}
		event.performClick();
		Intent open = waitStarted(main);
		assertEquals(ShijianDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("801", open.getStringExtra("id"));
	}

	@Test
	public void slotMonthAndColourScreensWorkWhenStarted() throws Exception {
		// Today's cell in the slot month shows the yuyue marker once data loads. Clicking it opens
		// ShijianDuanActivity with flag "shezhi".
		YuyueShezhiActivity month = Robolectric.buildActivity(YuyueShezhiActivity.class).setup().windowFocusChanged(true).get();
		GridView grid = (GridView) month.findViewById(R.id.grid_list);
		LocalDate today = LocalDate.now();
		StandIn.waitFor(() -> grid.getAdapter().getView(cell(today), null, grid).findViewById(R.id.yuyue).getVisibility() == View.VISIBLE);
		grid.performItemClick(null, cell(today), 0);
		Intent set = shadowOf(month).getNextStartedActivity();
		assertEquals(ShijianDuanActivity.class.getName(), set.getComponent().getClassName());
		assertEquals("shezhi", set.getStringExtra("flag"));
		month.findViewById(R.id.add).performClick();
		// Day 15 of next month has no slots, so the click opens AddYuyueActivity with that date
		// and has_meet true. It is retried until a start is recorded because the month's data
		// loads asynchronously.
		LocalDate free = today.plusMonths(1).withDayOfMonth(15);
		Intent[] open = new Intent[1];
		StandIn.waitFor(() -> {
			grid.performItemClick(null, cell(free), 0);
			return (open[0] = shadowOf(month).getNextStartedActivity()) != null;
		});
		assertEquals(AddYuyueActivity.class.getName(), open[0].getComponent().getClassName());
		assertEquals(free.toString(), open[0].getStringExtra("date"));
		assertTrue(open[0].getBooleanExtra("has_meet", false));
		YanseActivity colours = Robolectric.buildActivity(YanseActivity.class).setup().get();
		GridView list = (GridView) colours.findViewById(R.id.list);
		assertTrue(list.getAdapter().getCount() > 2);
		// Picking colour position 2 returns RESULT_OK with index 2 and the matching entry of
		// yanse_colors.
		list.performItemClick(null, 2, 0);
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(colours).getResultCode());
		assertEquals(2, shadowOf(colours).getResultIntent().getIntExtra("index", -1));
		assertEquals(colours.getResources().getIntArray(R.array.yanse_colors)[2],
				shadowOf(colours).getResultIntent().getIntExtra("color", 0));
	}

	@Test
	public void aSlotMonthWhoseDaysDidNotArriveShowsNoMarkersOfTheLastMonth() throws Exception {
		YuyueShezhiActivity month = Robolectric.buildActivity(YuyueShezhiActivity.class).setup().windowFocusChanged(true).get();
		GridView grid = (GridView) month.findViewById(R.id.grid_list);
		// This view is passed back as the convertView in the wait and again after paging, so the
		// same recycled cell is checked both times.
		View cell = grid.getAdapter().getView(cell(LocalDate.now()), null, grid);
		StandIn.waitFor(() -> grid.getAdapter().getView(cell(LocalDate.now()), cell, grid).findViewById(R.id.yuyue).getVisibility() == View.VISIBLE);
		// The network is cut before paging, so the next month's data does not load. The reused
		// cell must then show no yuyue marker, rather than keep the one it showed for today.
		shadowOf((ConnectivityManager) month.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		month.findViewById(R.id.add).performClick();
		View recycled = grid.getAdapter().getView(cell(LocalDate.now().plusMonths(1).withDayOfMonth(15)), cell, grid);
		assertEquals(View.GONE, recycled.findViewById(R.id.yuyue).getVisibility());
	}

	// ---------- helpers ----------

	private MainActivity main() throws Exception {
		// MainActivity is given window focus, and the method returns only once Constant.userInfo,
		// cleared in setUp, has been loaded again.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		StandIn.waitFor(() -> Constant.userInfo != null);
		return main;
	}

	private JSONObject call(String action, String params) throws Exception {
		// The action goes both as the first argument and as the "a" field in the parameters, along
		// with the token. Only the reply's "data" object is returned.
		return StandIn.call("a=" + action, "a=" + action + "&token=" + token + "&" + params).getJSONObject("data");
	}

	private static JSONObject find(JSONArray rows, String key, String value) throws Exception {
		// Returns the first row whose key equals value, or null when none does. getString throws
		// if a row lacks the key.
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** Grid position of a day of the month shown: the month's first day sits in its weekday's column (Sunday first). */
	private static int cell(LocalDate day) {
		// getValue numbers Monday 1 through Sunday 7, and % 7 turns Sunday into column 0. In a
		// month that starts on a Wednesday (3), day 10 sits at 3 + 10 - 1 = 12.
		return day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
	}

	private static boolean enabled(GridView grid, int position) {
		// Each call builds a fresh cell with a null convertView and reads whether its R.id.grid
		// view is enabled.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.grid).isEnabled();
	}

	private void assertDotsMatch(View home, LocalDate month) throws Exception {
		GridView grid = (GridView) home.findViewById(R.id.grid_list);
		// The month is sent as the year, "-" and the month without a leading zero. The reply's
		// list is keyed by ISO day.
		JSONObject days = call("getMouthEventLists", "date_m=" + month.getYear() + "-" + month.getMonthValue()).getJSONObject("list");
		int dots = 0;
		for (int d = 1; d <= month.lengthOfMonth(); d++) {
			View c = grid.getAdapter().getView(cell(month.withDayOfMonth(d)), null, grid);
			JSONObject day = days.getJSONObject(month.withDayOfMonth(d).toString());
			boolean dot = c.findViewById(R.id.shijian).getVisibility() == View.VISIBLE;
			// A day's shijian marker must be visible exactly when has_event is "1". The assertion
			// message is the day, so a failure names it.
			assertEquals(month.withDayOfMonth(d).toString(), day.getString("has_event").equals("1"), dot);
			// A visible marker with a nonzero all_num must show that count in yysl.
			if (dot && !day.getString("all_num").equals("0")) {
				assertEquals(day.getString("all_num"), ((TextView) c.findViewById(R.id.yysl)).getText().toString());
			}
			dots += dot ? 1 : 0;
		}
		// Requiring at least one dot makes a month with no data at all fail the test.
		assertTrue(dots > 0);
	}

	private static List<String> texts(ViewGroup rows) {
		// Children without a desc view are skipped, so list indexes can differ from child indexes.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View desc = rows.getChildAt(i).findViewById(R.id.desc);
			if (desc != null) {
				out.add(((TextView) desc).getText().toString());
			}
		}
		return out;
	}

	private static Intent dayIntent(String date, String afterDay, String hasMeet) {
		return new Intent().putExtra("date", date).putExtra("after_day", afterDay).putExtra("has_meet", hasMeet);
	}

	private static CalendarDetailsActivity details(Intent intent) throws Exception {
		// The wait ends when either not_empty or empty is visible, which covers days with data and
		// days without.
		CalendarDetailsActivity details = Robolectric.buildActivity(CalendarDetailsActivity.class, intent).setup()
				.windowFocusChanged(true).get();
		StandIn.waitFor(() -> details.findViewById(R.id.not_empty).getVisibility() == View.VISIBLE
				|| details.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		return details;
	}

	private static ShijianDuanActivity slots(String date, String flag) throws Exception {
		// The flag extra may be null. The wait ends once the right button no longer reads "更多".
		ShijianDuanActivity day = Robolectric.buildActivity(ShijianDuanActivity.class,
				new Intent().putExtra("date", date).putExtra("flag", flag)).setup().get();
		StandIn.waitFor(() -> !"更多".equals(day.right.getText().toString()));
		return day;
	}

	private static String slotText(GridView grid, int slot) {
		// Slot grid positions start at 4, so slot n is built at position 4 + n.
		return ((TextView) grid.getAdapter().getView(4 + slot, null, grid).findViewById(R.id.name)).getText().toString();
	}

	private static Intent waitStarted(android.app.Activity activity) throws Exception {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so a later call by the test will
		// not see the same start again.
		StandIn.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	private static void pickHour(android.app.Activity screen, int button, int hour) {
		// The hour dialog reuses the date_year picker id, which is why the hour is scrolled on
		// that picker.
		screen.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		scroll(dialog.findViewById(R.id.date_year), hour);
		dialog.findViewById(R.id.queding).performClick();
	}
}
