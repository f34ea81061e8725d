package com.obtenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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

/** Issue 11: hot articles, inviting colleagues, colleagues and their posts, the doctor circle and colleague requests. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
	private String token;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		token = StandIn.login();
	}

	private static <T extends Activity> T show(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().windowFocusChanged(true).get();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private JSONObject call(String a, String more) throws Exception {
		return StandIn.call("a=" + a, "a=" + a + "&token=" + token + more);
	}

	/** The rows of a list below its header rows: the text of each row's R.id.title. */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.title)));
		}
		return out;
	}

	/** The circle tab of the main screen, with its first page of articles. */
	private MainActivity circleTab() throws Exception {
		final MainActivity main = show(MainActivity.class, null);
		main.findViewById(R.id.quanzi).performClick();
		StandIn.waitFor(() -> titles(articles(main)).size() > 0);
		return main;
	}

	private static ListView articles(Activity main) {
		return (ListView) main.findViewById(R.id.list);
	}

	@Test
	public void q1ReadHotArticleAndLikeIt() throws Exception {
		MainActivity main = circleTab();
		ListView list = articles(main);
		assertEquals("春季高血压患者注意事项", titles(list).get(0));
		list.performItemClick(null, 2, 0);
		final ZixunActivity art = show(ZixunActivity.class, shadowOf(main).getNextStartedActivity());
		StandIn.waitFor(() -> text(art.findViewById(R.id.title_)).length() > 0);
		assertEquals("春季高血压患者注意事项", text(art.findViewById(R.id.title_)));
		assertTrue(text(art.findViewById(R.id.content)).startsWith("春季昼夜温差大"));
		ViewGroup parent = (ViewGroup) art.findViewById(R.id.parent);
		assertEquals(2, ((ViewPager) parent.getChildAt(0)).getAdapter().getCount());
		assertTrue(parent.getChildAt(1) instanceof CirclePageIndicator);
		View zan = art.findViewById(R.id.zan);
		assertEquals("12赞", text(zan));
		assertTrue(zan.isEnabled());

		zan.performClick();
		StandIn.waitFor(() -> !zan.isEnabled());
		assertEquals("13赞", text(zan));
		JSONObject info = call("getArtInfo", "&id=1701").getJSONObject("data");
		assertEquals("13 1", info.getString("good_num") + " " + info.getString("is_vote"));
	}

	@Test
	public void q2InviteColleaguesWithSharedContent() throws Exception {
		MainActivity main = circleTab();
		main.findViewById(R.id.yaoqing).performClick();
		final YaoqingActivity invite = show(YaoqingActivity.class, shadowOf(main).getNextStartedActivity());
		JSONObject share = call("getShare", "").getJSONObject("data");
		final BaseShareContent before = UMSocialService.getLastShareContent();
		StandIn.waitFor(() -> {
			invite.findViewById(R.id.duanxin).performClick();
			return UMSocialService.getLastShareContent() != before;
		});
		assertEquals(SHARE_MEDIA.SMS, UMSocialService.getLastSharePlatform());
		assertEquals(share.getString("title") + "," + share.getString("content") + share.getString("link"),
				UMSocialService.getLastShareContent().getShareContent());

		invite.findViewById(R.id.weixin).performClick();
		assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.getLastSharePlatform());
		assertEquals(share.getString("title"), UMSocialService.getLastShareContent().getTitle());
		assertEquals(share.getString("link"), UMSocialService.getLastShareContent().getTargetUrl());
	}

	private static ListView friends(TonghangActivity tonghang, String tab) {
		Fragment f = tonghang.getSupportFragmentManager().findFragmentByTag(tab);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
	}

	@Test
	public void q3ColleaguesByNameAndByHospitalThenOnesPosts() throws Exception {
		MainActivity main = circleTab();
		main.findViewById(R.id.tonghang).performClick();
		final TonghangActivity tonghang = show(TonghangActivity.class, shadowOf(main).getNextStartedActivity());
		StandIn.waitFor(() -> titles(friends(tonghang, "xm")).size() == 3);
		assertEquals("[李华, 王芳, 周涛]", titles(friends(tonghang, "xm")).toString());

		tonghang.findViewById(R.id.yy).performClick();
		StandIn.waitFor(() -> titles(friends(tonghang, "yy")).size() == 3);
		ListView byHospital = friends(tonghang, "yy");
		assertEquals("[周涛, 李华, 王芳]", titles(byHospital).toString());

		byHospital.performItemClick(null, 2, 0);
		final DoctorArticleActivity posts = show(DoctorArticleActivity.class, shadowOf(tonghang).getNextStartedActivity());
		final ListView lv = ((com.ecloud.pulltozoomview.PullToZoomListViewEx) posts.findViewById(R.id.list)).getListview();
		StandIn.waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 10);
		assertEquals("李华", text(posts.findViewById(R.id.title)));
		assertEquals("李华 副主任医师\n海淀中心医院 神经内科", text(posts.findViewById(R.id.tv_user_name)));
		View first = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("今天门诊遇到一例少见的偏头痛病例，分享给大家。", text(first.findViewById(R.id.desc)));
	}
}
