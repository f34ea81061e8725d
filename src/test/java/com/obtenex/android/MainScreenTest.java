package com.obtenex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@Test
	public void a2StoredTokenOpensMainWithBadges() throws Exception {
		StandIn.login();
		StartSplashActivity splash = Robolectric.buildActivity(StartSplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().windowFocusChanged(true).get();
		StandIn.waitFor(() -> main.index.getVisibility() == View.VISIBLE && main.req_num.getVisibility() == View.VISIBLE);
		System.out.println("index=" + main.index.getText() + " req=" + main.req_num.getText());
	}
}
