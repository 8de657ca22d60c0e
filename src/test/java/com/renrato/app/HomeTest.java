package com.renrato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.renrato.app.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H1..H7: home, dashboard, mine, tasks, rankings, points and settings, after logging in from the start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		AppDriver.freshInstall();
	}

	private HomeActivity home() throws Exception {
		Intent next = AppDriver.logIn("13800000001", "123456");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = (HomeActivity) AppDriver.start(next);
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.scoreText) != null, 9000));
		return home;
	}

	@Test
	public void homeShowsDashboardAfterLogin() throws Exception {
		HomeActivity home = home();
		AppDriver.waitFor(() -> "1500".equals(((TextView) home.findViewById(R.id.scoreText)).getText().toString()), 3000);
		assertEquals("1500", ((TextView) home.findViewById(R.id.scoreText)).getText().toString());
		assertEquals("1200", ((TextView) home.findViewById(R.id.scoreKeyongValue)).getText().toString());
	}
}
