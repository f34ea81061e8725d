/*
 * Robolectric tests that walk the circle tab of MainActivity through its screens: hot articles and
 * likes, sharing from the invite screen, colleague lists in two orders, one colleague's posts, the
 * doctor circle and colleague requests. Each screen is opened with show(...) on the intent the
 * previous screen started, so the extras that screen passed are what the next one uses. Loads are
 * asynchronous, so each test waits for a condition on the views before it asserts. After UI
 * actions, callAction reads the server's state to confirm that a click changed the stored data and
 * not only the view.
 */
package com.obtenex.android;

import static com.obtenex.android.StandIn.callAction;
import static com.obtenex.android.StandIn.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Hot articles, inviting colleagues, colleagues and their posts, the doctor circle and colleague requests. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

	@Before
	public void setUp() throws Exception {
		// Reset comes before login so the login runs against fresh data; the exact counts asserted
		// below, such as 12 likes becoming 13, depend on that starting state.
		StandIn.reset();
		StandIn.login();
	}

	private static String text(View v) {
		// The cast is unchecked, so the view passed must be a TextView or a ClassCastException is
		// thrown.
		return ((TextView) v).getText().toString();
	}

	/** The rows of a list below its header rows: the text of each row's R.id.title. */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		// The loop skips header rows at the start and footer rows at the end. With 1 header, 10
		// articles and 1 footer the adapter count is 12, so i runs from 1 to 10 and yields 10
		// titles. Each row is built with a null convertView, so it reflects the adapter's current
		// data.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.title)));
		}
		return out;
	}

	/** The circle tab of the main screen, with its first page of articles. */
	private MainActivity circleTab() throws Exception {
		final MainActivity main = show(MainActivity.class, null);
		// Clicking R.id.quanzi switches to the circle tab, and the wait below ends once at least
		// one article row is present.
		main.findViewById(R.id.quanzi).performClick();
		StandIn.waitFor(() -> titles(articles(main)).size() > 0);
		return main;
	}

	private static ListView articles(Activity main) {
		return (ListView) main.findViewById(R.id.list);
	}

	@Test
	public void readHotArticleAndLikeIt() throws Exception {
		MainActivity main = circleTab();
		ListView list = articles(main);
		assertEquals("春季高血压患者注意事项", titles(list).get(0));
		// The position is in adapter coordinates, which include header rows. The assertions below
		// expect it to open the article whose title is first in titles(list).
		list.performItemClick(null, 2, 0);
		final ZixunActivity art = show(ZixunActivity.class, shadowOf(main).getNextStartedActivity());
		StandIn.waitFor(() -> text(art.findViewById(R.id.title_)).length() > 0);
		assertEquals("春季高血压患者注意事项", text(art.findViewById(R.id.title_)));
		assertTrue(text(art.findViewById(R.id.content)).startsWith("春季昼夜温差大"));
		ViewGroup parent = (ViewGroup) art.findViewById(R.id.parent);
		// The article's parent holds an image ViewPager with 2 pages as its first child and a
		// CirclePageIndicator as its second.
		assertEquals(2, ((ViewPager) parent.getChildAt(0)).getAdapter().getCount());
		assertTrue(parent.getChildAt(1) instanceof CirclePageIndicator);
		View zan = art.findViewById(R.id.zan);
		assertEquals("12赞", text(zan));
		assertTrue(zan.isEnabled());

		zan.performClick();
		// Once the like has gone through, the button is disabled, so waiting for that state also
		// waits for the new count.
		StandIn.waitFor(() -> !zan.isEnabled());
		assertEquals("13赞", text(zan));
		JSONObject info = callAction("getArtInfo", "&id=1701").getJSONObject("data");
		// good_num and is_vote are joined with a space so that one assertion checks both: 13 likes
		// and the current user's vote.
		assertEquals("13 1", info.getString("good_num") + " " + info.getString("is_vote"));
	}

	@Test
	public void inviteColleaguesWithSharedContent() throws Exception {
		MainActivity main = circleTab();
		main.findViewById(R.id.yaoqing).performClick();
		final YaoqingActivity invite = show(YaoqingActivity.class, shadowOf(main).getNextStartedActivity());
		// The expected texts are built from the server's own share data, not from literals.
		JSONObject share = callAction("getShare", "").getJSONObject("data");
		final BaseShareContent before = UMSocialService.getLastShareContent();
		// The click is repeated inside the wait because the share content arrives asynchronously.
		// Until it does, a click shares nothing, as the last test shows with assertSame. The check
		// compares references, so any new content object ends the wait.
		StandIn.waitFor(() -> {
			invite.findViewById(R.id.duanxin).performClick();
			return UMSocialService.getLastShareContent() != before;
		});
		assertEquals(SHARE_MEDIA.SMS, UMSocialService.getLastSharePlatform());
		// The SMS body is the title, a comma, the content and then the link, with no separator
		// between content and link.
		assertEquals(share.getString("title") + "," + share.getString("content") + share.getString("link"),
				UMSocialService.getLastShareContent().getShareContent());

		// WeChat receives the title and the link in separate fields rather than as one text.
		invite.findViewById(R.id.weixin).performClick();
		assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.getLastSharePlatform());
		assertEquals(share.getString("title"), UMSocialService.getLastShareContent().getTitle());
		assertEquals(share.getString("link"), UMSocialService.getLastShareContent().getTargetUrl());
	}

	private static ListView friends(TonghangActivity tonghang, String tab) {
		Fragment f = tonghang.getSupportFragmentManager().findFragmentByTag(tab);
		// Returns null while the tab's fragment is not added or has no view yet.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
	}

	@Test
	public void colleaguesByNameAndByHospitalThenOnesPosts() throws Exception {
		MainActivity main = circleTab();
		main.findViewById(R.id.tonghang).performClick();
		final TonghangActivity tonghang = show(TonghangActivity.class, shadowOf(main).getNextStartedActivity());
		// Tab "xm" lists colleagues by name and tab "yy" lists them by hospital. Both hold the
		// same three people in different orders.
		StandIn.waitFor(() -> titles(friends(tonghang, "xm")).size() == 3);
		assertEquals("[李华, 王芳, 周涛]", titles(friends(tonghang, "xm")).toString());

		tonghang.findViewById(R.id.yy).performClick();
		StandIn.waitFor(() -> titles(friends(tonghang, "yy")).size() == 3);
		ListView byHospital = friends(tonghang, "yy");
		assertEquals("[周涛, 李华, 王芳]", titles(byHospital).toString());

		byHospital.performItemClick(null, 2, 0);
		final DoctorArticleActivity posts = show(DoctorArticleActivity.class, shadowOf(tonghang).getNextStartedActivity());
		// R.id.list here is a PullToZoomListViewEx, and the rows are in the inner ListView that
		// getListview returns.
		final ListView lv = ((com.ecloud.pulltozoomview.PullToZoomListViewEx) posts.findViewById(R.id.list)).getListview();
		// The wait ends on 10 post rows, which excludes header and footer rows: the first page.
		StandIn.waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 10);
		assertEquals("李华", text(posts.findViewById(R.id.title)));
		// The header shows the name and title on one line and the hospital and department on the
		// next.
		assertEquals("李华 副主任医师\n海淀中心医院 神经内科", text(posts.findViewById(R.id.tv_user_name)));
		View first = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("今天门诊遇到一例少见的偏头痛病例，分享给大家。", text(first.findViewById(R.id.desc)));
	}

	/** One colleague request opened from the request list, handled with the button given; the list reloads. */
	private void handleRequest(YishengListActivity requests, String name, int button, int left) throws Exception {
		final ListView list = (ListView) requests.findViewById(android.R.id.list);
		// Position 1 opens the request that titles lists first. That is 赵强 on the first call and
		// 陈静 on the second, after 赵强 has gone.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(requests).getNextStartedActivity();
		final YsQingqiuDetailsActivity req = show(YsQingqiuDetailsActivity.class, intent);
		StandIn.waitFor(() -> text(req.findViewById(R.id.name)).length() > 0);
		assertEquals(name, text(req.findViewById(R.id.name)));
		req.findViewById(button).performClick();
		StandIn.waitFor(() -> req.isFinishing());
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		// Robolectric does not deliver one activity's result to another by itself, so the details
		// screen's result code and intent are handed to the list, which then reloads.
		shadowOf(requests).receiveResult(intent, shadowOf(req).getResultCode(), shadowOf(req).getResultIntent());
		// The adapter count less 2 must equal left. For example, with left = 1 the adapter holds 3
		// entries.
		StandIn.waitFor(() -> list.getAdapter().getCount() - 2 == left);
	}

	@Test
	public void doctorCircleAcceptOneRequestRefuseAnother() throws Exception {
		MainActivity main = circleTab();
		main.findViewById(R.id.yishengquan).performClick();
		Intent circleIntent = shadowOf(main).getNextStartedActivity();
		final YishengquanActivity circle = show(YishengquanActivity.class, circleIntent);
		final ListView list = (ListView) circle.findViewById(android.R.id.list);
		// Both conditions are needed: 4 titles means the circle list has loaded, and a "2" in row
		// 1's text means the request count has arrived.
		StandIn.waitFor(() -> titles(list).size() == 4 && text(list.getAdapter().getView(1, null, list).findViewById(R.id.desc)).contains("2"));
		// The first row is the request entry, and the colleagues follow it.
		assertEquals("[同行请求, 李华, 王芳, 周涛]", titles(list).toString());
		assertEquals("[有2个同行请求]", text(list.getAdapter().getView(1, null, list).findViewById(R.id.desc)));

		list.performItemClick(null, 1, 0);
		Intent listIntent = shadowOf(circle).getNextStartedActivity();
		final YishengListActivity requests = show(YishengListActivity.class, listIntent);
		final ListView reqs = (ListView) requests.findViewById(android.R.id.list);
		StandIn.waitFor(() -> titles(reqs).size() == 2);
		assertEquals("[赵强, 陈静]", titles(reqs).toString());

		// Accepting (R.id.ty) 赵强 leaves 1 request, and refusing (R.id.jujue) 陈静 leaves 0.
		handleRequest(requests, "赵强", R.id.ty, 1);
		assertEquals("[陈静]", titles(reqs).toString());
		handleRequest(requests, "陈静", R.id.jujue, 0);

		// R.id.left closes the request list, and its result goes back to the circle screen so the
		// circle reloads.
		requests.findViewById(R.id.left).performClick();
		shadowOf(circle).receiveResult(listIntent, shadowOf(requests).getResultCode(), shadowOf(requests).getResultIntent());
		StandIn.waitFor(() -> titles(list).size() == 5);
		// The accepted 赵强 now appears among the colleagues, and the count of requests reads 0.
		assertEquals("[同行请求, 李华, 王芳, 赵强, 周涛]", titles(list).toString());
		assertEquals("[有0个同行请求]", text(list.getAdapter().getView(1, null, list).findViewById(R.id.desc)));
		// The refused 陈静 must not appear in the server's friend list either.
		assertFalse(callAction("myDoctorFriends", "&kw=&order_by=name").toString().contains("陈静"));
	}

	/** Scrolls a list to its last row, as a user reaching the bottom (the footer loads the next page). */
	private static void toBottom(ListView list) {
		// The target is the last row above the footers. With one header, 10 rows and 1 footer the
		// count is 12, and 12 − 1 − 1 = 10, the last article row.
		list.setSelection(list.getAdapter().getCount() - 1 - list.getFooterViewsCount());
	}

	@Test
	public void hotArticlesAndColleaguePostsArePagedAndALikedArticleStaysOff() throws Exception {
		MainActivity main = circleTab();
		final ListView list = articles(main);
		// The first page holds 10 articles, and reaching the bottom adds a second page of 2, for
		// 12 in all.
		assertEquals(10, titles(list).size());
		toBottom(list);
		StandIn.waitFor(() -> titles(list).size() == 12);
		assertEquals("戒烟的好处", titles(list).get(11));

		// The posts screen is started directly with doctor_id and truename, as a list row would
		// pass them.
		Intent posts = new Intent().putExtra("doctor_id", "2").putExtra("truename", "李华");
		DoctorArticleActivity doctor = show(DoctorArticleActivity.class, posts);
		final ListView lv = ((com.ecloud.pulltozoomview.PullToZoomListViewEx) doctor.findViewById(R.id.list)).getListview();
		StandIn.waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 10);
		toBottom(lv);
		// Scrolling to the bottom adds one post, going from 10 rows to 11.
		StandIn.waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 11);

		Intent article = new Intent().putExtra("id", "1703");
		final ZixunActivity art = show(ZixunActivity.class, article);
		art.findViewById(R.id.zan).performClick();
		StandIn.waitFor(() -> !art.findViewById(R.id.zan).isEnabled());
		// The second screen is built from the same intent. Its 4 likes and disabled button must
		// therefore come from the server, not from the first screen.
		final ZixunActivity again = show(ZixunActivity.class, article);
		StandIn.waitFor(() -> text(again.findViewById(R.id.zan)).equals("4赞"));
		assertFalse(again.findViewById(R.id.zan).isEnabled());
	}

	@Test
	public void aPageOfHotArticlesThatFailedToLoadComesOnTheNextTry() throws Exception {
		final ListView list = articles(circleTab());
		// With the network off, reaching the bottom fails with a toast and leaves the list not
		// busy. After the network returns, clicking the last adapter row (the footer) retries, and
		// the missing page arrives.
		StandIn.network(false);
		toBottom(list);
		StandIn.waitToast("没有网络！");
		assertFalse(StandIn.busy(list));
		StandIn.network(true);
		StandIn.rowView(list, list.getAdapter().getCount() - 1).performClick();
		StandIn.waitFor(() -> titles(list).size() == 12);
	}

	@Test
	public void doctorWithoutColleaguesAndShareBeforeContentLoaded() throws Exception {
		final BaseShareContent before = UMSocialService.getLastShareContent();
		// setup() alone leaves the share data unloaded, so a WeChat click must not share, and the
		// last content stays the same object.
		ActivityController<YaoqingActivity> invite = Robolectric.buildActivity(YaoqingActivity.class).setup();
		invite.get().findViewById(R.id.weixin).performClick();
		assertSame(before, UMSocialService.getLastShareContent());

		// Logs in as a second account with a raw call and stores its token under "token" in the
		// "setting" preferences. The screens that follow then act as a doctor with no colleagues.
		JSONObject r = StandIn.call("a=login", "a=login&mobile=13800000004&password=" + StandIn.PASSWORD);
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("token", r.getJSONObject("data").getString("token")).commit();
		final TonghangActivity tonghang = show(TonghangActivity.class, null);
		final View empty = tonghang.findViewById(R.id.empty);
		StandIn.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("您还没有添加任何医生！", text(empty));
		final YishengquanActivity circle = show(YishengquanActivity.class, null);
		final ListView list = (ListView) circle.findViewById(android.R.id.list);
		// With no colleagues, the circle list holds only the request entry, showing 0 requests.
		StandIn.waitFor(() -> text(list.getAdapter().getView(1, null, list).findViewById(R.id.desc)).equals("[有0个同行请求]"));
		assertEquals("[同行请求]", titles(list).toString());
	}
}
