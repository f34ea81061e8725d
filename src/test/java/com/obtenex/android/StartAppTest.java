/*
 * Drives the launcher start of the app under Robolectric and checks where it leads. With a
 * network, the splash shows a dialog fragment whose pager holds three welcome pages, and a click
 * on the clickable page view starts LoginActivity and finishes the splash. With the active network
 * set to disconnected, the splash starts LoginActivity on its own. Each screen reached is printed
 * with a "screen: " prefix.
 */
package com.obtenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A1: the first start, from the launcher; also the README's start command, which prints each screen reached. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so both tests start from what reset() sets up and neither sees
		// the other's changes.
		StandIn.reset();
	}

	@Test
	public void firstStartShowsWelcomePagesThenLogin() throws Exception {
		// setup() takes the activity through create, start and resume, so its start-up work has
		// begun by the next line.
		ActivityController<StartSplashActivity> splash = Robolectric.buildActivity(StartSplashActivity.class).setup();
		System.out.println("screen: " + splash.get().getClass().getSimpleName());
		final StartSplashActivity activity = splash.get();
		// The welcome dialog is not yet there when setup() returns, so the test waits for the
		// fragment tagged "dialog" before it casts it.
		StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		DialogFragment welcome = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		ViewPager pager = (ViewPager) welcome.getView().findViewById(R.id.viewpager);
		int pages = pager.getAdapter().getCount();
		System.out.println("screen: welcome pages, " + pages + " pictures from getjiazai");
		assertEquals(3, pages);
		// false jumps to the last page with no smooth scroll, so the pager needs no animation
		// frames to attach that page's view.
		pager.setCurrentItem(pages - 1, false);
		StandIn.waitFor(() -> pager.getChildCount() > 0);
		View last = null;
		// The loop keeps the last child with a click listener, not the first; if none has one,
		// last stays null and performClick below throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				last = pager.getChildAt(i);
			}
		}
		last.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("screen: " + next.getComponent().getShortClassName());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstStartWithoutNetworkGoesOnToLogin() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes a disconnected Wi-Fi network the active one before the splash is built, so the
		// splash sees it during setup().
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		StartSplashActivity splash = Robolectric.buildActivity(StartSplashActivity.class).setup().get();
		// No wait is used here: the start of LoginActivity is already recorded when setup()
		// returns.
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
