package com.renrato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renrato.app.bitmap.cach.ImageFileCache;
import com.renrato.app.javabean.PropertyListItem;
import com.renrato.app.javabean.User;
import com.renrato.app.ui.activity.AgreementActivity;
import com.renrato.app.ui.activity.GuideActivity;
import com.renrato.app.ui.activity.HomeActivity;
import com.renrato.app.ui.activity.LinkWebActivity;
import com.renrato.app.ui.activity.PropertyActivity;
import com.renrato.app.ui.activity.PropertyMoreActivity;
import com.renrato.app.ui.activity.ScoreRandActivity;
import com.renrato.app.ui.activity.SettingActivity;
import com.renrato.app.ui.activity.TaskCenterActivity;
import com.talrivel.survey.b.android.renrato.utils.SettingDataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Home, dashboard, mine, tasks, rankings, points and settings, after logging in from the start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		// Without this, singletons holding the last test's Context and preferences would survive
		// into the next test and the launcher might skip the guide that pastGuide waits for.
		AppDriver.freshInstall();
	}

	/** Logs in as the seeded agent and shows Home with its dashboard tab. */
	private static HomeActivity home() throws Exception {
		// logIn returns the started intent without starting it, so its target can be checked
		// before the activity is built.
		Intent next = AppDriver.logIn("13800000001", "123456");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = (HomeActivity) AppDriver.start(next);
		// The dashboard's score view may be added only after the tab loads, so this waits up to 9
		// seconds of real time for it to exist.
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.scoreText) != null, 9000));
		return home;
	}

	/** Clicks the view and returns the simple name of the activity the app started. */
	private static String opens(View view) throws Exception {
		view.performClick();
		// nextStarted takes the intent off the shadow's queue, so each call sees only what its own
		// click started; the activity itself is never started and Home stays in front.
		Intent next = AppDriver.nextStarted(3000);
		// The greedy pattern drops everything up to the last dot, e.g.
		// ".ui.activity.PropertyActivity" becomes "PropertyActivity"; null means nothing started
		// within 3 seconds.
		return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** Lets delayed work (number animations) run. */
	private static void run(long ms) {
		// Unlike AppDriver.idle, which runs only tasks already due, this moves the looper's clock
		// forward by ms and runs everything that falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** As AppDriver.waitFor, letting the clock run too (image replies are delivered after a delay). */
	private static boolean until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// Each poll also advances the looper clock by 50 ms, so delayed posts come due while the
		// real-time wait goes on.
		return AppDriver.waitFor(() -> {
			run(50);
			return condition.getAsBoolean();
		}, timeoutMs);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The TextView showing exactly this text inside root, or null. */
	private static TextView find(View root, String text) {
		// A match needs the exact text and a shown view, so text in hidden tabs or pages is
		// skipped; the search is depth-first and returns the first match in child order.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static TextView find(Activity activity, String text) throws Exception {
		// Waits up to 5 seconds for the text, then looks once more, giving null when it never
		// appears; absence checks call the View overload instead, to avoid that wait.
		AppDriver.waitFor(() -> find(activity.getWindow().getDecorView(), text) != null, 5000);
		return find(activity.getWindow().getDecorView(), text);
	}

	/** Drags the pull-to-refresh view down from its top as a finger would. */
	private static void pull(View view) {
		// Every event shares the down time t; event times grow with y, so the drag lasts 700 ms.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// Fifteen moves, from y = 40 to y = 600 in steps of 40, after a down at y = 10: a drag of
		// 590 pixels, far enough to trigger the refresh.
		for (int y = 40; y <= 600; y += 40) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
	}

	/** Hands the result of the screen started by request to Home, as Android does when it closes. */
	private static void returnTo(HomeActivity home, Intent request, Activity closed) {
		// The closed screen must have called finish; its result code and intent are then handed to
		// Home's result handling with the original request, and the looper runs what that posts.
		assertTrue(closed.isFinishing());
		shadowOf(home).receiveResult(request, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
		AppDriver.idle();
	}

	private static boolean selected(HomeActivity home, int tabText) {
		// A tab counts as selected when its label's color is R.color.titile_bg.
		return ((TextView) home.findViewById(tabText)).getCurrentTextColor() == home.getResources().getColor(R.color.titile_bg);
	}

	/** Replaces a top-level key of the server state for the duration of the test body. */
	private interface Body {
		void run() throws Exception;
	}

	private static void withState(String key, Object value, Body body) throws Exception {
		// The old value is null when the key is absent.
		Object old = JSON.parseObject(Backend.state(null)).get(key);
		Backend.state(new JSONObject().fluentPut(key, value).toJSONString());
		try {
			body.run();
		} finally {
			// Restores the old value even when the body's assertions fail, so later tests see the
			// seeded data.
			Backend.state(new JSONObject().fluentPut(key, old).toJSONString());
		}
	}

	@Test
	public void homeKeepsTheServersUserSwitchesTabsAndExitsOnSecondBack() throws Exception {
		HomeActivity home = home();
		User user = home.getLocalUser();
		assertEquals("10001", user.getUserId());
		assertEquals("张伟", user.getRealName());
		assertEquals("1200", user.getValidIntegral());
		assertEquals("3", user.getTaskRecordsNum());
		assertEquals("http://203.0.113.10/appService/getHeadImage?userId=10001", user.getUrlPath());
		assertTrue(selected(home, R.id.tvtab1));

		home.findViewById(R.id.re_tab2).performClick();
		AppDriver.idle();
		assertTrue(selected(home, R.id.tvtab2) && !selected(home, R.id.tvtab1));
		assertNotNull(home.findViewById(R.id.vp_policy_info));
		home.findViewById(R.id.re_tab3).performClick();
		AppDriver.idle();
		assertTrue(selected(home, R.id.tvtab3));
		assertNotNull(home.findViewById(R.id.vPager));
		home.findViewById(R.id.re_tab4).performClick();
		AppDriver.idle();
		assertTrue(selected(home, R.id.tvtab4));
		assertEquals("张伟", text(home, R.id.username));
		home.findViewById(R.id.re_tab1).performClick();
		// Going back to the dashboard tab can rebuild its views, so this waits for both the tab
		// color and the score view.
		assertTrue(AppDriver.waitFor(() -> selected(home, R.id.tvtab1) && home.findViewById(R.id.scoreText) != null, 9000));

		// The first back only shows the toast and leaves Home open; the second, right after it,
		// finishes Home.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void dashboardShowsTheServersBannersAndPointsAndOpensItsTiles() throws Exception {
		HomeActivity home = home();
		assertEquals("1500", text(home, R.id.scoreText));
		assertEquals("1200", text(home, R.id.scoreKeyongValue));
		// the agent is in 440000: two banners for everyone and one for that province, pictures from the server
		ViewPager banners = (ViewPager) ((ViewGroup) home.findViewById(R.id.fl_image_cycle)).getChildAt(0);
		// The banner adapter is filled after the server replies, so its count is polled for up to
		// 15 seconds.
		assertTrue(AppDriver.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3, 15000));
		ImageView first = (ImageView) banners.getChildAt(0);
		// The picture arrives after a delay; a 720-pixel-wide bitmap shows the server's image has
		// replaced the placeholder.
		assertTrue(until(() -> first.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 720, 15000));

		first.performClick();
		Intent link = AppDriver.nextStarted(3000);
		assertEquals("活动咨询", link.getStringExtra("title"));
		// Started so that the URL its WebView loaded can be checked.
		LinkWebActivity web = (LinkWebActivity) AppDriver.start(link);
		assertEquals("http://203.0.113.13/appService/carouselPage?pictureId=1",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("活动咨询", text(web, R.id.text_title2));
		// Paged without animation so that child 1 is in place when clicked.
		banners.setCurrentItem(1, false);
		AppDriver.idle();
		assertEquals("InvitationActivity", opens(banners.getChildAt(1)));

		assertEquals("PropertyActivity", opens(home.findViewById(R.id.re_ljjf)));
		assertEquals("PropertyActivity", opens(home.findViewById(R.id.re_kyjf)));
		assertEquals("ScoreRandActivity", opens(home.findViewById(R.id.re_jfpm)));
		assertEquals("TaskCenterActivity", opens(home.findViewById(R.id.DaylyTaskRe)));
		assertEquals("MyClientActivity", opens(home.findViewById(R.id.ClientRe)));
		assertEquals("OrderQueryActivity", opens(home.findViewById(R.id.myOrderRe)));
		assertEquals("InvitationActivity", opens(home.findViewById(R.id.InvitationRe)));
		home.findViewById(R.id.UsingTipsRe).performClick();
		GuideActivity guide = AppDriver.follow(GuideActivity.class, 3000);
		assertEquals(4, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());

		// pulling down reloads the banners from the server
		JSONArray carousel = JSON.parseObject(Backend.state(null)).getJSONArray("carousel");
		// Drops the third banner from a copy of the state; after the pull the adapter must shrink
		// from 3 to 2.
		carousel.remove(2);
		withState("carousel", carousel, () -> {
			pull(home.findViewById(R.id.pullSrcroll));
			assertTrue(AppDriver.waitFor(() -> banners.getAdapter().getCount() == 2, 5000));
		});
	}

	/** Count of the server's entries under key whose fields equal the given values. */
	private static int count(String key, String... fieldValues) throws Exception {
		// fieldValues holds name/value pairs, e.g. count("orders", "userId", "10001",
		// "orderStatus", "0") counts orders matching both; a missing list gives 0 and a missing
		// field never matches.
		JSONArray list = JSON.parseObject(Backend.state(null)).getJSONArray(key);
		int n = 0;
		for (int i = 0; list != null && i < list.size(); i++) {
			boolean all = true;
			for (int f = 0; f < fieldValues.length; f += 2) {
				all &= fieldValues[f + 1].equals(list.getJSONObject(i).getString(fieldValues[f]));
			}
			n += all ? 1 : 0;
		}
		return n;
	}

	@Test
	public void mineShowsTheUserSignsInRefreshesOnPullAndOpensItsEntries() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.re_tab4).performClick();
		AppDriver.idle();
		assertTrue(AppDriver.waitFor(() -> "张伟".equals(text(home, R.id.username)), 5000));
		assertEquals("2", text(home, R.id.member));
		// The draft count shown must equal the orders of user 10001 whose status is "0" on the
		// server.
		assertEquals(String.valueOf(count("orders", "userId", "10001", "orderStatus", "0")), text(home, R.id.tv_zancun));
		// no picture uploaded yet: the avatar keeps its placeholder
		assertEquals(R.drawable.icon_index, shadowOf(((ImageView) home.findViewById(R.id.userIcon)).getDrawable()).getCreatedFromResId());

		home.findViewById(R.id.sign).performClick();
		assertEquals("已签到!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		JSONArray users = JSON.parseObject(Backend.state(null)).getJSONArray("users");
		// Entry 0 of users is edited because the expected name change on screen assumes it is the
		// logged-in agent.
		users.getJSONObject(0).put("realName", "张伟强");
		withState("users", users, () -> {
			pull(home.findViewById(R.id.pullSrcroll));
			assertTrue(AppDriver.waitFor(() -> "张伟强".equals(text(home, R.id.username)), 5000));
		});

		assertEquals("SettingActivity", opens(home.findViewById(R.id.settings)));
		assertEquals("UserInfoEditeActivity", opens(home.findViewById(R.id.userIcon)));
		assertEquals("OrderQueryActivity", opens(home.findViewById(R.id.mOrder)));
		assertEquals("TemporaryOrderActivity", opens(home.findViewById(R.id.mZancun)));
		assertEquals("PropertyActivity", opens(home.findViewById(R.id.otherRe)));
		assertEquals("TaskCenterActivity", opens(home.findViewById(R.id.dailyTask)));
		assertEquals("MyClientActivity", opens(home.findViewById(R.id.mClient)));
		assertEquals("InvitationActivity", opens(home.findViewById(R.id.invitation)));
		assertEquals("GuideActivity", opens(home.findViewById(R.id.guide)));
	}

	/** The row of the task list whose name is shown as given. */
	private static View task(Activity tasks, String name) throws Exception {
		// The row is the name label's parent, which holds its completion-status label too.
		return (View) find(tasks, name).getParent();
	}

	private static String done(Activity tasks, String name) throws Exception {
		return ((TextView) task(tasks, name).findViewById(R.id.wanchengzhangtai)).getText().toString();
	}

	@Test
	public void taskCenterShowsTheServersTasksAndSendsEachToItsTab() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.DaylyTaskRe).performClick();
		// The request intent is kept so the task center's result can be handed back to Home later.
		Intent request = AppDriver.nextStarted(3000);
		TaskCenterActivity tasks = (TaskCenterActivity) AppDriver.start(request);
		// The first section shows "2/4" and the second "1/3" in the seeded data.
		assertTrue(AppDriver.waitFor(() -> "2/4".equals(text(tasks, R.id.task)), 5000));
		assertEquals("1/3", text(tasks, R.id.task2));
		assertEquals(4, ((ListView) tasks.findViewById(R.id.rumen)).getAdapter().getCount());
		assertEquals(3, ((ListView) tasks.findViewById(R.id.changguirenwu)).getAdapter().getCount());
		assertEquals("已完成", done(tasks, "完善个人资料"));
		assertEquals("未完成", done(tasks, "首次积分兑换"));
		assertEquals("已完成", done(tasks, "每日登录"));
		// done on an earlier day only
		assertEquals("未完成", done(tasks, "每日投保一单"));
		// pulling the list reloads the tasks from the server and stops the spinner
		JSONArray records = JSON.parseObject(Backend.state(null)).getJSONArray("taskRecords");
		// A record dated today; after the pull the second section must go from 1/3 to 2/3 and the
		// spinner must stop.
		records.add(new JSONObject().fluentPut("userId", "10001").fluentPut("taskId", "10012").fluentPut("time", LocalDate.now() + " 09:00:00"));
		withState("taskRecords", records, () -> {
			PullToRefreshScrollView scroll = tasks.findViewById(R.id.pullSrcroll);
			pull(scroll);
			assertTrue(AppDriver.waitFor(() -> "2/3".equals(text(tasks, R.id.task2)) && !scroll.isRefreshing(), 5000));
			assertEquals("已完成", done(tasks, "每日投保一单"));
		});

		task(tasks, "完善个人资料").performClick();
		// A finished task starts nothing within 300 ms.
		assertNull(AppDriver.nextStarted(300));
		assertEquals("InvitationActivity", opens(task(tasks, "首次邀请伙伴")));
		assertFalse(tasks.isFinishing());
		// This task closes the task center with a result that makes Home select the second tab.
		task(tasks, "首次积分兑换").performClick();
		returnTo(home, request, tasks);
		assertTrue(selected(home, R.id.tvtab2));

		home.findViewById(R.id.re_tab4).performClick();
		AppDriver.idle();
		// Opened again from the mine tab, this time with a task whose result selects the third
		// tab.
		home.findViewById(R.id.dailyTask).performClick();
		Intent again = AppDriver.nextStarted(3000);
		TaskCenterActivity tasks2 = (TaskCenterActivity) AppDriver.start(again);
		task(tasks2, "每日投保一单").performClick();
		returnTo(home, again, tasks2);
		assertTrue(selected(home, R.id.tvtab3));
	}

	/** The ranking row showing this count: its place and name. */
	private static String rankRow(Activity rank, String count) throws Exception {
		// The count label's parent is the ranking row; e.g. "1 小张" is place then name.
		View row = (View) find(rank, count).getParent();
		return text(row, R.id.position) + " " + text(row, R.id.name);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rankingsShowPointsThenExperience() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.re_jfpm).performClick();
		ScoreRandActivity rank = AppDriver.follow(ScoreRandActivity.class, 3000);
		assertEquals("积分排名", text(rank, R.id.text_title2));
		assertEquals("1 小张", rankRow(rank, "1500"));
		assertEquals("2 老李", rankRow(rank, "600"));

		// Switching to experience changes the title, the column header and the numbers in the
		// rows.
		rank.findViewById(R.id.re_jy).performClick();
		AppDriver.idle();
		assertEquals("经验排名", text(rank, R.id.text_title2));
		assertEquals("经验值", text(rank, R.id.tv14));
		assertEquals("1 小张", rankRow(rank, "320"));
		assertEquals("2 老李", rankRow(rank, "80"));
	}

	@Test
	public void pointsAccountShowsBalanceAndHistoryFiltersItAndGoesToTheMall() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.re_kyjf).performClick();
		Intent request = AppDriver.nextStarted(3000);
		PropertyActivity points = (PropertyActivity) AppDriver.start(request);
		// Uses until because the balance is shown by a number animation posted with delays.
		assertTrue(until(() -> "1200".equals(text(points, R.id.property_mtv)), 5000));
		assertEquals("1500", text(points, R.id.property_curAccValue));
		// the newest three records
		assertEquals("-300", text((View) find(points, "积分兑换").getParent(), R.id.property_tv3));
		assertNotNull(find(points, "车险保单奖励"));
		assertNotNull(find(points, "邀请伙伴奖励"));
		// Only the newest three records are listed here, so the oldest of the four checked is
		// absent.
		assertNull(find(points.getWindow().getDecorView(), "首次投保奖励"));
		// the whole history is kept in the local table, product names included
		List<PropertyListItem> stored = points.mDbUtil.findAll(PropertyListItem.class);
		// All five records are stored locally, more than the three shown.
		assertEquals(5, stored.size());
		assertEquals("移动话费充值卡30元", stored.get(0).getProductName());

		points.findViewById(R.id.propertyOther).performClick();
		PropertyMoreActivity more = AppDriver.follow(PropertyMoreActivity.class, 3000);
		assertEquals("获得积分", text(more, R.id.spText));
		assertNotNull(find(more, "首次投保奖励"));
		assertNull(find(more.getWindow().getDecorView(), "积分兑换"));
		// Tapping the filter label opens a dialog; its takepic entry switches the list from points
		// gained to points used.
		more.findViewById(R.id.spText).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.takepic).performClick();
		assertEquals("使用积分", text(more, R.id.spText));
		assertNotNull(find(more, "积分兑换"));
		assertNull(find(more.getWindow().getDecorView(), "首次投保奖励"));

		// 兑换 goes to the mall tab
		points.findViewById(R.id.btn_title_right).performClick();
		returnTo(home, request, points);
		assertTrue(selected(home, R.id.tvtab2));
	}

	@Test
	public void settingsClearCacheShowAgreementCheckUpdatesAndKeepSurveyChoices() throws Exception {
		HomeActivity home = home();
		// Mounted external storage lets the image cache directory be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cached = new File(ImageFileCache.getDirectory(), "uil-images/banner1");
		cached.getParentFile().mkdirs();
		// 3 × 512 × 1024 = 1,572,864 bytes, which the settings screen shows as "1.50".
		Files.write(cached.toPath(), new byte[3 * 512 * 1024]);
		home.findViewById(R.id.re_tab4).performClick();
		AppDriver.idle();
		home.findViewById(R.id.settings).performClick();
		SettingActivity settings = AppDriver.follow(SettingActivity.class, 3000);
		assertEquals("1.50", text(settings, R.id.clearValue));
		settings.findViewById(R.id.item21).performClick();
		// The clear is checked after two seconds of looper time, letting its delayed work run.
		run(2000);
		assertEquals("0.00", text(settings, R.id.clearValue));
		assertFalse(cached.exists());

		settings.findViewById(R.id.item22).performClick();
		AgreementActivity agreement = AppDriver.follow(AgreementActivity.class, 3000);
		assertEquals("用户协议", text(agreement, R.id.text_title2));

		settings.findViewById(R.id.item23).performClick();
		// With the seeded app version the check reports no update; with versionCode 7 it offers
		// one.
		assertTrue(AppDriver.waitFor(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
		withState("app", JSON.parseObject("{\"versionCode\":\"7\",\"versionName\":\"2.0.7\",\"minVersion\":\"1\"}"), () -> {
			settings.findViewById(R.id.item23).performClick();
			assertTrue(AppDriver.waitFor(() -> "发现新版本，是否立即更新？".equals(
					String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 5000));
		});

		SettingDataUtils stored = new SettingDataUtils(settings);
		// The flags are read before the clicks so the test holds whatever state they start in:
		// each click must flip "1" to "0" and anything else to "1".
		String saveSuccess = stored.getImageSuccessFlag(), saveVideo = stored.getSavevideoFlag();
		settings.findViewById(R.id.setting_btn_saveSuccess).performClick();
		settings.findViewById(R.id.setting_btn_saveVideo).performClick();
		assertEquals("1".equals(saveSuccess) ? "0" : "1", stored.getImageSuccessFlag());
		assertEquals("1".equals(saveVideo) ? "0" : "1", stored.getSavevideoFlag());

		settings.findViewById(R.id.setting_rl_resolution).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the third item of the resolution list, which must be saved and shown as "CIF".
		shadowOf(choice).clickOnItem(2);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals("CIF", text(settings, R.id.setting_resolution));
		assertEquals("CIF", stored.getVideopx());
	}
}
