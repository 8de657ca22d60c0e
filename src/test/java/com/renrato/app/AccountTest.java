package com.renrato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.renrato.app.javabean.User;
import com.renrato.app.ui.activity.HomeActivity;
import com.renrato.app.ui.activity.LoginActivity;
import com.renrato.app.util.MD5;
import com.renrato.app.util.PreferencesManagerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A1..A10: account jobs from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** the server's users and new-user template before the test, put back after it */
	private String saved;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		JSONObject state = JSON.parseObject(Backend.state(null));
		JSONObject keep = new JSONObject();
		keep.put("users", state.get("users"));
		keep.put("newUser", state.get("newUser"));
		saved = keep.toJSONString();
	}

	@After
	public void tearDown() throws Exception {
		Backend.state(saved);
		AppDriver.freshInstall();
	}

	@Test
	public void a1_logInKeepsTheUserAndOpensHome() throws Exception {
		String start = now();
		Intent next = AppDriver.logIn("13800000001", "123456");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		User user = DbUtils.create(AppDriver.app()).findFirst(User.class);
		assertEquals("10001", user.getUserId());
		assertEquals("1", user.getIsValid());
		assertEquals("123456", prefs().getUserPwd());
		assertEquals("0", config().getString("flag", null));
		assertTrue(server("13800000001").getJSONObject("lastLogin").getString("time").compareTo(start) >= 0);
	}

	@Test
	public void a1_surveyUserIsLoggedInOnTheSurveyServerToo() throws Exception {
		String start = now();
		Intent next = AppDriver.logIn("13800000002", "abc123");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", config().getString("flag", null));
		assertEquals(new MD5().getMD5ofStr("abc123"), config().getString("passWord", null));
		JSONObject session = server("13800000002").getJSONObject("survey").getJSONObject("session");
		assertTrue(session.getString("loginTime").compareTo(start) >= 0);
		assertEquals("http://203.0.113.20/WAS/uwc", AppDriver.app().getSharedPreferences("video_prefer", 0)
				.getString("url_WAS", null));
	}

	@Test
	public void a1_loginRefusals() throws Exception {
		AppDriver.notFirstStart();
		AppDriver.launch();
		LoginActivity login = AppDriver.follow(LoginActivity.class, 12000);
		type(login, R.id.et_username, "13800000001");
		type(login, R.id.et_user_password, "");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码格式不正确！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_user_password, "654321");
		login.findViewById(R.id.btn_login).performClick();
		waitToast("用户名或密码错误");
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		assertEquals("", prefs().getUserPwd());
	}

	@Test
	public void a2_nextStartLogsInWithTheStoredPassword() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		String start = now();
		AppDriver.launch();
		Intent next = AppDriver.nextStarted(15000);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(server("13800000001").getJSONObject("lastLogin").getString("time").compareTo(start) >= 0);
	}

	// ---- helpers ----

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 1000));
	}

	private static JSONObject server(String mobile) throws Exception {
		for (Object o : JSON.parseObject(Backend.state(null)).getJSONArray("users")) {
			if (mobile.equals(((JSONObject) o).getString("mobile"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static PreferencesManagerUtil prefs() {
		return PreferencesManagerUtil.getInstance(AppDriver.app());
	}

	private static SharedPreferences config() {
		return AppDriver.app().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void waitToast(String text) throws Exception {
		assertTrue("toast " + text + " but " + ShadowToast.getTextOfLatestToast(),
				AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000));
	}
}
