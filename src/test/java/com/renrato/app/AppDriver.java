package com.renrato.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.renrato.app.ui.activity.LoginActivity;
import com.renrato.app.ui.activity.WelcomPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric as a user would: starts the launcher activity as Android does,
 * lets the main looper and the network run in real time, follows the screens the app starts and
 * writes each one as a PNG.
 */
public final class AppDriver {

	private static int shots;

	private AppDriver() {
	}

	/**
	 * Robolectric gives each test a new Application but keeps static fields: the app's singletons
	 * that hold a Context (and with it the last test's preferences) are dropped after each test, so the
	 * next one starts as after an install.
	 */
	public static void freshInstall() throws Exception {
		String[][] singletons = { { "com.renrato.app.util.PreferencesManagerUtil", "mInstance" },
				{ "com.talletia.ngcc.uwc.UwcClientFactory", "instance" },
				{ "com.talrivel.survey.b.android.renrato.AppManager", "instance" },
				{ "com.talletia.sipphone.android.SipPhoneDriver", "sipPhone" },
				{ "com.talletia.sipphone.android.message.MessageBroadcast", "instance" },
				{ "com.talletia.ngcc.uwc.view.SipPreference", "utils" },
				{ "com.talletia.ngcc.uwc.view.SipPreference", "settings" } };
		for (String[] singleton : singletons) {
			Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** A fresh install's start: the guide, paged to its last page and tapped, opens the login screen. */
	public static LoginActivity pastGuide() throws Exception {
		launch();
		ViewPager pager = (ViewPager) follow(WelcomPageActivity.class, 12000).findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		idle();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		return follow(LoginActivity.class, 2000);
	}

	/**
	 * From a fresh install's start, past the guide, logs in on the login screen with the given mobile
	 * and password and returns the screen intent the app starts after the login, not yet started.
	 */
	public static Intent logIn(String mobile, String password) throws Exception {
		LoginActivity login = pastGuide();
		((EditText) login.findViewById(R.id.et_username)).setText(mobile);
		((EditText) login.findViewById(R.id.et_user_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return nextStarted(15000);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The manifest's MAIN/LAUNCHER activity, started through the Application as Android starts it. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return start(main);
	}

	/** Starts an activity from its intent, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return controller.get();
	}

	/** Runs the main looper in real time until the condition holds; false after timeoutMs. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		idle();
		return condition.getAsBoolean();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the app started, or null when it started none within timeoutMs. */
	public static Intent nextStarted(long timeoutMs) throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, timeoutMs);
		return next[0];
	}

	/** Waits for the app to start an activity of the given class and starts it. */
	public static <T extends Activity> T follow(Class<T> cls, long timeoutMs) throws Exception {
		Intent next = nextStarted(timeoutMs);
		if (next == null || !next.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but the app started " + next);
		}
		return cls.cast(start(next));
	}

	/** Writes the activity's window as target/screens/NN-name.png and names it on the console. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file.getPath());
		return file;
	}
}
