package com.renrato.app;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): brings up the backend stand-in, launches the manifest's launcher
 * activity through RenraToApplication, follows every screen the app opens by itself and writes
 * each as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		Activity screen = AppDriver.launch();
		AppDriver.screenshot(screen, screen.getClass().getSimpleName());
		Intent next;
		while ((next = AppDriver.nextStarted(Long.getLong("start.wait", 15000))) != null) {
			screen = AppDriver.start(next);
			AppDriver.screenshot(screen, screen.getClass().getSimpleName());
		}
	}
}
