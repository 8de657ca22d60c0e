/*
 * Drives the survey user's video-call flows end to end under Robolectric, checking both the
 * screens and the JSON that Backend.state reports for the server side. Each test logs in through
 * AppDriver and moves between screens by clicking views. next picks up each activity the app asks
 * to start, builds it, and records its controller in shown, so that closed can take it down later.
 * until pumps the main looper against wall-clock time, so delayed messages and background replies
 * are seen. agent posts to /SIP/agent to play the far end of a call.
 */
package com.renrato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrato.app.application.RenraToApplication;
import com.renrato.app.ui.activity.HomeActivity;
import com.renrato.app.ui.activity.SettingActivity;
import com.talletia.ngcc.uwc.activity.CallingActivity;
import com.talletia.ngcc.uwc.service.UserPhoneService;
import com.talrivel.survey.b.android.renrato.MainActivity;
import com.talrivel.survey.b.android.renrato.activity.CaseCenterActivity;
import com.talrivel.survey.b.android.renrato.activity.CaseInfoActivity;
import com.talrivel.survey.b.android.renrato.activity.RingCallActivity;
import com.talrivel.survey.b.android.renrato.activity.VideoOnlineActivity;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The survey user's video calls from the app's start; the backend stand-in plays the WAS, MAGW and SIP
 * servers and, through /SIP/agent, the agent at the other end.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

	/**
	 * Serves as the login phone number and as the terminal uid: terminal() matches on it and agent
	 * requests address it.
	 */
	private static final String USER = "13800000002";
	/**
	 * Controllers of the activities built by next, keyed by instance; closed removes the entry and
	 * destroys the activity, and any activity never passed to closed stays here.
	 */
	private final Map<Activity, ActivityController<?>> shown = new HashMap<>();
	/**
	 * Set by surveyHome; the first test comes back to it after leaving the survey home, to reach
	 * the settings tab.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		// Starts the backend before any app code runs; agent calls Backend.start again to get the
		// port it builds its URL from.
		Backend.start();
		// the phone: a camera flash and a ringtone
		FeatureInfo flash = new FeatureInfo();
		// With this feature registered, PackageManager reports a camera flash, which the
		// flashlight steps of the call-screen test need.
		flash.name = PackageManager.FEATURE_CAMERA_FLASH;
		shadowOf(AppDriver.app().getPackageManager()).addSystemAvailableFeature(flash);
		// Gives the shadow player a 30000 ms duration and a zero preparation delay for the default
		// ringtone, so the ringing screen can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppDriver.app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	@After
	public void tearDown() throws Exception {
		// Puts the agent seat back to free, undoing the busy status that the queueing test sets.
		agent("status", "status=free");
		AppDriver.freshInstall();
	}

	/** The survey home registers with WAS, logs in to SIP, reports the terminal and starts the phone service. */
	@Test
	public void surveyHomeRegistersTheTerminalLeavingStopsThePhoneServiceLogoutUnregisters() throws Exception {
		MainActivity main = surveyHome();
		JSONObject t = terminal();
		assertTrue(t.getBooleanValue("registered"));
		assertTrue(t.getBooleanValue("sipOnline"));
		assertEquals("2", t.getString("vcid"));
		// terminalID must equal the reported phoneNum, and the client's UWC data must hold the
		// same number under phonenum.
		assertEquals(t.getString("phoneNum"), t.getString("terminalID"));
		assertEquals(t.getString("phoneNum"), RenraToApplication.getInstance().getClient().getUWCData().get("phonenum"));

		main.findViewById(R.id.main_back).performClick();
		closed(main);
		// Leaving the survey home must stop UserPhoneService; Robolectric only records service
		// stops, so the test reads the next stopped one.
		assertEquals(UserPhoneService.class.getName(), shadowOf(AppDriver.app()).getNextStoppedService().getComponent().getClassName());

		// logging out in the agent app's settings unregisters the terminal and logs it out of SIP
		home.findViewById(R.id.re_tab4).performClick();
		// The settings view exists only after tab 4 has loaded its content, so its presence is
		// polled rather than assumed.
		assertTrue(until(() -> home.findViewById(R.id.settings) != null, 5000));
		home.findViewById(R.id.settings).performClick();
		next(SettingActivity.class, 3000).findViewById(R.id.logout).performClick();
		// The logout confirmation dialog uses the id takepic for its confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.takepic).performClick();
		// Both flags clear asynchronously; terminal() reads the state again from the backend on
		// each poll.
		assertTrue(until(() -> !terminal().getBooleanValue("registered") && !terminal().getBooleanValue("sipOnline"), 8000));
	}

	/** An agent's call rings; rejected, the server sees it; answered, the call screen opens; the agent hangs up. */
	@Test
	public void agentCallRingsIsRejectedThenAnsweredAndTheAgentHangsUp() throws Exception {
		surveyHome();
		// The agent call returns the call record, which is already ringing before the app shows
		// anything.
		assertEquals("ringing", agent("call", "terminal=" + USER).getString("state"));
		RingCallActivity ring = next(RingCallActivity.class, 8000);
		// The ringing screen must vibrate and hold a wake lock, and the newest wake lock is taken
		// to be that screen's.
		assertTrue(shadowOf((Vibrator) ring.getSystemService(Vibrator.class)).isVibrating());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		ring.findViewById(R.id.arecalls_callback_hangup).performClick();
		closed(ring);
		// lastCall is the newest entry in the calls list, so this checks the call that was just
		// rejected.
		assertTrue(until(() -> "rejected".equals(lastCall().getString("state")), 5000));

		CallingActivity calling = answeredCall();
		assertEquals("2", calling.getIntent().getStringExtra("mediatype"));
		assertEquals("talking", lastCall().getString("state"));

		// The agent ends the call; the call screen must finish by itself within 5 s.
		agent("hangup", "terminal=" + USER);
		assertTrue(until(calling::isFinishing, 5000));
		closed(calling);
		assertEquals("agent", lastCall().getString("endedBy"));
		// After the hang-up, the first agent's seat must be free again.
		assertEquals("free", video().getJSONArray("agents").getJSONObject(0).getString("status"));
	}

	/** 请求连线 on a case: queue forecast, MAGW beginCallEx, the call back answered by itself, the call screen. */
	@Test
	public void requestConnectionFromCaseDetailReachesTheCallScreenAndHangsUp() throws Exception {
		// Snapshot of the server's cases, written back in finally, because a successful request
		// moves the case's caseStatus to 1.
		JSONArray cases = JSON.parseObject(Backend.state(null)).getJSONArray("cases");
		try {
			CaseInfoActivity detail = caseDetail("RDAA202400000103");
			detail.findViewById(R.id.caseinfo_requestConnection).performClick();
			// The wait dialog is identified by its hint text view, because other dialogs may be
			// the latest one before it appears.
			assertTrue(until(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_wait_txt) != null, 8000));
			assertEquals("连线中", ((TextView) detail.findViewById(R.id.caseinfo_caseStatus)).getText().toString());
			TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_wait_txt);
			// The queue forecast replaces the hint text after the server answers, so the text is
			// polled.
			assertTrue(until(() -> "当前有0人在排队，预计等待30秒.".equals(hint.getText().toString()), 8000));
			// Allows 15 s, because the call back reaches the app only after the queueing and the
			// agent's side.
			CallingActivity calling = next(CallingActivity.class, 15000);
			JSONObject call = lastCall();
			assertEquals("out", call.getString("direction"));
			assertEquals("10086", call.getString("sysaccount"));
			// The userdata fields are joined with ^ and end with the user's number.
			assertEquals("2^101^RDAA202400000103^1^" + USER, call.getString("userdata"));
			assertEquals("JZ=101;FQ=2;PP=1;AGENTID=8001;AGTIDFLAG=0", call.getString("fixuserdata"));
			assertEquals("talking", call.getString("state"));
			assertTrue(until(() -> "接入座席成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
			assertEquals(999, lastCall().getIntValue("qresult"));
			// The server records the case with caseStatus 1 once the call connects.
			assertEquals(1, serverCase("RDAA202400000103").getIntValue("caseStatus"));

			calling.findViewById(R.id.id_calling_hangup_img).performClick();
			closed(calling);
			assertTrue(until(() -> "ended".equals(lastCall().getString("state")), 5000));
		} finally {
			Backend.state(new JSONObject().fluentPut("cases", cases).toJSONString());
		}
	}

	/** 请求连线 by VideoOnlineActivity's intent, every agent busy: the call waits in the queue; 取消 sends EndCallEx. */
	@Test
	public void videoOnlineRequestQueuesAndIsCancelled() throws Exception {
		// Logs in and loads the case centre and case detail. The online screen is then started
		// directly with its intent extras.
		caseDetail("RDAA202400000104");
		// With every agent busy, the request stays queued instead of connecting.
		agent("status", "status=busy");
		VideoOnlineActivity online = (VideoOnlineActivity) AppDriver.start(new Intent(AppDriver.app(), VideoOnlineActivity.class)
				.putExtra("caseNo", "RDAA202400000104").putExtra("code2Status", "待处理"));
		online.findViewById(R.id.videoonline_applyConnection).performClick();
		assertTrue(until(() -> "queued".equals(lastCall().getString("state")), 8000));
		Dialog wait = ShadowDialog.getLatestDialog();
		Button cancel = wait.findViewById(R.id.id_dialog_wait_btn);
		// The cancel button starts disabled and must become enabled within 6 s; clicking it
		// earlier would not be a valid cancel.
		assertFalse(cancel.isEnabled());
		assertTrue(until(cancel::isEnabled, 6000));
		cancel.performClick();
		assertTrue(until(() -> !wait.isShowing(), 8000));
		assertEquals("cancelled", lastCall().getString("state"));
		assertEquals(1004, lastCall().getIntValue("qresult"));
		// A cancelled request leaves the case at caseStatus 0, unlike the 1 that a connected call
		// leaves.
		assertEquals(0, serverCase("RDAA202400000104").getIntValue("caseStatus"));
		TextView button = (TextView) online.findViewById(R.id.videoonline_applyConnection);
		assertTrue(until(() -> "请求连线".equals(button.getText().toString()), 5000));
	}

	/** Preview at the set resolution, flash, snapshot upload, the agent's INFO commands and the recording. */
	@Test
	public void callScreenPreviewFlashSnapshotAgentCommandsAndRecording() throws Exception {
		// the survey settings: record the calls, at 720P
		surveyHome().findViewById(R.id.btn_MainSetting).performClick();
		// Fully qualified because the SettingActivity imported at the top is the agent app's
		// screen, not the survey one.
		Activity settings = next(com.talrivel.survey.b.android.renrato.activity.SettingActivity.class, 3000);
		// Clicking this row toggles the recording of calls, which the recordFile check further
		// down depends on.
		settings.findViewById(R.id.setting_rl_saveVideo).performClick();
		settings.findViewById(R.id.setting_rl_resolution).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the resolution choices is expected to be 720P, which the label assertion below
		// confirms.
		shadowOf(choice).clickOnItem(0);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the looper so the confirmed choice is saved and shown before the label is read.
		AppDriver.idle();
		assertEquals("720P", ((TextView) settings.findViewById(R.id.setting_resolution)).getText().toString());
		CallingActivity calling = answeredCall();
		SurfaceView preview = calling.findViewById(R.id.id_calling_local_surface_camera);
		// Robolectric never creates a SurfaceView's surface itself, so its callbacks are run here
		// before the camera is checked.
		surfaceReady(preview);
		// Reads the private cameraView field of the call screen, then that object's mCamera field.
		Camera camera = (Camera) field(field(calling, "cameraView"), "mCamera");
		// A 720P setting must give a 1280x720 preview size.
		assertEquals(1280, camera.getParameters().getPreviewSize().width);
		assertEquals(720, camera.getParameters().getPreviewSize().height);
		assertTrue(shadowOf(camera).isPreviewing());

		// Count before the snapshot, so the checks below find the new entries at index snapshots
		// and snapshots + 1.
		int snapshots = video().getJSONArray("snapshots").size();
		calling.findViewById(R.id.id_calling_flashlight).performClick();
		assertEquals("torch", camera.getParameters().getFlashMode());
		assertTrue(calling.findViewById(R.id.id_calling_flashlight).isSelected());
		calling.findViewById(R.id.id_calling_takepic).performClick();
		assertTrue(until(() -> video().getJSONArray("snapshots").size() == snapshots + 1, 8000));
		// The terminal also reports the manual snapshot to the agent over INFO, which becomes the
		// first entry of infoFromTerminal.
		assertTrue(until(() -> String.valueOf(lastCall().getJSONArray("infoFromTerminal")).contains("screenshot:success"), 3000));
		assertTrue(until(() -> "上传图片成功".equals(ShadowToast.getTextOfLatestToast()), 3000));

		// One INFO message holding five pipe-separated commands, URL-encoded because it contains
		// spaces, Chinese text and separators.
		agent("info", "terminal=" + USER + "&msg="
				+ URLEncoder.encode("textdisplay:请拍左前门|arrow:90|rectdisplay:40,60,200,120|flash:off|screenshot:2,2026-01-05,agent1.jpg", "UTF-8"));
		// Six replies: the earlier screenshot report, then one for each of the five commands,
		// which the loop reads from index 1.
		assertTrue(until(() -> lastCall().getJSONArray("infoFromTerminal").size() == 6, 8000));
		JSONArray replies = lastCall().getJSONArray("infoFromTerminal");
		String[] done = { "textdisplay:success", "arrow:success", "rectdisplay:success", "flash:success",
				"screenshot:success,2/2026-01-05/agent1.jpg" };
		for (int i = 0; i < done.length; i++) {
			// Each reply carries the VCID=2;AGTID=8001;INFOMSG= prefix followed by its result.
			assertEquals("VCID=2;AGTID=8001;INFOMSG=" + done[i], replies.getString(i + 1));
		}
		assertEquals("请拍左前门", ((TextView) calling.findViewById(R.id.id_calling_message_text)).getText().toString());
		assertNotNull(((ImageView) calling.findViewById(R.id.id_calling_arrow_icon)).getDrawable());
		assertEquals("off", camera.getParameters().getFlashMode());
		// The agent's screenshot is the second snapshot after the count taken above; the first one
		// is the manual photo.
		assertEquals("agent1.jpg", video().getJSONArray("snapshots").getJSONObject(snapshots + 1).getString("file"));

		String record = lastCall().getString("recordFile");
		// The record file name is 17 digits followed by .mp4; SipEngine creates that file under
		// the file path when the call connects.
		assertTrue(record, record.matches("\\d{17}\\.mp4"));
		assertTrue(new File(RenraToApplication.getInstance().getClient().getUWCData().get("localpath"), record).exists());

		calling.findViewById(R.id.id_calling_hangup_img).performClick();
		closed(calling);
		assertTrue(until(() -> "ended".equals(lastCall().getString("state")), 5000));
		// This time the terminal, not the agent, must be recorded as having ended the call.
		assertEquals("terminal", lastCall().getString("endedBy"));
	}

	/** From the start: logs in, opens the survey home from the dashboard and waits for its video registration. */
	private MainActivity surveyHome() throws Exception {
		home = (HomeActivity) AppDriver.start(AppDriver.logIn(USER, "abc123"));
		// The dashboard button appears only after the home has loaded, so both its presence and
		// its visibility are polled.
		assertTrue(until(() -> home.findViewById(R.id.chakan) != null && home.findViewById(R.id.chakan).isShown(), 9000));
		home.findViewById(R.id.chakan).performClick();
		MainActivity main = next(MainActivity.class, 5000);
		// Video registration is done once UserDataUtils stores "1" as the registration flag.
		assertTrue(until(() -> "1".equals(new UserDataUtils(AppDriver.app()).getVideoRegist()), 15000));
		Intent service;
		// Drops the other services started so far until UserPhoneService's intent is found; a null
		// result means it was never started.
		while ((service = shadowOf(AppDriver.app()).getNextStartedService()) != null
				&& !service.getComponent().getClassName().equals(UserPhoneService.class.getName())) {
		}
		assertNotNull("UserPhoneService started", service);
		// Robolectric records startService calls without running them, so the service is created
		// and given start id 1 here.
		Robolectric.buildService(UserPhoneService.class, service).create().startCommand(0, 1);
		assertTrue(until(() -> terminal().getString("terminalID") != null, 5000));
		return main;
	}

	/** The survey home's case centre, its list loaded from the server, and the detail of one case. */
	private CaseInfoActivity caseDetail(String caseNo) throws Exception {
		surveyHome().findViewById(R.id.btn_MainCaseCenter).performClick();
		CaseCenterActivity centre = next(CaseCenterActivity.class, 3000);
		ListView list = (ListView) centre.findViewById(R.id.casecenter_list);
		// The first and last rows are skipped below, so more than two rows means at least one case
		// row is listed.
		assertTrue(until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 8000));
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (String.valueOf(((TextView) row.findViewById(R.id.item_left)).getText()).startsWith(caseNo)) {
				// Clicks the row whose left text starts with the case number; the position doubles
				// as the id.
				list.performItemClick(row, i, i);
				return next(CaseInfoActivity.class, 3000);
			}
		}
		throw new AssertionError(caseNo + " not listed");
	}

	/** The agent calls; the ringing screen answers; the call screen opens. */
	private CallingActivity answeredCall() throws Exception {
		agent("call", "terminal=" + USER);
		RingCallActivity ring = next(RingCallActivity.class, 8000);
		ring.findViewById(R.id.arecalls_callback_answer).performClick();
		closed(ring);
		return next(CallingActivity.class, 8000);
	}

	/** The window brings the SurfaceView's surface up, as the device does when the screen shows it. */
	private static void surfaceReady(SurfaceView view) {
		SurfaceHolder holder = view.getHolder();
		// Runs through a copy, so a callback that adds or removes callbacks cannot disturb the
		// loop, and registration order is kept.
		for (SurfaceHolder.Callback callback : new LinkedHashSet<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(holder);
			// A portrait 720x1280 surface in RGBX_8888, reported just after creation as a real
			// window would.
			callback.surfaceChanged(holder, PixelFormat.RGBX_8888, 720, 1280);
		}
	}

	/** Runs the main looper, its clock following real time (delayed messages fire), until the condition holds. */
	private static boolean until(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// Each pass advances the looper clock by the wall time since the previous pass. For
		// example, after 3 s of polling, a message posted with a 3000 ms delay has fired.
		long start = System.currentTimeMillis(), last = start;
		while (true) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			if (condition.getAsBoolean()) {
				return true;
			}
			// The condition is checked once more after the timeout, so a result that lands exactly
			// at the limit still counts; otherwise false is returned.
			if (now - start > timeoutMs) {
				return false;
			}
			// Short sleep so that server threads and background workers can make progress between
			// passes.
			Thread.sleep(20);
		}
	}

	/** Waits for the app to start an activity of the given class and starts it. */
	private <T extends Activity> T next(Class<T> cls, long timeoutMs) throws Exception {
		// One-element array, so the lambda can hand out the intent it consumed.
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null, timeoutMs);
		// Only the first activity the app starts is examined, so an unexpected screen fails here
		// and the message names it.
		assertTrue("expected " + cls.getSimpleName() + " but the app started " + next[0],
				next[0] != null && next[0].getComponent().getClassName().equals(cls.getName()));
		// setup runs create, start, resume and makes the activity visible.
		ActivityController<T> controller = Robolectric.buildActivity(cls, next[0]).setup();
		shown.put(controller.get(), controller);
		return controller.get();
	}

	/** A screen that finished itself: Android takes it down. */
	private void closed(Activity activity) {
		assertTrue(activity.getClass().getSimpleName() + " finishing", activity.isFinishing());
		// The activity must have been built by next; otherwise remove returns null and this line
		// throws.
		shown.remove(activity).pause().stop().destroy();
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the runtime class, not its superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The agent's side at the SIP server: call, hangup, info (msg), status (status); returns the call or seat. */
	private static JSONObject agent(String action, String query) throws Exception {
		// NO_PROXY makes the request go straight to the loopback port, whatever JVM proxy settings
		// are in force.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.start() + "/SIP/agent/" + action + "?" + query)
				.openConnection(Proxy.NO_PROXY);
		conn.setRequestMethod("POST");
		assertEquals(action, 200, conn.getResponseCode());
		return JSON.parseObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static JSONObject video() {
		try {
			// Wraps the checked exception so the lambdas passed to until can call this method.
			return JSON.parseObject(Backend.state(null)).getJSONObject("video");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject terminal() {
		for (Object t : video().getJSONArray("terminals")) {
			if (USER.equals(((JSONObject) t).getString("uid"))) {
				return (JSONObject) t;
			}
		}
		throw new AssertionError("no terminal of " + USER);
	}

	private static JSONObject serverCase(String caseNo) throws Exception {
		for (Object c : JSON.parseObject(Backend.state(null)).getJSONArray("cases")) {
			if (caseNo.equals(((JSONObject) c).getString("caseNo"))) {
				return (JSONObject) c;
			}
		}
		throw new AssertionError("no case " + caseNo);
	}

	private static JSONObject lastCall() {
		JSONArray calls = video().getJSONArray("calls");
		// With no calls yet, an empty object is returned, so getString gives null and the polled
		// conditions stay false instead of throwing.
		return calls.isEmpty() ? new JSONObject() : calls.getJSONObject(calls.size() - 1);
	}
}
