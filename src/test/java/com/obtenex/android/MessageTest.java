/*
 * Tests the messages tab and the screens it opens: unread counts per category, a category's list
 * with refresh, swipe-delete and a read marker, the details screens of each message type and what
 * their button starts, reminder settings, handling a recommendation and replying to a
 * consultation. The helpers messagesTab, category and open follow the app's own path, and each
 * keeps the intent that started its screen. That lets a test return a result with receiveResult,
 * as a real finish would. Server state is checked after actions with callAction or StandIn.call.
 */
package com.obtenex.android;

import static com.obtenex.android.StandIn.callAction;
import static com.obtenex.android.StandIn.menuShown;
import static com.obtenex.android.StandIn.rows;
import static com.obtenex.android.StandIn.show;
import static com.obtenex.android.StandIn.swipe;
import static com.obtenex.android.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortaren.activity.AdjuseCheckActivity;
import com.tortaren.activity.MsgSortActivity;
import com.tortaren.activity.MsgTiXingActivity;
import com.tortaren.activity.NewAddAgreeActivity;
import com.tortaren.activity.NewAddNumActivity;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The messages tab, a category's messages, acting on a message, reminder switches. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private String token;
	/**
	 * category() and open() set these, and they are used to deliver results back to the screen
	 * that started each one.
	 */
	private Intent categoryIntent, detailsIntent;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		token = StandIn.login();
	}

	private static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** The messages tab of the main screen, once its counts have arrived. */
	private MainActivity messagesTab() throws Exception {
		final MainActivity main = show(MainActivity.class, null);
		main.findViewById(R.id.xiaoxi).performClick();
		// The wait needs both the system-category count and the index badge, so all counts have
		// arrived.
		StandIn.waitFor(() -> shown(main.findViewById(R.id.fragment_num_sys)) && shown(main.index));
		return main;
	}

	/** A category's list, as the messages tab starts it. */
	private MsgSortActivity category(MainActivity main, int row, int rows) throws Exception {
		main.findViewById(row).performClick();
		categoryIntent = shadowOf(main).getNextStartedActivity();
		final MsgSortActivity sort = show(MsgSortActivity.class, categoryIntent);
		final ListView list = (ListView) sort.findViewById(android.R.id.list);
		// rows counts message rows only, excluding header and footer rows.
		StandIn.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
		return sort;
	}

	/** Opens row i of a category's list: the details screen as the row starts it, after its message arrived. */
	private MsgDetailsActivity open(MsgSortActivity sort, int i) throws Exception {
		ListView list = (ListView) sort.findViewById(android.R.id.list);
		// Row i is adapter position i + 1, as getView(1) elsewhere in this class also reads the
		// first message row.
		list.performItemClick(null, i + 1, 0);
		detailsIntent = shadowOf(sort).getNextStartedActivity();
		final MsgDetailsActivity details = show(MsgDetailsActivity.class, detailsIntent);
		StandIn.waitFor(() -> text(details, R.id.titles).length() > 0);
		return details;
	}

	@Test
	public void unreadCountsAndBadgeGoDownWhenRead() throws Exception {
		MainActivity main = messagesTab();
		// The four category counts, 1 + 1 + 1 + 2, add up to the index badge of 5.
		assertEquals("1", text(main, R.id.fragment_num_order));
		assertEquals("1", text(main, R.id.fragment_num_addnum));
		assertEquals("1", text(main, R.id.fragment_num_msg));
		assertEquals("2", text(main, R.id.fragment_num_sys));
		assertEquals("5", main.index.getText().toString());

		MsgSortActivity sort = category(main, R.id.fragment_list_order, 2);
		MsgDetailsActivity details = open(sort, 0);
		// Reads the first order message and then backs out of both screens. The main screen gets
		// RESULT_CANCELED, so it refreshes its counts without any result data.
		details.onBackPressed();
		sort.finish();
		shadowOf(main).receiveResult(categoryIntent, Activity.RESULT_CANCELED, null);
		// Reading the one order message hides its badge and brings the index from 5 to 4. The
		// system count stays at 2, and the server agrees at 4.
		StandIn.waitFor(() -> !shown(main.findViewById(R.id.fragment_num_order)) && "4".equals(main.index.getText().toString()));
		assertEquals("2", text(main, R.id.fragment_num_sys));
		assertEquals("4", callAction("getuserinfo", "").getJSONObject("data").getString("new_msg_num"));
	}

	@Test
	public void aCategoryRefreshEndsWhenItLoadsAndWhenItFails() throws Exception {
		// the newest message is a consultation
		MsgSortActivity sort = category(messagesTab(), R.id.fragment_list_msg, 1);
		ListView list = (ListView) sort.findViewById(android.R.id.list);
		// A pull marks the list busy at once, and the flag clears when the load ends. With the
		// network off, the refresh ends within the pull itself.
		StandIn.pull(list);
		assertTrue(StandIn.busy(list));
		StandIn.waitFor(() -> !StandIn.busy(list));
		assertEquals(1, rows(list));
		StandIn.network(false);
		StandIn.pull(list);
		assertFalse(StandIn.busy(list));
	}

	@Test
	public void categoryMessagesOpenOneDeleteAnotherBySwiping() throws Exception {
		MainActivity main = messagesTab();
		MsgSortActivity sort = category(main, R.id.fragment_list_sys, 3);
		ListView list = (ListView) sort.findViewById(android.R.id.list);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("紧急求助", ((TextView) first.findViewById(R.id.title)).getText().toString());
		// Index 2 of getCompoundDrawables is the right-hand drawable. It is present on this unread
		// message, and a later test sees it gone after reading.
		assertNotNull(((TextView) first.findViewById(R.id.title)).getCompoundDrawables()[2]);

		MsgDetailsActivity details = open(sort, 2);
		assertEquals("系统通知", text(details, R.id.titles));
		assertEquals("平台将于本周日凌晨维护两小时。", text(details, R.id.content));
		// A plain system notice has no action button.
		assertFalse(shown(details.findViewById(R.id.btn)));

		ViewGroup row = swipe(list, 1);
		assertTrue(menuShown(row));
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> rows(list) == 2);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		JSONArray left = callAction("getMsgList", "&page=1").getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < left.length(); i++) {
			assertFalse("406".equals(left.getJSONObject(i).getString("id")));
		}
		// Message 406 is gone from the server, leaving 6. The cancelled deletion in another test
		// leaves 7.
		assertEquals(6, left.length());
	}

	/** The details of one message as its row in the category list opens it. */
	private static MsgDetailsActivity details(String id, String relId) throws Exception {
		// The test waits for the button, because it only becomes visible once the message and its
		// type have loaded.
		Intent intent = new Intent().putExtra("id", id).putExtra("rel_id", relId).putExtra("position", 0);
		final MsgDetailsActivity details = show(MsgDetailsActivity.class, intent);
		StandIn.waitFor(() -> shown(details.findViewById(R.id.btn)));
		return details;
	}

	@Test
	public void consultationSosAndRecommendation() throws Exception {
		// A consultation message opens NewAddNumActivity with a bundle holding id 301 and typego
		// "getMsgInfo". Agreeing leads to the reply screen, and picking a time opens
		// AdjuseCheckActivity.
		MsgDetailsActivity msg = details("403", "301");
		assertEquals("查看咨询", text(msg, R.id.btn));
		msg.findViewById(R.id.btn).performClick();
		Intent request = shadowOf(msg).getNextStartedActivity();
		assertEquals(NewAddNumActivity.class.getName(), request.getComponent().getClassName());
		assertEquals("301", request.getBundleExtra("bundle").getString("id"));
		assertEquals("getMsgInfo", request.getBundleExtra("bundle").getString("typego"));
		NewAddNumActivity consultation = show(NewAddNumActivity.class, request);
		StandIn.waitFor(() -> text(consultation, R.id.activity_newaddnum_name).length() > 0);
		consultation.findViewById(R.id.activity_newaddnum_agreebtn).performClick();
		NewAddAgreeActivity agree = show(NewAddAgreeActivity.class, shadowOf(consultation).getNextStartedActivity());
		assertEquals("咨询回复", text(agree, R.id.activity_reply_typename));
		agree.findViewById(R.id.activity_reply_selectTime).performClick();
		assertEquals(AdjuseCheckActivity.class.getName(), shadowOf(agree).getNextStartedActivity().getComponent().getClassName());

		MsgDetailsActivity sos = details("405", "13");
		assertEquals("马上致电", text(sos, R.id.btn));
		sos.findViewById(R.id.btn).performClick();
		Intent dial = shadowOf(sos).getNextStartedActivity();
		// The SOS button opens the dialer with ACTION_DIAL and the member's number, rather than
		// placing the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000013", dial.getDataString());

		MsgDetailsActivity rec = details("406", "71");
		assertEquals("查看推荐", text(rec, R.id.btn));
		rec.findViewById(R.id.btn).performClick();
		final TqingqiuDetailsActivity tq = show(TqingqiuDetailsActivity.class, shadowOf(rec).getNextStartedActivity());
		StandIn.waitFor(() -> text(tq, R.id.name).length() > 0);
		assertEquals("郑敏", text(tq, R.id.name));
		assertEquals("推荐医生\n李华", text(tq, R.id.liuyan));
		// Accepting the recommendation makes 郑敏 a patient and leaves no unread system messages.
		tq.findViewById(R.id.ty).performClick();
		StandIn.waitFor(() -> tq.isFinishing());
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(callAction("myPatients", "&page=1").getJSONObject("data").getJSONArray("list").toString().contains("郑敏"));
		assertEquals(0, callAction("getNewMsgNum", "").getJSONObject("data").getJSONObject("SYS").getInt("num"));
	}

	@Test
	public void reminderSwitchesSavedAndShownNextTime() throws Exception {
		MainActivity main = messagesTab();
		main.findViewById(R.id.right).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		final MsgTiXingActivity set = show(MsgTiXingActivity.class, intent);
		final ToggleButton sys = (ToggleButton) set.findViewById(R.id.activity_msgtx_systb);
		final ToggleButton add = (ToggleButton) set.findViewById(R.id.activity_msgtx_addtb);
		// The system toggle turning on marks the settings as loaded. Starting from system on and
		// plus-number off, both are flipped.
		StandIn.waitFor(() -> sys.isToggleOn());
		assertFalse(add.isToggleOn());
		sys.performClick();
		add.performClick();
		set.findViewById(R.id.activity_msgtx_save).performClick();
		StandIn.waitFor(() -> set.isFinishing());
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		JSONObject saved = callAction("getMyPopset", "").getJSONObject("data");
		// The four flags are joined in the order system, preorder, message, plus-number. "0 1 1 1"
		// means only the system reminder is off.
		assertEquals("0 1 1 1", saved.getInt("pop_sys") + " " + saved.getInt("pop_preorder") + " " + saved.getInt("pop_msg") + " " + saved.getInt("pop_addnum"));

		// Reopening with the same intent reads the saved settings back from the server.
		final MsgTiXingActivity again = show(MsgTiXingActivity.class, intent);
		final ToggleButton add2 = (ToggleButton) again.findViewById(R.id.activity_msgtx_addtb);
		StandIn.waitFor(() -> add2.isToggleOn());
		assertFalse(((ToggleButton) again.findViewById(R.id.activity_msgtx_systb)).isToggleOn());
		assertTrue(((ToggleButton) again.findViewById(R.id.activity_msgtx_ordertb)).isToggleOn());
	}

	@Test
	public void categoryListReadDotCancelledDeleteAndOlderReminderScreen() throws Exception {
		MainActivity main = messagesTab();
		final MsgSortActivity sort = category(main, R.id.fragment_list_addnum, 1);
		final ListView list = (ListView) sort.findViewById(android.R.id.list);
		MsgDetailsActivity details = open(sort, 0);
		assertEquals("查看加号", text(details, R.id.btn));
		details.onBackPressed();
		// RESULT_OK with the details screen's result intent tells the list which row was read, so
		// its right-hand marker is cleared.
		shadowOf(sort).receiveResult(detailsIntent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(null, ((TextView) row.findViewById(R.id.title)).getCompoundDrawables()[2]);

		ViewGroup opened = swipe(list, 0);
		((ViewGroup) opened.getChildAt(0)).getChildAt(0).performClick();
		// The negative button cancels the deletion, so the server still holds 7 messages.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(7, callAction("getMsgList", "&page=1").getJSONObject("data").getJSONArray("list").length());

		// R.id.right opens the older TixingActivity. There, turning off the push toggle and saving
		// sets plus-number to 0 and leaves the other flags unchanged.
		sort.findViewById(R.id.right).performClick();
		final TixingActivity older = show(TixingActivity.class, shadowOf(sort).getNextStartedActivity());
		final ToggleButton push = (ToggleButton) older.findViewById(R.id.tuisong_toggle);
		StandIn.waitFor(() -> push.isToggleOn());
		push.performClick();
		older.findViewById(R.id.right).performClick();
		StandIn.waitFor(() -> older.isFinishing());
		JSONObject saved = callAction("getMyPopset", "").getJSONObject("data");
		assertEquals("0 1 1 0", saved.getInt("pop_sys") + " " + saved.getInt("pop_preorder") + " " + saved.getInt("pop_msg") + " " + saved.getInt("pop_addnum"));
	}

	@Test
	public void refusedRecommendationAddsNoPatientAndCannotBeAcceptedLater() throws Exception {
		Intent intent = new Intent().putExtra("id", "71");
		final TqingqiuDetailsActivity tq = show(TqingqiuDetailsActivity.class, intent);
		StandIn.waitFor(() -> text(tq, R.id.name).length() > 0);
		// Refusing closes the screen without adding 郑敏 as a patient.
		tq.findViewById(R.id.jujue).performClick();
		StandIn.waitFor(() -> tq.isFinishing());
		assertFalse(callAction("myPatients", "&page=1").getJSONObject("data").getJSONArray("list").toString().contains("郑敏"));

		final TqingqiuDetailsActivity again = show(TqingqiuDetailsActivity.class, intent);
		StandIn.waitFor(() -> text(again, R.id.name).length() > 0);
		// Accepting a refused recommendation only shows the toast; the screen stays open and no
		// patient is added.
		again.findViewById(R.id.ty).performClick();
		StandIn.waitFor(() -> "该推荐已处理".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertFalse(callAction("myPatients", "&page=1").getJSONObject("data").getJSONArray("list").toString().contains("郑敏"));
	}

	@Test
	public void consultationThreadShowsMessageAndStoresReply() throws Exception {
		Intent intent = new Intent().putExtra("id", "301").putExtra("member_id", "11").putExtra("position", 0);
		final LiuYanMsgDetailsActivity thread = show(LiuYanMsgDetailsActivity.class, intent);
		final ListView lv = (ListView) thread.findViewById(R.id.message_lv);
		StandIn.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		TextView first = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.content);
		assertEquals("最近血压偏高，需要调整用药吗？", first.getText().toString());

		thread.findViewById(R.id.bt_send).performClick();
		// An empty message is rejected with a toast before anything is sent.
		assertEquals("发送的消息不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) thread.findViewById(R.id.et_message_content)).setText("  建议加测晚间血压  ");
		// The spaces around the text are trimmed before it is stored, and the message status
		// becomes "1" once it is answered.
		thread.findViewById(R.id.bt_send).performClick();
		StandIn.waitFor(() -> thread.isFinishing());
		assertEquals("消息已经成功发送!", ShadowToast.getTextOfLatestToast());
		JSONObject msg = StandIn.call("m=Doctormsg&a=getMsgInfo", "token=" + token + "&id=301").getJSONObject("data");
		assertEquals("建议加测晚间血压", msg.getString("recontent"));
		assertEquals("1", msg.getString("status"));
	}

	@Test
	public void aMessageArrivingForAnOpenDetailsScreenReplacesItsMessage() throws Exception {
		ActivityController<MsgDetailsActivity> c = Robolectric.buildActivity(MsgDetailsActivity.class,
				new Intent().putExtra("id", "406").putExtra("rel_id", "71")).setup().windowFocusChanged(true);
		MsgDetailsActivity details = c.get();
		StandIn.waitFor(() -> shown(details.findViewById(R.id.btn)));
		// A new intent reaching an open details screen loads message 404 in place. That is a
		// system notice, so the button is hidden.
		c.newIntent(new Intent().putExtra("id", "404").putExtra("rel_id", "0"));
		StandIn.waitFor(() -> "系统通知".equals(text(details, R.id.titles)));
		assertFalse(shown(details.findViewById(R.id.btn)));

		ActivityController<LiuYanMsgDetailsActivity> t = Robolectric.buildActivity(LiuYanMsgDetailsActivity.class,
				new Intent().putExtra("id", "301").putExtra("member_id", "11")).setup().windowFocusChanged(true);
		LiuYanMsgDetailsActivity thread = t.get();
		ListView lv = (ListView) thread.findViewById(R.id.message_lv);
		StandIn.waitFor(() -> lv.getAdapter() != null);
		// The thread screen likewise switches to consultation 302, and the reply sent afterwards
		// is stored on 302.
		t.newIntent(new Intent().putExtra("id", "302").putExtra("member_id", "12"));
		StandIn.waitFor(() -> "空腹血糖7.8，需要注意什么？".equals(((TextView) StandIn.rowView(lv, 0).findViewById(R.id.content)).getText().toString()));
		((TextView) thread.findViewById(R.id.et_message_content)).setText("少吃主食");
		thread.findViewById(R.id.bt_send).performClick();
		StandIn.waitFor(() -> thread.isFinishing());
		assertEquals("少吃主食", StandIn.call("m=Doctormsg&a=getMsgInfo", "token=" + token + "&id=302").getJSONObject("data").getString("recontent"));
	}
}
