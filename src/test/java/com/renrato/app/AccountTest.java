/*
 * Robolectric tests drive the account screens through AppDriver: login, gesture lock,
 * registration, password recovery and change, exchange password, profile and avatar, and logout.
 * Each test checks results in two places. On the app side it reads the DbUtils User table,
 * PreferencesManagerUtil and the "config" preferences. On the server side it reads the JSON
 * returned by Backend.state(null). setUp records the users, new-user template, SMS codes and
 * request key; tearDown writes them back and then calls AppDriver.freshInstall, so tests can
 * change that data freely. Helpers type into views by id, draw patterns with synthetic touches,
 * and poll with time limits for toasts and server changes.
 */
package com.renrato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.renrato.app.javabean.User;
import com.renrato.app.ui.activity.GetBackExchangePwdActivity;
import com.renrato.app.ui.activity.GetBackPwdActivity;
import com.renrato.app.ui.activity.HomeActivity;
import com.renrato.app.ui.activity.LoginActivity;
import com.renrato.app.ui.activity.LoginByGesturePWD;
import com.renrato.app.ui.activity.RegSetPwdActivity;
import com.renrato.app.ui.activity.RegisterActivity;
import com.renrato.app.ui.activity.ResetExchangePwdActivity;
import com.renrato.app.ui.activity.ResetPwdActivity;
import com.renrato.app.ui.activity.ResetPwdActivity2;
import com.renrato.app.ui.activity.ResetPwdActivity_exchage;
import com.renrato.app.ui.activity.SetPasswordActivity;
import com.renrato.app.ui.activity.SettingActivity;
import com.renrato.app.ui.activity.UserInfoActivity;
import com.renrato.app.ui.activity.UserInfoEditeActivity;
import com.renrato.app.util.MD5;
import com.renrato.app.util.PreferencesManagerUtil;
import com.talletia.ngcc.uwc.service.UserPhoneService;
import com.talrivel.survey.b.android.renrato.utils.ListenNetStateService;
import com.talrivel.survey.b.android.renrato.utils.UploadPicAndVideoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.WheelView;

/** The account screens, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** the server's users, new-user template, SMS codes and request key before the test, put back after it */
	private String saved;

	@Before
	public void setUp() throws Exception {
		// The backend must be started before any Backend.state call below.
		Backend.start();
		// the installed version is the newest (another test class may have left a newer one)
		Backend.state("{\"app\":{\"versionCode\":\"5\",\"versionName\":\"2.0.5\",\"minVersion\":\"1\"}}");
		JSONObject state = JSON.parseObject(Backend.state(null));
		// true makes the JSON object keep insertion order.
		JSONObject keep = new JSONObject(true);
		keep.put("users", state.get("users"));
		keep.put("newUser", state.get("newUser"));
		// An empty object is used when the server has none, so the saved text always carries an
		// smsCodes entry to write back.
		keep.put("smsCodes", state.containsKey("smsCodes") ? state.get("smsCodes") : new JSONObject());
		keep.put("postKey", state.get("postKey"));
		saved = keep.toJSONString();
	}

	@After
	public void tearDown() throws Exception {
		// Server data is restored before the app is reset.
		Backend.state(saved);
		AppDriver.freshInstall();
	}

	@Test
	public void logInKeepsTheUserAndOpensHome() throws Exception {
		// Times are compared as strings; this works because the yyyy-MM-dd HH:mm:ss format sorts
		// in the same order as time.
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
	public void surveyUserIsLoggedInOnTheSurveyServerToo() throws Exception {
		String start = now();
		Intent next = AppDriver.logIn("13800000002", "abc123");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", config().getString("flag", null));
		// The survey user's password is stored as the MD5 of the plain text, not as the plain
		// text.
		assertEquals(new MD5().getMD5ofStr("abc123"), config().getString("passWord", null));
		JSONObject session = server("13800000002").getJSONObject("survey").getJSONObject("session");
		assertTrue(session.getString("loginTime").compareTo(start) >= 0);
		assertEquals("http://203.0.113.20/WAS/uwc", AppDriver.app().getSharedPreferences("video_prefer", 0)
				.getString("url_WAS", null));
	}

	@Test
	public void loginRefusals() throws Exception {
		LoginActivity login = AppDriver.pastGuide();
		type(login, R.id.et_username, "13800000001");
		type(login, R.id.et_user_password, "");
		// An empty password is refused without a server round trip, so the toast is checked at
		// once; the wrong password below needs the server's reply, so waitToast polls for it.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码格式不正确！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_user_password, "654321");
		login.findViewById(R.id.btn_login).performClick();
		waitToast("用户名或密码错误");
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		// A refused login leaves the stored password empty.
		assertEquals("", prefs().getUserPwd());
	}

	@Test
	public void nextStartLogsInWithTheStoredPassword() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		String start = now();
		// With stored credentials, a new start reaches Home without typing; the later login time
		// proves a fresh request was made.
		AppDriver.launch();
		Intent next = AppDriver.nextStarted(15000);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(server("13800000001").getJSONObject("lastLogin").getString("time").compareTo(start) >= 0);
	}

	@Test
	public void gestureLockIsSetChangedAndUnlocksAtStart() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		SettingActivity settings = settings();
		setGesture(settings, "01258");
		assertEquals("01258", prefs().getPassWord());
		assertTrue(prefs().getLockIfWork() && prefs().getSwitch());

		// change: the old pattern first (one miss allowed for), then the new one twice
		settings.findViewById(R.id.item19).performClick();
		SetPasswordActivity change = AppDriver.follow(SetPasswordActivity.class, 2000);
		TextView tip = change.findViewById(R.id.tvNoSetPassword);
		assertEquals("绘制旧的解锁图案", tip.getText().toString());
		// A wrong old pattern; the tip then reports four tries left, so five are allowed in all.
		draw(change, "0123");
		assertEquals("密码错了，还可以输入4次", tip.getText().toString());
		draw(change, "01258");
		draw(change, "03678");
		draw(change, "03678");
		assertTrue(change.isFinishing());
		assertEquals("03678", prefs().getPassWord());

		// next start: the lock screen, the new pattern logs in with the stored password
		AppDriver.launch();
		LoginByGesturePWD unlock = AppDriver.follow(LoginByGesturePWD.class, 12000);
		// The pattern replaced above must be refused at start.
		draw(unlock, "01258");
		assertEquals("密码不正确,你还可以操作4次！", ShadowToast.getTextOfLatestToast());
		draw(unlock, "03678");
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(15000).getComponent().getClassName());
	}

	@Test
	public void gestureMissesAndOtherWayLeadToTheLoginScreen() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		setGesture(settings(), "2468");

		AppDriver.launch();
		LoginByGesturePWD unlock = AppDriver.follow(LoginByGesturePWD.class, 12000);
		// Five misses use up every try; after that, even the right pattern leads to the login
		// screen.
		for (int i = 0; i < 5; i++) {
			draw(unlock, "0123");
		}
		assertEquals("密码不正确,你还可以操作0次！", ShadowToast.getTextOfLatestToast());
		draw(unlock, "2468");
		AppDriver.follow(LoginActivity.class, 2000);

		AppDriver.launch();
		unlock = AppDriver.follow(LoginByGesturePWD.class, 12000);
		// The other-way button clears the stored pattern and the lock flag, as the asserts below
		// check.
		unlock.findViewById(R.id.otherWayBt).performClick();
		AppDriver.follow(LoginActivity.class, 2000);
		assertNull(prefs().getPassWord());
		assertFalse(prefs().getLockIfWork());

		// changing the pattern: five wrong old patterns end at the login screen
		setGesture(settings(), "2468");
		// Started directly with a lock set, so the screen first asks for the old pattern.
		SetPasswordActivity change = (SetPasswordActivity) AppDriver.start(new Intent(AppDriver.app(), SetPasswordActivity.class));
		for (int i = 0; i < 5; i++) {
			draw(change, "0123");
		}
		AppDriver.follow(LoginActivity.class, 2000);
		assertFalse(prefs().getLockIfWork());
	}

	@Test
	public void registerWithAreaAndSmsCode() throws Exception {
		// Province index 3 and city index 0 must show the given area text; the invite code is an
		// existing user's number, which the server records as refereeId.
		Intent next = register("13900000001", "pass01", "13800000001", 3, 0, "浙江省,杭州市");
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
		JSONObject user = server("13900000001");
		assertEquals("pass01", user.getString("password"));
		assertEquals("330000", user.getString("provinceCode"));
		assertEquals("330100", user.getString("cityCode"));
		assertEquals("10001", user.getString("refereeId"));
		assertEquals("0", user.getString("isValid"));
		assertEquals("pass01", prefs().getUserPwd());
		assertEquals("13900000001", DbUtils.create(AppDriver.app()).findFirst(User.class).getMobile());
	}

	@Test
	public void userValidAtOnceSetsTheGestureLockThenGoesHome() throws Exception {
		// fluentPut changes only the parsed copy, so saved still holds the original template for
		// tearDown. With isValid "2", registration leads to the lock screen instead of the profile
		// form.
		Backend.state("{\"newUser\":" + JSON.parseObject(saved).getJSONObject("newUser").fluentPut("isValid", "2") + "}");
		Intent next = register("13900000002", "pass02", "", 2, 2, "广东省,佛山市");
		SetPasswordActivity set = (SetPasswordActivity) AppDriver.start(next);
		draw(set, "0481");
		draw(set, "0481");
		assertEquals("0481", prefs().getPassWord());
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
	}

	@Test
	public void registrationRefusals() throws Exception {
		RegisterActivity reg = registerScreen();
		type(reg, R.id.mobile, "13800000002");
		reg.findViewById(R.id.qCodeBt).performClick();
		waitToast("该手机号已经注册");
		// the server refuses the code request (its request key has changed): the button is free again and the
		// number can be corrected
		Backend.state("{\"postKey\":\"" + JSON.parseObject(saved).getString("postKey") + "-new\"}");
		type(reg, R.id.mobile, "13900000003");
		reg.findViewById(R.id.qCodeBt).performClick();
		waitToast("签名校验失败");
		// Restores the original key before the retry.
		Backend.state(saved);
		Button qCode = reg.findViewById(R.id.qCodeBt);
		assertEquals("验证码", qCode.getText().toString());
		assertTrue(qCode.isClickable());
		assertTrue(reg.findViewById(R.id.mobile).isFocusableInTouchMode());
		// A refused request must leave no code for that number.
		assertNull(smsCode("13900000003"));
		type(reg, R.id.mobile, "13900000003");
		reg.findViewById(R.id.qCodeBt).performClick();
		String code = sms("13900000003");
		pickCity(reg, 0, 0);
		// Chooses a code that surely differs from the one sent.
		type(reg, R.id.qCode, "000000".equals(code) ? "111111" : "000000");
		reg.findViewById(R.id.btn_next).performClick();
		assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		// A wrong code must leave no user on the server.
		assertNull(server("13900000003"));
	}

	@Test
	public void recoverTheLoginPasswordBySmsCode() throws Exception {
		AppDriver.pastGuide().findViewById(R.id.find_pwd).performClick();
		GetBackPwdActivity find = AppDriver.follow(GetBackPwdActivity.class, 2000);
		type(find, R.id.phonetext, "13800000002");
		find.findViewById(R.id.qCodeBt).performClick();
		type(find, R.id.qCode, sms("13800000002"));
		find.findViewById(R.id.btn_next).performClick();
		ResetPwdActivity2 reset = AppDriver.follow(ResetPwdActivity2.class, 2000);
		type(reset, R.id.newPwd1, "newpw1");
		type(reset, R.id.newPwd2, "newpw1");
		reset.findViewById(R.id.btn_reset).performClick();
		// After a reset the app returns to the login screen; below, the old password fails and the
		// new one works.
		LoginActivity login = AppDriver.follow(LoginActivity.class, 15000);
		assertEquals("newpw1", server("13800000002").getString("password"));

		type(login, R.id.et_username, "13800000002");
		type(login, R.id.et_user_password, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		waitToast("用户名或密码错误");
		type(login, R.id.et_user_password, "newpw1");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(15000).getComponent().getClassName());
		assertEquals(new MD5().getMD5ofStr("newpw1"), config().getString("passWord", null));
	}

	@Test
	public void changeTheLoginPasswordInSettings() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		ResetPwdActivity reset = changePassword("654321", "abcdef");
		waitToast("原密码不正确");
		// The same screen is reused: only the old password is corrected and sent again.
		type(reset, R.id.oldPWD, "123456");
		reset.findViewById(R.id.btn_reset).performClick();
		AppDriver.follow(LoginActivity.class, 15000);
		assertEquals("abcdef", server("13800000001").getString("password"));
		// A changed password clears the stored one, so the next start needs a login.
		assertEquals("", prefs().getUserPwd());
	}

	@Test
	public void surveyUserChangesTheSurveyPasswordToo() throws Exception {
		AppDriver.logIn("13800000002", "abc123");
		changePassword("abc123", "xyz789");
		AppDriver.follow(LoginActivity.class, 15000);
		JSONObject user = server("13800000002");
		assertEquals("xyz789", user.getString("password"));
		assertEquals(new MD5().getMD5ofStr("xyz789"), user.getJSONObject("survey").getString("passWord"));
	}

	@Test
	public void exchangePasswordRecoveredAndChanged() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		SettingActivity settings = settings();
		settings.findViewById(R.id.re_duihuan).performClick();
		// The exchange-password sheet reuses the photo and takepic buttons with other labels.
		sheetButton(R.id.photo, "找回兑换密码").performClick();
		GetBackExchangePwdActivity find = AppDriver.follow(GetBackExchangePwdActivity.class, 2000);
		// The number is filled in from the logged-in user.
		assertEquals("13800000001", ((EditText) find.findViewById(R.id.phonetext)).getText().toString());
		find.findViewById(R.id.qCodeBt).performClick();
		type(find, R.id.qCode, sms("13800000001"));
		find.findViewById(R.id.btn_next).performClick();
		ResetPwdActivity_exchage reset = AppDriver.follow(ResetPwdActivity_exchage.class, 2000);
		type(reset, R.id.newPwd1, "111111");
		type(reset, R.id.newPwd2, "111111");
		reset.findViewById(R.id.btn_reset).performClick();
		waitToast("操作成功！");
		assertTrue(reset.isFinishing());
		assertEquals("111111", server("13800000001").getString("exchangePassword"));

		settings.findViewById(R.id.re_duihuan).performClick();
		sheetButton(R.id.takepic, "修改兑换密码").performClick();
		ResetExchangePwdActivity change = AppDriver.follow(ResetExchangePwdActivity.class, 2000);
		type(change, R.id.oldPWD, "654321");
		type(change, R.id.newPwd1, "222222");
		type(change, R.id.newPwd2, "222222");
		change.findViewById(R.id.btn_reset).performClick();
		waitToast("原密码不正确");
		type(change, R.id.oldPWD, "111111");
		change.findViewById(R.id.btn_reset).performClick();
		waitToast("修改成功！");
		assertTrue(change.isFinishing());
		assertEquals("222222", server("13800000001").getString("exchangePassword"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void uncertifiedUserCertifiesWithAnAvatarFromTheCamera() throws Exception {
		// For this uncertified user, logIn returns the profile form, which is started here.
		UserInfoActivity info = (UserInfoActivity) AppDriver.start(AppDriver.logIn("13800000003", "qwe123"));
		info.findViewById(R.id.btn_txt).performClick();
		sheetButton(R.id.takepic, "拍照").performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		// The camera start is also listed at the application level; taking it here keeps that
		// list's next entry for the screen after the submit.
		shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A small bitmap returned in the "data" extra, which is how a camera capture result
		// carries its thumbnail.
		Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		assertHeadImageStored(info, "13800000003");

		type(info, R.id.et_nickname, "小王");
		type(info, R.id.et_realname, "王芳");
		type(info, R.id.et_useridcard, "330102199202021234");
		type(info, R.id.et_ex_pwd, "888888");
		type(info, R.id.et_ex_pwd_add, "888888");
		info.findViewById(R.id.btn_commit).performClick();
		// The progress dialog must show during the submit and be gone once Home starts.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(15000).getComponent().getClassName());
		assertFalse(progress.isShowing());
		JSONObject user = server("13800000003");
		assertEquals("1", user.getString("isValid"));
		assertEquals("888888", user.getString("exchangePassword"));
		assertEquals("王芳", user.getString("realName"));
		assertEquals("330102199202021234", user.getString("cardNo"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editTheProfileWithAnAvatarFromTheGallery() throws Exception {
		// Home stores the server's user (/queryUserInfo) before it shows its tabs; Mine's avatar opens the editor
		HomeActivity home = (HomeActivity) AppDriver.start(AppDriver.logIn("13800000001", "123456"));
		// Home fills its tabs only after the user query returns, so the test waits for a view from
		// the tabs.
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.scoreText) != null, 9000));
		home.findViewById(R.id.re_tab4).performClick();
		AppDriver.idle();
		home.findViewById(R.id.userIcon).performClick();
		UserInfoEditeActivity edit = AppDriver.follow(UserInfoEditeActivity.class, 2000);
		assertEquals("小张", ((EditText) edit.findViewById(R.id.et_nickname)).getText().toString());
		assertEquals("张伟", ((EditText) edit.findViewById(R.id.et_realname)).getText().toString());

		File picture = new File(AppDriver.app().getCacheDir(), "gallery.png");
		Bitmap bitmap = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// btn_txt opens the same sheet, which is checked and dismissed; the pick itself goes
		// through IconRe.
		edit.findViewById(R.id.btn_txt).performClick();
		sheetButton(R.id.photo, "从相册选择");
		ShadowDialog.getLatestDialog().dismiss();
		edit.findViewById(R.id.IconRe).performClick();
		sheetButton(R.id.photo, "从相册选择").performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked picture comes back as a file Uri.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertHeadImageStored(edit, "13800000001");

		type(edit, R.id.et_nickname, "张小伟");
		type(edit, R.id.et_user_mail, "zxw@example.com");
		type(edit, R.id.et_user_add, "广州市天河区体育东路2号");
		edit.findViewById(R.id.btn_commit).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitToast("修改成功");
		assertFalse(progress.isShowing());
		assertTrue(edit.isFinishing());
		JSONObject user = server("13800000001");
		assertEquals("张小伟", user.getString("nickName"));
		assertEquals("zxw@example.com", user.getString("email"));
		assertEquals("广州市天河区体育东路2号", user.getString("address"));
		// The real name was not edited, so it must be unchanged.
		assertEquals("张伟", user.getString("realName"));
	}

	@Test
	public void logOutFromSettings() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		SettingActivity settings = settings();
		settings.findViewById(R.id.logout).performClick();
		// Cancel only closes the sheet and starts nothing.
		sheetButton(R.id.photo, "取消").performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

		settings.findViewById(R.id.logout).performClick();
		sheetButton(R.id.takepic, "注销当前账户").performClick();
		AppDriver.follow(LoginActivity.class, 2000);
		assertTrue(settings.isFinishing());
		List<String> stopped = new ArrayList<String>();
		// Drains every stopped service; containsAll lets other services be stopped too.
		for (Intent service; (service = shadowOf(AppDriver.app()).getNextStoppedService()) != null;) {
			stopped.add(service.getComponent().getClassName());
		}
		assertTrue(stopped.toString(), stopped.containsAll(Arrays.asList(UserPhoneService.class.getName(),
				ListenNetStateService.class.getName(), UploadPicAndVideoService.class.getName())));
		assertEquals("", prefs().getUserPwd());
		assertFalse(prefs().getLockIfWork());

		// After logout, a new start stops at the login screen.
		AppDriver.launch();
		AppDriver.follow(LoginActivity.class, 12000);
	}

	// ---- helpers ----

	/** After a picked avatar: the upload's reply on the screen, the JPEG kept and served by the server */
	private static void assertHeadImageStored(Activity screen, String mobile) throws Exception {
		// Checks the upload toast, then the server's record: its content type, and that
		// downloading its url yields exactly size bytes, and finally that the screen shows an
		// avatar.
		waitToast("上传头像成功！");
		JSONObject head = server(mobile).getJSONObject("headImage");
		assertEquals("image/jpeg", head.getString("contentType"));
		try (InputStream in = new URL(head.getString("url")).openStream()) {
			assertEquals(head.getIntValue("size"), in.readAllBytes().length);
		}
		assertNotNull(((ImageView) screen.findViewById(R.id.user_photo)).getDrawable());
	}

	/** Settings -> 修改登录密码, the form filled and sent */
	private static ResetPwdActivity changePassword(String old, String password) throws Exception {
		settings().findViewById(R.id.item18).performClick();
		ResetPwdActivity reset = AppDriver.follow(ResetPwdActivity.class, 2000);
		type(reset, R.id.oldPWD, old);
		type(reset, R.id.newPwd1, password);
		type(reset, R.id.newPwd2, password);
		reset.findViewById(R.id.btn_reset).performClick();
		return reset;
	}

	/** A button of the bottom sheet (choose_dialog) now showing, checked by its word */
	private static View sheetButton(int id, String text) {
		// The sheet must be showing, and both the id and the label must match.
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		Button button = sheet.findViewById(id);
		assertEquals(text, button.getText().toString());
		return button;
	}

	/** From the login screen: 注册, the area list loaded into the screen */
	private static RegisterActivity registerScreen() throws Exception {
		AppDriver.pastGuide().findViewById(R.id.btn_register).performClick();
		RegisterActivity reg = AppDriver.follow(RegisterActivity.class, 2000);
		// Polls for up to 15 s until the form's mobile field exists.
		assertTrue(AppDriver.waitFor(() -> reg.findViewById(R.id.mobile) != null, 15000));
		return reg;
	}

	/** The city wheel dialog: the wheels turned to the province and city, then 确定 */
	private static void pickCity(RegisterActivity reg, int province, int city) {
		// Wheel indexes are zero-based; idle lets the confirm handler finish before the dialog is
		// checked as closed.
		reg.findViewById(R.id.cityRe).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.provinceWheel)).setCurrentItem(province);
		((WheelView) dialog.findViewById(R.id.cityWheel)).setCurrentItem(city);
		dialog.findViewById(R.id.bt_login_dialog_login).performClick();
		AppDriver.idle();
		assertFalse(dialog.isShowing());
	}

	/** Registration from the login screen with the SMS code the server sent; returns the screen started after it */
	private static Intent register(String mobile, String password, String invite, int province, int city, String area)
			throws Exception {
		RegisterActivity reg = registerScreen();
		type(reg, R.id.mobile, mobile);
		reg.findViewById(R.id.qCodeBt).performClick();
		String code = sms(mobile);
		// A label ending in the seconds unit shows that the resend countdown has started.
		assertTrue(((Button) reg.findViewById(R.id.qCodeBt)).getText().toString().endsWith("秒"));
		pickCity(reg, province, city);
		assertEquals(area, ((TextView) reg.findViewById(R.id.ctyValueText)).getText().toString());
		type(reg, R.id.qCode, code);
		type(reg, R.id.inivtationCode, invite);
		reg.findViewById(R.id.btn_next).performClick();
		RegSetPwdActivity setPwd = AppDriver.follow(RegSetPwdActivity.class, 2000);
		type(setPwd, R.id.newPwd1, password);
		type(setPwd, R.id.newPwd2, password);
		setPwd.findViewById(R.id.btn_reset).performClick();
		return AppDriver.nextStarted(15000);
	}

	/** The SMS code the server sent to mobile, once the screen has had the reply too */
	private static String sms(String mobile) throws Exception {
		// Waits until the server has stored the code. The always-false waitFor then acts as a 500
		// ms pause, so the screen can handle the reply.
		assertTrue(AppDriver.waitFor(() -> smsCode(mobile) != null, 15000));
		AppDriver.waitFor(() -> false, 500);
		return smsCode(mobile);
	}

	private static String smsCode(String mobile) {
		try {
			JSONObject codes = JSON.parseObject(Backend.state(null)).getJSONObject("smsCodes");
			// null when the server holds no codes, or none for this number.
			return codes == null || codes.getJSONObject(mobile) == null ? null : codes.getJSONObject(mobile).getString("code");
		} catch (Exception e) {
			// Wrapped so it can be called inside the waitFor lambdas, which cannot throw checked
			// exceptions.
			throw new AssertionError(e);
		}
	}

	/** Settings as Tab4 starts it after the login */
	private static SettingActivity settings() throws Exception {
		return (SettingActivity) AppDriver.start(new Intent(AppDriver.app(), SettingActivity.class));
	}

	/** Settings' lock switch with no lock set: SetPasswordActivity, the pattern drawn twice */
	private static void setGesture(SettingActivity settings, String pattern) throws Exception {
		settings.findViewById(R.id.switch1).performClick();
		SetPasswordActivity set = AppDriver.follow(SetPasswordActivity.class, 2000);
		assertEquals("请绘制解锁图案", ((TextView) set.findViewById(R.id.tvNoSetPassword)).getText().toString());
		draw(set, pattern);
		assertEquals("请再次绘制手势密码！", ShadowToast.getTextOfLatestToast());
		draw(set, pattern);
		assertEquals("密码设置成功,请记住密码", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
	}

	/** Draws the pattern (points 0..8, row by row) on the screen's LocusPassWordView with one stroke. */
	private static void draw(Activity activity, String pattern) {
		View view = activity.findViewById(R.id.mLocusPassWordView);
		// The 3×3 grid fills a centred square. Example: a 300×400 view gives side 300, cell 100
		// and top 50, so point 5 (column 2, row 1) is at x=250, y=200.
		float side = Math.min(view.getWidth(), view.getHeight()), cell = side / 3;
		float left = (view.getWidth() - side) / 2, top = (view.getHeight() - side) / 2;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < pattern.length(); i++) {
			int p = pattern.charAt(i) - '0';
			float x = left + cell * (p % 3 + 0.5f), y = top + cell * (p / 3 + 0.5f);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Moves are 20 ms apart from one down time; the up follows 10 ms after the last point,
			// at the same spot.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y, 0));
			if (i == pattern.length() - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		// Runs what the view posted, so the screen has reacted before the caller asserts.
		AppDriver.idle();
	}

	private static String now() {
		// One second early, so a server time written in the same second still compares as not
		// earlier.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 1000));
	}

	private static JSONObject server(String mobile) throws Exception {
		// Returns the server's user with that mobile, or null if there is none.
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
		// On timeout, the failure message shows the toast that did appear.
		assertTrue("toast " + text + " but " + ShadowToast.getTextOfLatestToast(),
				AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000));
	}
}
