/*
 * Tests app start and the main screen: a splash screen with a stored token leads to MainActivity
 * with badge counts, the update offer and its APK download, tab switching, badges refreshed by a
 * broadcast, double back to exit, and version comparison. setUp keeps the login token for raw
 * server calls and clears Constant.userInfo. main() then waits for userInfo to be filled again,
 * which shows the screen has loaded the user.
 */
package com.obtenex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.obtenex.android.fragment.ShouyeFragment;
import com.obtenex.android.util.Constant;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A2 (start with a stored token) and X1 (update offer), then the main screen's rules. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private String token;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		token = StandIn.login();
		// A static value left over from an earlier test would end main()'s wait at once, so it is
		// cleared here.
		Constant.userInfo = null;
	}

	@Test
	public void storedTokenOpensMainWithBadges() throws Exception {
		StartSplashActivity splash = Robolectric.buildActivity(StartSplashActivity.class).setup().get();
		// Advances the main looper by 3 seconds so that work the splash screen posts within that
		// time runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().windowFocusChanged(true).get();
		StandIn.waitFor(() -> main.req_num.getVisibility() == View.VISIBLE);
		// The index badge shows 5 and the request badge shows 2, matching the server's starting
		// data.
		assertEquals("5", main.index.getText().toString());
		assertEquals("2", main.req_num.getText().toString());
		assertTrue(ShouyeFragment.getInstance().isVisible());
		assertEquals("张明", Constant.userInfo.getTruename());
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = main();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本更新V(1.10)", shadowOf(offer).getTitle().toString());
		assertEquals("修复已知问题，提升稳定性。", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda store the intent it found, since a lambda can
		// capture only effectively final locals.
		Intent[] install = new Intent[1];
		StandIn.waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		Uri file = install[0].getData();
		assertTrue(file.getPath().endsWith("doctor-1.10.apk"));
		// The installed file must match, byte for byte, the APK that the stub server serves.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/download/doctor-1.10.apk").toPath()),
				Files.readAllBytes(new File(file.getPath()).toPath()));
	}

	// ---------- rules ----------

	@Test
	public void radioButtonsSwitchTheFiveTabs() throws Exception {
		MainActivity main = main();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		int[] radios = { R.id.huanzhe, R.id.quanzi, R.id.xiaoxi, R.id.wode, R.id.shouye };
		String[] tags = { "hz", "qz", "xx", "wd", "sy" };
		// Clicks each radio in turn and idles the looper so the tab change runs. Exactly one radio
		// must then be checked, and the tab with the matching tag must be current and visible.
		for (int i = 0; i < radios.length; i++) {
			main.findViewById(radios[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tags[i], host.getCurrentTabTag());
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertTrue(tags[i], shown.isVisible());
			for (int r : radios) {
				assertEquals(r == radios[i], ((RadioButton) main.findViewById(r)).isChecked());
			}
		}
	}

	@Test
	public void orderBroadcastRefreshesBadgesFromStoredState() throws Exception {
		MainActivity main = main();
		StandIn.waitFor(() -> main.req_num.getVisibility() == View.VISIBLE);
		// Marks message 403 read and settles requests 61 and 62 on the server, outside the UI.
		StandIn.call("a=getMsgInfo", "a=getMsgInfo&token=" + token + "&id=403");
		StandIn.call("a=myPatientReqProcess", "a=myPatientReqProcess&token=" + token + "&req_id=61&process=1");
		StandIn.call("a=myPatientReqProcess", "a=myPatientReqProcess&token=" + token + "&req_id=62&process=2");
		// The broadcast makes the screen re-read its counts. With no requests left the request
		// badge is hidden, and the index falls from 5 to 4.
		main.sendBroadcast(new Intent("com.obtenex.android.order"));
		StandIn.waitFor(() -> main.req_num.getVisibility() == View.GONE);
		assertEquals("4", main.index.getText().toString());
		assertEquals(View.VISIBLE, main.index.getVisibility());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity main = main();
		main.onBackPressed();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		// Waiting 2.1 seconds lets the first press expire, so the second press only repeats the
		// toast (2 toasts in all). The third press follows at once and finishes the screen.
		Thread.sleep(2100);
		main.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void startChecksTheVersionAndSkipsAnUpToDateOne() throws Exception {
		// The installed version is set to 1.10, the same as the server's, so no offer may appear.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.10";
		main();
		StandIn.waitFor(() -> StandIn.serverLog().contains("getclientver"));
		// Idles the looper 20 times, about half a second in all, so that a late dialog would have
		// shown before the check that none did.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aTwoDigitVersionPartIsNewerThanOneDigit() throws Exception {
		// As text, "1.9" sorts after "1.10". The offer appearing shows the parts are compared as
		// numbers: 10 > 9.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
		main();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("新版本更新V(1.10)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		SettingActivity setting = StandIn.show(SettingActivity.class, null);
		// The settings screen shows the server's latest version, 1.10, in R.id.gx.
		StandIn.waitFor(() -> "1.10".equals(StandIn.text(setting, R.id.gx)));
	}

	private MainActivity main() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		StandIn.waitFor(() -> Constant.userInfo != null);
		return main;
	}
}
