package com.renrato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.renrato.app.ui.activity.EntryActivity;
import com.renrato.app.ui.activity.LoginActivity;
import com.renrato.app.ui.activity.WelcomPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start and the first-run guide, from the launcher activity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		AppDriver.freshInstall();
		Backend.start();
		// Tests overwrite the app version state, so it is put back to versionCode 5, minVersion 1
		// after each one.
		Backend.state("{\"app\":{\"versionCode\":\"5\",\"versionName\":\"2.0.5\",\"minVersion\":\"1\"}}");
	}

	@Test
	public void firstStartShowsVersionThenGuideWhoseLastPageOpensLogin() throws Exception {
		Activity entry = AppDriver.launch();
		assertTrue(entry instanceof EntryActivity);
		assertEquals("V2.0.5(正式版)", ((TextView) entry.findViewById(R.id.tv_V)).getText().toString());

		WelcomPageActivity guide = AppDriver.follow(WelcomPageActivity.class, 9000);
		ViewPager pager = guide.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps straight to index 3, the last of the 4 pages, without animation; idle lets the
		// pager lay that page out before its view is clicked.
		pager.setCurrentItem(3, false);
		AppDriver.idle();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		AppDriver.follow(LoginActivity.class, 2000);

		// the next start skips the guide and, with no stored password, shows the login fields
		AppDriver.launch();
		LoginActivity login = AppDriver.follow(LoginActivity.class, 9000);
		assertTrue(login.findViewById(R.id.et_username) instanceof EditText);
		assertTrue(login.findViewById(R.id.et_user_password) instanceof EditText);
	}

	@Test
	public void newerVersionOffersUpdateThatDownloadsTheApk() throws Exception {
		Backend.state("{\"app\":{\"versionCode\":\"7\",\"versionName\":\"2.0.7\",\"minVersion\":\"1\"}}");
		Activity entry = AppDriver.launch();
		// The dialog appears only after the version answer comes back, so the test polls for up to
		// 9 s.
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 9000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否立即更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent install = AppDriver.nextStarted(9000);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at this file under the app's download folder, and the
		// download must have written bytes to it.
		File apk = new File(entry.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "renrato/tiananapk.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void cancellingAForcedUpdateExits() throws Exception {
		// Raising minVersion to 6 turns the same offer into a forced update, so cancelling
		// finishes the entry screen and no other screen is started.
		Backend.state("{\"app\":{\"versionCode\":\"7\",\"versionName\":\"2.0.7\",\"minVersion\":\"6\"}}");
		Activity entry = AppDriver.launch();
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 9000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本已经失效，请立即更新！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		assertTrue(entry.isFinishing());
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
	}

	@Test
	public void unansweredVersionCheckOpensTheGuideOnce() throws Exception {
		// Port 0 takes any free port; nothing ever accepts or answers on it, so the version
		// request gets no reply and the test expects the guide and then no second screen within 3
		// s.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			AppDriver.launch();
			AppDriver.follow(WelcomPageActivity.class, 12000);
			assertNull(AppDriver.nextStarted(3000));
		}
	}

	@Test
	public void versionAnswerAfterTheTimeoutOpensOnlyLogin() throws Exception {
		try (ServerSocket slow = new ServerSocket(0)) {
			// The relay runs on its own thread and must be waiting in accept before launch sends
			// the request.
			new Thread(() -> relayInTwoHalves(slow)).start();
			System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
			AppDriver.launch();
			assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted(12000).getComponent().getClassName());
			assertNull(AppDriver.nextStarted(8000));
		}
	}

	/** Passes the app's request to the stand-in and hands its answer back in two halves, 6 s apart. */
	private static void relayInTwoHalves(ServerSocket proxy) {
		try (Socket app = proxy.accept(); Socket backend = new Socket("127.0.0.1", Backend.start())) {
			// Copies the app's request to Backend in the background; IO errors are ignored because
			// both sockets close when the relay returns.
			new Thread(() -> {
				try {
					app.getInputStream().transferTo(backend.getOutputStream());
				} catch (IOException e) {
				}
			}).start();
			InputStream in = backend.getInputStream();
			StringBuilder head = new StringBuilder();
			// Reads the header one byte at a time up to the blank line; ISO-8859-1 maps each byte
			// to one char, so head.length() equals the header's byte count.
			while (head.indexOf("\r\n\r\n") < 0) {
				head.append((char) in.read());
			}
			Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
			length.find();
			// Rebuilds the full answer as bytes from the header plus Content-Length body bytes;
			// with a 120-byte header and a 30-byte body, the first write sends 121 bytes at 6 s
			// and the second sends 29 at 12 s.
			byte[] answer = (head + new String(in.readNBytes(Integer.parseInt(length.group(1))), StandardCharsets.ISO_8859_1))
					.getBytes(StandardCharsets.ISO_8859_1);
			Thread.sleep(6000);
			app.getOutputStream().write(answer, 0, head.length() + 1);
			app.getOutputStream().flush();
			Thread.sleep(6000);
			app.getOutputStream().write(answer, head.length() + 1, answer.length - head.length() - 1);
		} catch (Exception e) {
			// This exception is thrown on the relay thread, not the test thread.
			throw new IllegalStateException(e);
		}
	}
}
