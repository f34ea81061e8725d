/*
 * Walks the doctor's wallet screens under Robolectric after a reset and a login: balance and this
 * month's income, binding, editing and deleting bank cards, withdrawal and its refusals, and
 * income month by month. Tests open screens from the me tab through ProfileTest.open and use
 * StandIn.waitFor before reading views filled after loading. They then check the screen and also
 * the stored data read back through callAction. Robolectric only records an activity started for
 * result, so the card form is built by hand from that intent and its result is handed back to the
 * opener.
 */
package com.obtenex.android;

import static com.obtenex.android.StandIn.menuShown;
import static com.obtenex.android.StandIn.swipe;
import static com.obtenex.android.StandIn.callAction;
import static com.obtenex.android.StandIn.rows;
import static com.obtenex.android.StandIn.text;
import static com.obtenex.android.ProfileTest.meTab;
import static com.obtenex.android.ProfileTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import java.time.LocalDate;
import java.time.YearMonth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet: balance, bank cards, withdrawal, income by month (W1-W5). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	/** The seed's incomes of the doctor: days from today, amount. */
	private static final int[][] INCOMES = { { 0, 50 }, { -1, 20 }, { -40, 50 } };

	@Before
	public void setUp() throws Exception {
		// reset() comes before login(), so each test starts logged in on reset data that earlier
		// tests' withdrawals and card changes cannot reach.
		StandIn.reset();
		StandIn.login();
	}

	/** The seed's income rows in a month and their total. */
	private static int[] incomes(YearMonth m) {
		// Buckets each INCOMES row by the month of today plus its day offset. Unless today is the
		// first of a month, the 0 and -1 rows both fall in this month, giving {2, 70}. On the
		// first, yesterday's 20 moves to the previous month and this month gives {1, 50}. The -40
		// row lands one or two months back.
		int rows = 0, total = 0;
		for (int[] r : INCOMES) {
			if (YearMonth.from(LocalDate.now().plusDays(r[0])).equals(m)) {
				rows++;
				total += r[1];
			}
		}
		return new int[] { rows, total };
	}

	private static WodeQianbaoActivity wallet(MainActivity main) throws Exception {
		final WodeQianbaoActivity w = open(main, R.id.qianbao, WodeQianbaoActivity.class);
		// The account text is empty until the wallet has loaded, so a non-empty text marks the
		// screen as ready.
		StandIn.waitFor(() -> text(w, R.id.account).length() > 0);
		return w;
	}

	private YinhangkaActivity cards() throws Exception {
		YinhangkaActivity cards = open(wallet(meTab()), R.id.bangding, YinhangkaActivity.class);
		final ListView list = (ListView) cards.findViewById(android.R.id.list);
		// Two rows are the cards present before any test changes; the delete test below shows
		// their ids are 1501 and 1502.
		StandIn.waitFor(() -> rows(list) == 2);
		return cards;
	}

	/** Runs an action and waits for the alert it opens. */
	private static AlertDialog alertAfter(Runnable action) throws Exception {
		// The alert shown before the action is kept so that an older dialog is never taken for the
		// new one; the comparison is by identity.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The card form the screen started for result. */
	private static BingDingActivity form(Activity from) {
		// peek leaves the started intent queued; handBack later takes it with
		// getNextStartedActivityForResult to match the result to its request.
		return Robolectric.buildActivity(BingDingActivity.class, shadowOf(from).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** Fills the card form (bank: index in the bank list, -1 keeps it) and taps 完成. */
	private static void fill(final BingDingActivity b, String name, int bank, String num, String tel) throws Exception {
		((EditText) b.findViewById(R.id.name)).setText(name);
		// With -1 the bank picked earlier stays, so a later fill with -1 reuses the choice of an
		// earlier one on the same form.
		if (bank >= 0) {
			shadowOf(alertAfter(() -> b.findViewById(R.id.type_select).performClick())).clickOnItem(bank);
		}
		((EditText) b.findViewById(R.id.num)).setText(num);
		((EditText) b.findViewById(R.id.tel)).setText(tel);
		b.findViewById(R.id.wancheng).performClick();
	}

	/** Waits for the form to close and hands its result to the list. */
	private static void handBack(Activity from, BingDingActivity b) throws Exception {
		StandIn.waitFor(b::isFinishing);
		// receiveResult needs the original request intent to find the request code, and the result
		// code and data the form set before finishing.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, shadowOf(b).getResultCode(),
				shadowOf(b).getResultIntent());
	}

	private static String row(ListView list, int i) {
		// Child indexes count only attached views and include header views, so data row i is at
		// headers + i - firstVisible; with one header and nothing scrolled, row 2 is child 3.
		View v = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
		return ((TextView) v.findViewById(R.id.title)).getText() + " " + ((TextView) v.findViewById(R.id.desc)).getText();
	}

	/** Swipes row i of the list to the left, as a finger would, and taps its menu button. */
	private static ViewGroup swipeAndTapMenu(ListView list, int i) {
		ViewGroup row = swipe(list, i);
		// A menu button only reaches the list's listener while the menu is open, so the test
		// checks that before clicking.
		assertTrue(menuShown(row));
		((LinearLayout) row.getChildAt(0)).getChildAt(0).performClick();
		return row;
	}

	@Test
	public void balanceAndThisMonthsIncome() throws Exception {
		MainActivity main = meTab();
		// The me tab shows total income and balance in one line; the wallet must then show the
		// same 1200.00 balance.
		assertEquals("你共收益:5600.00元,钱包余额:1200.00元", text(main, R.id.tv_user_money));
		WodeQianbaoActivity w = wallet(main);
		assertEquals("1200.00", text(w, R.id.account));
		// The month total is the sum of this month's INCOMES rows, formatted with two decimals.
		assertEquals(incomes(YearMonth.now())[1] + ".00", text(w, R.id.month_total));
		assertEquals(LocalDate.now().getYear() + "年" + LocalDate.now().getMonthValue() + "月份总收入", text(w, R.id.title_));
	}

	@Test
	public void bindABankCard() throws Exception {
		YinhangkaActivity cards = cards();
		ListView list = (ListView) cards.findViewById(android.R.id.list);
		list.findViewById(R.id.bangding).performClick();
		BingDingActivity b = form(cards);
		// Bank index 2 in the picker is stored as bank_id 3, as the assertion on the saved card
		// shows.
		fill(b, "张明", 2, "6225880012345678", "13800000000");
		handBack(cards, b);
		assertEquals("绑定银行卡成功！", ShadowToast.getTextOfLatestToast());
		StandIn.waitFor(() -> rows(list) == 3);
		// The new card becomes row 2 after the two existing ones and shows the last four digits of
		// its number.
		assertEquals("招商银行 尾号5678 储蓄卡", row(list, 2));
		JSONObject card = callAction("myBankCardList", "").getJSONObject("data").getJSONArray("list").getJSONObject(2);
		assertEquals("6225880012345678 张明 13800000000 3", card.getString("bank_account") + " " + card.getString("bank_username") + " "
				+ card.getString("bank_bind_mobile") + " " + card.getString("bank_id"));
	}

	@Test
	public void editOneCardDeleteAnother() throws Exception {
		YinhangkaActivity cards = cards();
		ListView list = (ListView) cards.findViewById(android.R.id.list);
		// Position 1 opens the card that the wait below reads as row 0 once it is edited.
		list.performItemClick(list.getChildAt(1), 1, 0);
		BingDingActivity b = form(cards);
		assertEquals("修改银行卡", text(b, R.id.title));
		assertEquals("6222020200001234567", text(b, R.id.num));
		// -1 keeps the bank the edit form loaded, so only the name, number and phone change.
		fill(b, "张明", -1, "6222020200009999888", "13800000001");
		handBack(cards, b);
		assertEquals("修改银行卡成功！", ShadowToast.getTextOfLatestToast());
		StandIn.waitFor(() -> row(list, 0).equals("工商银行 尾号9888 储蓄卡"));

		// Row 1 is the other card: deleting it leaves only the edited one, which the stored list
		// then confirms.
		AlertDialog confirm = alertAfter(() -> swipeAndTapMenu(list, 1));
		assertEquals("您确定要删除这条记录吗？", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> rows(list) == 1);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		JSONArray left = callAction("myBankCardList", "").getJSONObject("data").getJSONArray("list");
		assertEquals(1, left.length());
		assertEquals("6222020200009999888 13800000001", left.getJSONObject(0).getString("bank_account") + " "
				+ left.getJSONObject(0).getString("bank_bind_mobile"));
	}

	@Test
	public void withdrawToAChosenCard() throws Exception {
		final TixianActivity t = open(wallet(meTab()), R.id.tixian, TixianActivity.class);
		// The first card is preselected; choosing item 1 of the bank alert switches the
		// description to the second card.
		StandIn.waitFor(() -> text(t, R.id.desc).equals("工商银行 尾号4567"));
		shadowOf(alertAfter(() -> t.findViewById(R.id.bank_select).performClick())).clickOnItem(1);
		assertEquals("建设银行 尾号4321", text(t, R.id.desc));
		((EditText) t.findViewById(R.id.cash)).setText("200");
		t.findViewById(R.id.queding).performClick();
		StandIn.waitFor(t::isFinishing);
		assertEquals("申请提现成功", ShadowToast.getTextOfLatestToast());
		// 1200 - 200 leaves 1000.00 stored.
		assertEquals("1000.00", callAction("getMyAccount", "").getJSONObject("data").getString("account"));
	}

	@Test
	public void incomeRowsMonthByMonth() throws Exception {
		final ShouruActivity s = open(wallet(meTab()), R.id.shouru, ShouruActivity.class);
		final LinearLayout details = (LinearLayout) s.findViewById(R.id.details);
		// Steps back from this month to two months ago with one minus click each, checking the
		// total and the number of detail rows against incomes().
		for (int back = 0; back <= 2; back++) {
			final YearMonth m = YearMonth.now().minusMonths(back);
			if (back > 0) {
				s.findViewById(R.id.minus).performClick();
			}
			final int[] expected = incomes(m);
			StandIn.waitFor(() -> text(s, R.id.month_total).equals(expected[1] + ".00元")
					&& (expected[0] == 0 ? details.getVisibility() == View.GONE : details.getChildCount() == expected[0] + 1));
			assertEquals(m.getYear() + "年" + m.getMonthValue() + "月", text(s, R.id.date));
		}
	}

	@Test
	public void incomeMonthsStopAtTheCurrentMonth() throws Exception {
		final ShouruActivity s = open(wallet(meTab()), R.id.shouru, ShouruActivity.class);
		String now = YearMonth.now().getYear() + "年" + YearMonth.now().getMonthValue() + "月";
		StandIn.waitFor(() -> text(s, R.id.month_total).length() > 0);
		// add on the current month changes nothing, and after a minus it only comes back to the
		// current month, never past it.
		s.findViewById(R.id.add).performClick();
		assertEquals(now, text(s, R.id.date));
		s.findViewById(R.id.minus).performClick();
		s.findViewById(R.id.add).performClick();
		assertEquals(now, text(s, R.id.date));
	}

	@Test
	public void withdrawalRefusals() throws Exception {
		final TixianActivity t = open(wallet(meTab()), R.id.tixian, TixianActivity.class);
		StandIn.waitFor(() -> text(t, R.id.desc).length() > 0);
		EditText cash = (EditText) t.findViewById(R.id.cash);
		// The hint shows the balance loaded at start, which the screen uses as its upper limit.
		assertEquals("本次可提现1200.00元", cash.getHint().toString());
		cash.setText("abc");
		t.findViewById(R.id.queding).performClick();
		assertEquals("请输入正确的提现金额！", ShadowToast.getTextOfLatestToast());
		// 1200.01 is above the 1200.00 limit, so the screen refuses it itself without a request.
		cash.setText("1200.01");
		t.findViewById(R.id.queding).performClick();
		assertEquals("提现金额不能大于总金额！", ShadowToast.getTextOfLatestToast());
		// the stored balance went down meanwhile: the stand-in refuses what the screen still allows
		callAction("applyCash", "&d_bank_id=1501&cash=1100");
		cash.setText("500");
		t.findViewById(R.id.queding).performClick();
		StandIn.waitFor(() -> "提现金额不能大于账户余额".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(t.isFinishing());
		// 1200 - 1100 = 100.00; the refused 500 was not taken.
		assertEquals("100.00", callAction("getMyAccount", "").getJSONObject("data").getString("account"));
	}

	@Test
	public void withdrawalWithoutACardClosesTheScreen() throws Exception {
		// Deleting both cards leaves the list empty before the wallet opens.
		callAction("deleteBankCard", "&id=1501");
		callAction("deleteBankCard", "&id=1502");
		final WodeQianbaoActivity w = wallet(meTab());
		final TixianActivity[] t = new TixianActivity[1];
		// The alert appears while the withdrawal screen opens, so open runs inside alertAfter and
		// the array carries the activity out of the lambda.
		AlertDialog alert = alertAfter(() -> t[0] = open(w, R.id.tixian, TixianActivity.class));
		assertEquals("您还没有绑定银行卡，请先绑定银行卡！", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(t[0]::isFinishing);
	}

	@Test
	public void aFailedRefreshOfTheCardsEnds() throws Exception {
		ListView list = (ListView) cards().findViewById(android.R.id.list);
		StandIn.network(false);
		// With the network off the pull fails; busy() must still be false, so the list is not left
		// in its refreshing state.
		StandIn.pull(list);
		assertFalse(StandIn.busy(list));
	}

	@Test
	public void cardFormNeedsEveryFieldAndDeleteCanBeCancelled() throws Exception {
		YinhangkaActivity cards = cards();
		ListView list = (ListView) cards.findViewById(android.R.id.list);
		list.findViewById(R.id.bangding).performClick();
		BingDingActivity b = form(cards);
		// The form checks the name, then the bank, then the number, then the phone; each call
		// clears only the field checked before it. The third call picks bank 0, which the fourth
		// call keeps.
		fill(b, "", -1, "6222", "13800000000");
		assertEquals("请填写持卡人真实姓名！", ShadowToast.getTextOfLatestToast());
		fill(b, "张明", -1, "6222", "13800000000");
		assertEquals("请选择开卡银行！", ShadowToast.getTextOfLatestToast());
		fill(b, "张明", 0, "", "13800000000");
		assertEquals("请填写银行卡号！", ShadowToast.getTextOfLatestToast());
		fill(b, "张明", -1, "6222", "");
		assertEquals("请填写银行卡预留手机号！", ShadowToast.getTextOfLatestToast());
		assertFalse(b.isFinishing());

		final ViewGroup[] row = new ViewGroup[1];
		// Tapping the negative button of the confirm must close the row's menu and keep both cards
		// stored.
		alertAfter(() -> row[0] = swipeAndTapMenu(list, 0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StandIn.waitFor(() -> !menuShown(row[0]));
		assertEquals(2, callAction("myBankCardList", "").getJSONObject("data").getJSONArray("list").length());
	}
}
